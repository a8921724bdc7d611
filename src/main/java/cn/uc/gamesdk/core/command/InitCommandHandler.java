/*
 * Stores the init settings in the global config, points the UI singleton at the game's activity
 * and has the resource manager release resources. The synchronous reply is status 0 whenever a
 * context is present, while resource readiness reaches only the listener, as 0 or -2.
 */
package cn.uc.gamesdk.core.command;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.resource.ResourceManager;
import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;

/** InitSdk: takes the settings and releases the resources; the listener gets 0, or -2 when that fails. */
public class InitCommandHandler implements ICall {
    @SuppressWarnings("unchecked")
    public Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        // Without a context neither the application nor the assets can be reached, so the command
        // is refused before any global state changes.
        if (GlobalVars.context == null) {
            return Reply.of(-2, "core模块尚未注册");
        }
        if (params != null) {
            SdkConfig.serverUrl = params.getString("serverUrl", SdkConfig.serverUrl);
            // getBoolean defaults to false, so params without "loginWidget" turn the widget off,
            // whereas a missing "serverUrl" keeps the earlier URL.
            GlobalVars.isUsingLoginWidget = params.getBoolean("loginWidget");
        }
        GlobalVars.application = (Application) GlobalVars.context.getApplicationContext();
        UiController.getInstance().setGameActivity(activity);
        boolean ready = ResourceManager.getInstance().ensureResources();
        if (listener != null) {
            ((UCCallbackListener<String>) listener).callback(ready ? 0 : -2, null);
        }
        return Reply.of(0, null);
    }
}
