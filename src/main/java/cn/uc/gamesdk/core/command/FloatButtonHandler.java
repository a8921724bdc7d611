/*
 * Routes the three float-button commands to the shared UiController and turns its answer into a
 * reply Bundle; CreateFloatButton always replies status 0, while show and destroy reply -2 when no
 * button exists yet.
 */
package cn.uc.gamesdk.core.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;

/** CreateFloatButton (params x, y), ShowFloatButton (param visible) and DestroyFloatButton. */
public class FloatButtonHandler implements ICall {
    public Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        UiController ui = UiController.getInstance();
        boolean done = true;
        if (api == Commands.CreateFloatButton) {
            ui.createFloatButton(activity, params.getInt("x"), params.getInt("y"));
        } else if (api == Commands.ShowFloatButton) {
            done = ui.showFloatButton(params.getBoolean("visible"));
        } else {
            // Every command that is neither CreateFloatButton nor ShowFloatButton lands here, so
            // anything mapped to this handler beyond those two destroys the button.
            done = ui.destroyFloatButton();
        }
        return done ? Reply.of(0, null) : Reply.of(-2, "悬浮按钮尚未创建");
    }
}
