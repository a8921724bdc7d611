package cn.uc.gamesdk.lib.state;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LibCallBackType;

import org.json.JSONObject;

/** The player's session, the game's login and logout listeners, and the device's ucid history. */
public class LoginStateManager {
    private static final String PREFS = "ucgamesdk";
    private static final String UCID_HISTORY = "ucid_history";

    private static String sid;
    private static int loginState;
    private static UCCallbackListener<String> loginListener;
    private static UCCallbackListener<String> logoutListener;

    public static String getSid() {
        return sid;
    }

    /** The status of the last login answer, 0 before any. */
    public static int getLoginState() {
        return loginState;
    }

    /** A relogin drops the sid, which the server no longer knows. */
    public static void setRelogin(boolean relogin) {
        if (relogin) {
            sid = null;
        }
    }

    public static void setLoginListener(UCCallbackListener<String> listener) {
        loginListener = listener;
    }

    public static void setLogoutListener(UCCallbackListener<String> listener) {
        logoutListener = listener;
    }

    /** Takes the answer of a login, guest login or bind; a good one starts the session. */
    public static void onLogin(int status, JSONObject reply) {
        loginState = status;
        if (status != 0) {
            return;
        }
        sid = reply.optString("sid");
        String ucid = reply.optString("ucid");
        String history = getUcidHistory(GlobalVars.context);
        if (!("," + history + ",").contains("," + ucid + ",")) {
            prefs(GlobalVars.context).edit()
                    .putString(UCID_HISTORY, history.length() == 0 ? ucid : history + "," + ucid).apply();
        }
        GlobalVars.libListener.callback(0, LibCallBackType.CLEAR_WEBVIEW_RAMCACHE);
        GlobalVars.libListener.callback(0, LibCallBackType.SYNC_UCIDHISTORY_REMOTE);
        if (loginListener != null) {
            loginListener.callback(0, sid);
        }
    }

    public static void logout() {
        sid = null;
        GlobalVars.libListener.callback(0, LibCallBackType.CLEAR_WEBVIEW_RAMCACHE);
        if (logoutListener != null) {
            logoutListener.callback(0, null);
        }
    }

    /** The ucids that have logged in on this device, comma-separated. */
    public static String getUcidHistory(Context context) {
        return prefs(context).getString(UCID_HISTORY, "");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
