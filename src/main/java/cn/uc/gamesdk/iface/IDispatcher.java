package cn.uc.gamesdk.iface;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.HashMap;

/** A module as the framework registers it and passes it commands. */
public interface IDispatcher {
    Bundle invoke(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener);

    void register(Context context, String gameId, SdkCallbackListener<Bundle, Bundle> listener, HashMap<Commands, IDispatcher> apiMap);
}
