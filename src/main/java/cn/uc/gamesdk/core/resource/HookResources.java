/*
 * A Resources subclass, built over a caller-supplied AssetManager, that can replace the resources
 * held by the application's base context and later put them back. swapInResources reads the base
 * context's private mResources field by reflection, keeps the old value and stores this object in
 * its place; restoreResources writes the kept value back. Restore before any successful swap
 * writes null into that field. Both methods do nothing when GlobalVars.application is null, and
 * reflection errors are only printed.
 */
package cn.uc.gamesdk.core.resource;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.lib.global.GlobalVars;

import java.lang.reflect.Field;

public class HookResources extends Resources {
    
    /**
     * The resources replaced by swapInResources; null until a swap succeeds.
     */
    private Resources originalResources;
    
    public HookResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }
    
    //用当前resource替换application的resource
    public void swapInResources(){
        Application application = GlobalVars.application;
        if(application != null) {
            Context baseContext = application.getBaseContext();
            try {
                // getDeclaredField searches only the base context's own class and not its
                // superclasses, so a class that does not declare mResources makes the lookup fail
                // and the error is printed.
                Field mResourcesField = baseContext.getClass().getDeclaredField("mResources");
                mResourcesField.setAccessible(true);
                //原始resource
               originalResources = (Resources) mResourcesField.get(baseContext);
               //替换为自定义resource
               mResourcesField.set(baseContext, this);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
    }
    
    public void restoreResources(){
        Application application = GlobalVars.application;
        if(application != null) {
            Context baseContext = application.getBaseContext();
            try {
                Field mResourcesField = baseContext.getClass().getDeclaredField("mResources");
                mResourcesField.setAccessible(true);
              //还原为原始resource
               mResourcesField.set(baseContext, originalResources);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
    }
    
    public Resources getOriginalResources(){
        return originalResources;
    }

}
