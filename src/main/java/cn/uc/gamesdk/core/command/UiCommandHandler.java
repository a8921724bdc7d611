/*
 * Opens SDK UI pages, forwards extend and zone data to the server, and asks the player to confirm
 * leaving the game. A page is chosen by storing its name in LoginView before the SDK UI activity
 * starts, because that activity reads the name when it is created.
 */
package cn.uc.gamesdk.core.command;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.net.SdkRequest;

import org.json.JSONObject;

/** EnterUI, EnterUserCenter, SubmitExtendData, NotifyZone and ExitSdk. */
public class UiCommandHandler implements ICall {
    @SuppressWarnings("unchecked")
    public Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        switch (api) {
            case EnterUI :
                String page = params == null ? null : params.getString("page");
                // Only EnterUI can be refused, when params or its "page" is missing; otherwise the
                // name goes into the URL that UiController loads, as "/page/<name>".
                if (page == null) {
                    return Reply.of(-2, "缺少page参数");
                }
                LoginView.showPage(page);
                UiController.getInstance().enterSdkUi();
                break;
            case EnterUserCenter :
                LoginView.showPage("usercenter");
                UiController.getInstance().enterSdkUi();
                break;
            case SubmitExtendData :
            case NotifyZone :
                // The server's JSON reply goes to the listener unchanged, with its "status" as the
                // status code.
                SdkRequest.post(api == Commands.NotifyZone ? "zone" : "extend", params,
                        (UCCallbackListener<JSONObject>) listener);
                break;
            default :
                // The default case is ExitSdk: the dialog is built on the game's activity and
                // gives the listener 0 when the player quits and -1 when the player keeps playing.
                UCCallbackListener<String> game = (UCCallbackListener<String>) listener;
                new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？")
                        .setPositiveButton("退出", (dialog, which) -> game.callback(0, null))
                        .setNegativeButton("继续游戏", (dialog, which) -> game.callback(-1, null)).show();
                break;
        }
        return Reply.of(0, null);
    }
}
