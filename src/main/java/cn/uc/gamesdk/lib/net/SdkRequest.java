/*
 * Each post starts its own thread and always ends in deliver, with either the parsed reply or an
 * empty object when anything fails. deliver runs on the main looper, first asking the module for a
 * new login when the status is -11, then calling the listener.
 */
package cn.uc.gamesdk.lib.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LibCallBackType;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.LoginStateManager;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Posts form params, and the sid when logged in, to serverUrl/service on a background thread and
 * hands the JSON reply's "status" and the reply to the listener on the main thread.
 */
public class SdkRequest {
    private static final String TAG = "SdkRequest";

    public static void post(String service, Bundle params, UCCallbackListener<JSONObject> listener) {
        // The params are copied on the caller's thread, so adding "sid" never touches the caller's
        // Bundle and the caller may change it once post returns.
        Bundle form = params == null ? new Bundle() : new Bundle(params);
        // The sid is read at call time, so a relogin after this point does not change this
        // request.
        if (LoginStateManager.getSid() != null) {
            form.putString("sid", LoginStateManager.getSid());
        }
        new Thread(() -> {
            JSONObject reply = new JSONObject();
            try {
                StringBuilder body = new StringBuilder();
                // Each value goes through String.valueOf. For example, amount 6f with sid "s1"
                // gives "amount=6.0&sid=s1&", in keySet order and with the trailing '&' kept.
                for (String key : form.keySet()) {
                    body.append(URLEncoder.encode(key, "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(form.get(key)), "UTF-8")).append('&');
                }
                URLConnection conn = new URL(SdkConfig.serverUrl + "/" + service).openConnection();
                conn.setDoOutput(true);
                // setDoOutput turns an HTTP request into a POST, and the form is written as the
                // body.
                conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
                Scanner in = new Scanner(conn.getInputStream(), "UTF-8");
                reply = new JSONObject(in.useDelimiter("\\A").next());
                in.close();
            } catch (Exception e) {
                // Failing to connect, write, read or parse leaves reply as the empty object, so
                // deliver reports -2.
                Logger.log(TAG, "post", "net", service + " failed", e, 2, "core_4.0.2");
            }
            deliver(reply, listener);
        }).start();
    }

    private static void deliver(JSONObject reply, UCCallbackListener<JSONObject> listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The -2 default also covers a reply that arrives without "status".
            int status = reply.optInt("status", -2);
            // -11: the server no longer knows the sid, so the player logs in again.
            if (status == -11 && GlobalVars.libListener != null) {
                // The module learns of -11 before the listener runs.
                GlobalVars.libListener.callback(status, LibCallBackType.ENTER_SDKUI_LOGIN);
            }
            // Without a listener, the -11 check above still runs.
            if (listener != null) {
                listener.callback(status, reply);
            }
        });
    }
}
