/*
 * Posts the comma-separated ucid history from shared preferences to the "ucidhistory" service; the
 * resulting status is only written as a debug line, which appears once Logger has been enabled.
 */
package cn.uc.gamesdk.core.sync;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.net.SdkRequest;
import cn.uc.gamesdk.lib.state.LoginStateManager;

/** Sends the device's ucid history to the server. */
public class UcidHistorySync {
    public static void sync(Context context) {
        Bundle params = new Bundle();
        params.putString("ucids", LoginStateManager.getUcidHistory(context));
        SdkRequest.post("ucidhistory", params,
                (statusCode, data) -> Logger.debug("UcidHistorySync", "sync", "status " + statusCode));
    }
}
