package cn.uc.gamesdk.lib.log;

import android.util.Log;

/** Logs through android.util.Log; debug lines only once a module has enabled its log. */
public class Logger {
    private static String source;

    public static void enable(String src) {
        source = src;
    }

    public static void debug(String tag, String method, String msg) {
        if (source != null) {
            Log.d(source, tag + "." + method + ": " + msg);
        }
    }

    public static void log(String tag, String method, String type, String msg, Throwable e, int level, String mve) {
        Log.e(tag, String.format("[%s][%s][%d] %s: %s", mve, type, level, method, msg), e);
    }
}
