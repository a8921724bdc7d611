package cn.uc.gamesdk.lib.global;

/** What the library asks of the module through GlobalVars.libListener. */
public enum LibCallBackType {
    ENTER_SDKUI_LOGIN, CLEAR_WEBVIEW_RAMCACHE, SYNC_UCIDHISTORY_REMOTE
}
