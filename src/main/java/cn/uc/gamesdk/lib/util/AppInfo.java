/*
 * Gives the ApplicationInfo of the context held in GlobalVars, which must be set first.
 */
package cn.uc.gamesdk.lib.util;

import android.content.pm.ApplicationInfo;

import cn.uc.gamesdk.lib.global.GlobalVars;

public class AppInfo {
    public static ApplicationInfo getApplicationInfo() {
        return GlobalVars.context.getApplicationInfo();
    }
}
