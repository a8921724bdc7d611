package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;

/** Handles the commands that a dispatcher maps to it. */
public interface ICall {
    Bundle call(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener);
}
