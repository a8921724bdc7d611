/*
 * Looks up one resource APK's drawables, layouts and strings by type and name, using ids gathered
 * into idMap. Values are fetched from GlobalVars.context's resources, so the ids must be valid in
 * that Resources object. Layout inflation first uses the global context. If that throws, a package
 * context is built whose resources, class loader and application were replaced by reflection, and
 * inflation is tried once more with it.
 */
package cn.uc.gamesdk.core.resource;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.AppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class RemoteResources {
    private static final String TAG = "RemoteResource";
	private Context context = null;
    // apkIndex的文件名是绝对地址
    private ResourceIndex apkIndex;
    /**
     * Keys have the form type.name, for example drawable.icon, and are filled by putId.
     */
    private Map<String, Integer> idMap;

    public RemoteResources(File file) {
        apkIndex = new ResourceIndex(file);
        idMap = new HashMap<String, Integer>();
        context = GlobalVars.context;
    }
    
    /**
     * Builds a restricted package context for the host's own package. It then overwrites that
     * context's private mResources with the global resources, and inside its mPackageInfo sets
     * mClassLoader to this class's loader and mApplication to GlobalVars.application. Any failure
     * returns null.
     */
    private Context createRemoteContext() {
    	Logger.debug(TAG, "createContext", "创建自定义context");
    	Context remoteResourcesContext = null;
    	try {
    		// 创建远程apk对应的context
    		remoteResourcesContext = GlobalVars.context.createPackageContext(AppInfo.getApplicationInfo().packageName, Context.CONTEXT_RESTRICTED);
    		// context custom 处理
			Field mResources = remoteResourcesContext.getClass().getDeclaredField("mResources");
			mResources.setAccessible(true);
			mResources.set(remoteResourcesContext, GlobalVars.context.getResources());
			Field mPackageInfo = remoteResourcesContext.getClass().getDeclaredField("mPackageInfo");
			mPackageInfo.setAccessible(true);
			Object mPackageInfoObject = mPackageInfo.get(remoteResourcesContext);
			Field mClassLoader = mPackageInfoObject.getClass().getDeclaredField("mClassLoader");
			mClassLoader.setAccessible(true);
			mClassLoader.set(mPackageInfoObject, this.getClass().getClassLoader());
			Field mApplication = mPackageInfoObject.getClass().getDeclaredField("mApplication");
			mApplication.setAccessible(true);
			mApplication.set(mPackageInfoObject, GlobalVars.application);
		} catch (Exception e) {
			remoteResourcesContext = null;
			e.printStackTrace();
    	}
    	return remoteResourcesContext;
    }

    public int getId(String type, String name) {
        // The Integer is unboxed, so an unknown key throws NullPointerException instead of
        // returning 0.
        return idMap.get(type + "." + name);
    }

    public ResourceIndex getApkIndex() {
        return apkIndex;
    }

    public void putId(String key, int value) {
        idMap.put(key, value);
    }

    public Drawable getDrawable(String type, String name) {
        Drawable drawable = null;
        Resources resources = GlobalVars.context.getResources();
        if (resources != null) {
            drawable = resources.getDrawable(getId(type, name));
        }
        return drawable;
    }

    public View getLayout(String type, String name) {
        View view = null;
        Resources resources = GlobalVars.context.getResources();
//        sdk框架的resources，不包含该资源，这里采用context.custom方式
        if (resources != null) {
        	XmlResourceParser parser = null;
        	int id = getId(type, name);
        	parser = resources.getLayout(id);
            try{
                // Inflates with the context field, which starts out as GlobalVars.context.
                view = LayoutInflater.from(context).inflate (parser, null);
            }catch(Exception e){
                	e.printStackTrace();
                	// 说明是基础环境出错，应该做某种兼容处理
            		if (context == GlobalVars.context) {
            			context = createRemoteContext();
            			view = getLayout(type, name);
            		}
            }finally{
                parser.close();
            }
        }
        return view;
    }

    public String getString(String type, String name) {
        String string = null;
        Resources resources = GlobalVars.context.getResources();
        if (resources != null) {
            string = resources.getString(getId(type, name));
        }
        return string;
    }

    @Override
    public String toString() {
        return idMap.toString();
    }
}
