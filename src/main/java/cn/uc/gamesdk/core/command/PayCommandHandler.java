package cn.uc.gamesdk.core.command;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.lib.net.SdkRequest;

import org.json.JSONObject;

/** Pay and UPointCharge: the params go on to the billing server, whose answer goes to the listener. */
public class PayCommandHandler implements ICall {
    @SuppressWarnings("unchecked")
    public Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        Object amount = params == null ? null : params.get("amount");
        if (!(amount instanceof Number) || ((Number) amount).doubleValue() <= 0) {
            return Reply.of(-2, "金额无效");
        }
        SdkRequest.post(api == Commands.Pay ? "pay" : "upoint", params, (UCCallbackListener<JSONObject>) listener);
        return Reply.of(0, null);
    }
}
