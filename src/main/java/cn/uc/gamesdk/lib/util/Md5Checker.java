package cn.uc.gamesdk.lib.util;

public class Md5Checker {
    /** An apk.list line with no md5 accepts any file. */
    public static boolean matches(String expected, String actual) {
        return expected == null || expected.trim().equalsIgnoreCase(actual);
    }
}
