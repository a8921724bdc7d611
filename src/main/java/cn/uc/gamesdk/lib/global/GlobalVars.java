/*
 * Static state shared by the module and its library: InitSdk fills application and
 * isUsingLoginWidget, and it refuses to run unless context is already set.
 */
package cn.uc.gamesdk.lib.global;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class GlobalVars {
    public static Context context;
    public static Application application;
    public static Resources baseRes;
    public static DisplayMetrics displayMetrics;
    public static UniversalCallback<LibCallBackType> libListener;
    public static boolean isUsingLoginWidget;
}
