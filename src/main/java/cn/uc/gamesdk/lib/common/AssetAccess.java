/*
 * Shows toasts and reaches assets through GlobalVars.context. showMessage posts to the main
 * looper, so it can be called from any thread, and the toast appears only after the main thread's
 * current work.
 */
package cn.uc.gamesdk.lib.common;

import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.uc.gamesdk.lib.global.GlobalVars;

public class AssetAccess {
    public static void showMessage(String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(GlobalVars.context, msg, Toast.LENGTH_SHORT).show());
    }

    public static AssetManager getAssets() {
        return GlobalVars.context.getAssets();
    }
}
