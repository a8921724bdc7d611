/*
 * Base for module dispatchers: register keeps only the context and leaves the game id, framework
 * listener and command map to subclasses.
 */
package cn.uc.gamesdk.iface;

import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;

import java.util.HashMap;

public abstract class Dispatcher implements IDispatcher {
    protected Context context;

    @Override
    public void register(Context context, String gameId, SdkCallbackListener<Bundle, Bundle> listener, HashMap<Commands, IDispatcher> apiMap) {
        this.context = context;
    }
}
