/*
 * Answers GetSid at once from the session and fetches VIP and friend data from the server. Only
 * GetSid carries its result in the reply; the other commands reply status 0 and deliver their
 * result later through the listener.
 */
package cn.uc.gamesdk.core.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.net.SdkRequest;
import cn.uc.gamesdk.lib.state.LoginStateManager;

import org.json.JSONObject;

/** GetSid, IsUCVip, GetUCVipInfo and GetUCZoneFriendList. */
public class UserInfoCommandHandler implements ICall {
    @SuppressWarnings("unchecked")
    public Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        switch (api) {
            case GetSid :
                // The sid is null before a good login and after logout or relogin, so the reply is
                // then -2 and has no "sid".
                if (LoginStateManager.getSid() == null) {
                    return Reply.of(-2, "未登录");
                }
                Bundle reply = Reply.of(0, null);
                reply.putString("sid", LoginStateManager.getSid());
                return reply;
            case IsUCVip :
                UCCallbackListener<Boolean> game = (UCCallbackListener<Boolean>) listener;
                // IsUCVip and GetUCVipInfo post to the same "vip" service, but here only the
                // boolean "vip" is passed on. It is false when the key is absent or the request
                // failed, because a failed request yields an empty JSON object.
                SdkRequest.post("vip", params, (statusCode, data) -> game.callback(statusCode, data.optBoolean("vip")));
                break;
            default :
                SdkRequest.post(api == Commands.GetUCVipInfo ? "vip" : "friends", params,
                        (UCCallbackListener<JSONObject>) listener);
                break;
        }
        return Reply.of(0, null);
    }
}
