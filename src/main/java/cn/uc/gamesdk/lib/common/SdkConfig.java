package cn.uc.gamesdk.lib.common;

public class SdkConfig {
    public static String gameId;
    /** Where the SDK's servers answer; InitSdk's param "serverUrl" sets it. */
    public static String serverUrl = "http://localhost:8480";
}
