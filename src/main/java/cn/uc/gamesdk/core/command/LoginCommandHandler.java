/*
 * Sends login commands to the form, to a guest request or to a logout request, and every branch
 * replies status 0 at once. The real outcome arrives later on the main thread through the
 * listeners stored in LoginStateManager, not through the reply.
 */
package cn.uc.gamesdk.core.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.net.SdkRequest;
import cn.uc.gamesdk.lib.state.LoginStateManager;

/** Login, LoginGuest, BindGuest, Logout and SetLogoutNotifyListener. */
public class LoginCommandHandler implements ICall {
    @SuppressWarnings("unchecked")
    public Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        UCCallbackListener<String> game = (UCCallbackListener<String>) listener;
        switch (api) {
            case Login :
            case BindGuest :
                // The form's good answer reaches the game through the pending login listener.
                LoginStateManager.setLoginListener(game);
                // Login and BindGuest differ only in the page name, "login" or "bind", which the
                // SDK UI activity reads in onCreate to build the matching LoginView.
                LoginView.showPage(api == Commands.Login ? "login" : "bind");
                UiController.getInstance().enterSdkUi();
                break;
            case LoginGuest :
                LoginStateManager.setLoginListener(game);
                SdkRequest.post("guest", params, (statusCode, reply) -> {
                    LoginStateManager.onLogin(statusCode, reply);
                    // A good guest answer reaches the game through onLogin's call of the stored
                    // login listener, so only failures are passed on here, with the server's "msg"
                    // as data.
                    if (statusCode != 0 && game != null) {
                        game.callback(statusCode, reply.optString("msg"));
                    }
                });
                break;
            case Logout :
                SdkRequest.post("logout", params, (statusCode, reply) -> LoginStateManager.logout());
                break;
            default :
                // The default case is SetLogoutNotifyListener; passing a null listener clears the
                // earlier one.
                LoginStateManager.setLogoutListener(game);
                break;
        }
        return Reply.of(0, null);
    }
}
