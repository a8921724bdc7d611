/*
 * Copies the resource APKs listed in the assets into app storage, reads their R ids, and puts
 * their assets into a Resources that replaces the application's. It also serves lookups by
 * resource id. ensureResources is the entry point: releaseApks copies each APK whose stored copy
 * is missing or fails the md5 check. Then, if nothing is loaded yet, loadAllApks reads every file
 * in ResourceIndex's APK directory through a DexClassLoader, filling one RemoteResources per
 * package. createResources then builds an AssetManager over those APKs plus the host APK and swaps
 * it in through HookResources. loadResource maps an id through ResourceIndex to a get_ method.
 * Both public paths hold the same lock.
 */
package cn.uc.gamesdk.core.resource;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.lib.common.AssetAccess;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.AppInfo;
import cn.uc.gamesdk.lib.util.IoUtils;
import cn.uc.gamesdk.lib.util.Md5Checker;
import cn.uc.gamesdk.lib.util.hash.Md5;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ResourceManager {
    private static final String REMOTE_APKS_TAG = "RemoteApks";
    // 资源文件所在路径，统一为sdk的工程名，并加上各自的res目录
    private static final String RES_DIR = "ucgamesdk" + File.separator + "res";
    // 远程资源APK文件路径
    private static final String APK_DIR = GlobalVars.context.getFilesDir().getParent() + File.separator + RES_DIR;
    // APK文件列表
    public static final String APK_LIST_NAME = "apk.list";
    /**
     * Output directory for the optimised dex that DexClassLoader writes.
     */
    private static final String CACHE_RES_DIR = GlobalVars.context.getCacheDir() + File.separator + "res";

    private static volatile ResourceManager instance = null;

    /**
     * Held by loadResource and ensureResources, so lookups never run while APKs are being copied
     * or loaded.
     */
    private Object lock = null;
    private ResourceManager() {
    	lock = new Object();
    }

    public static ResourceManager getInstance() {
        // Double-checked creation; volatile lets other threads see the fully built instance.
        if (null == instance) {
            synchronized (ResourceManager.class) {
                if (null == instance)
                instance = new ResourceManager();
            }
        }

        return instance;
    }


    /**
     * Package name to its resources. It is null until loadAllApks runs, so loadResource called
     * before ensureResources ends in a caught exception and returns null.
     */
    private Map<String, RemoteResources> remoteResources;
    /**
     * The HookResources most recently swapped in by createResources.
     */
    private HookResources resourceWrapper;

    private boolean loadApkFile(File loadapk){
        boolean result = true;
        RemoteResources remoteRes = new RemoteResources(loadapk);
        String loadapkname = loadapk.getName();
        // The package name is the file name up to the first dot, so base.apk gives base. A name
        // without a dot makes substring throw a runtime exception that the catches below do not
        // handle, so it reaches the caller.
        String packageName = loadapkname.substring(0, loadapkname.indexOf("."));
        // 使用dexClassLoader获取资源
        try {
            File dirCacheRes = new File(CACHE_RES_DIR);
            // Loading continues only if the cache directory exists or can be created; otherwise
            // the APK is skipped and the result stays true.
            if (dirCacheRes.exists()
                    || dirCacheRes.mkdirs()) {
            ClassLoader classLoader = new DexClassLoader(
                    loadapk.getAbsolutePath(), CACHE_RES_DIR, null, this
                            .getClass().getClassLoader());
            // The R class must sit at cn.uc.gamesdk.res.<package>.R; for base.apk that is
            // cn.uc.gamesdk.res.base.R.
            String classRName = String.format("%s.%s.R", "cn.uc.gamesdk.res" , packageName);
            Class<?> classR = classLoader.loadClass(classRName);
            Class<?>[] classArray = classR.getDeclaredClasses();
            for (Class<?> declaredClass : classArray) {
                // Each inner class, such as R$drawable, is loaded by name through the same loader
                // before its fields are read.
                Class<?> internalClass = classLoader.loadClass(declaredClass.getName());
                Field[] fields = internalClass.getDeclaredFields();
                for (Field field : fields) {
                    String fieldName = field.getName();
                    // The key is the inner class simple name plus the field name, e.g.
                    // "drawable.icon". R fields are static, so getInt takes no object.
                    // Styleable int[] fields are not ids and are skipped.
                    if (field.getType() == int.class)
                    remoteRes.putId(internalClass.getSimpleName() + "." + fieldName,
                            field.getInt(null));
                }
            }
            // The package is registered only after all its ids were read; an exception above
            // leaves it out and makes the result false.
            remoteResources.put(packageName, remoteRes);
            }
        } catch (ClassNotFoundException e) {
            result = false;
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            result = false;
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    private boolean loadAllApks() {
        boolean result = true;

        File dir = new File(ResourceIndex.getApkDir());
        File[] apks = dir.listFiles();
        // A fresh map on every call, so packages loaded earlier are dropped.
        remoteResources = new HashMap<String, RemoteResources>();

        for (int i = 0; apks != null && i < apks.length; i++) {
            // &= keeps going after a failure so every APK is still tried, but a single failure is
            // enough to skip createResources.
            result &= loadApkFile(apks[i]);
        }

        // 加载资源到内存
        if (result) {
            result &= createResources();
        }

        return result;
    }

    private boolean createResources() {
        boolean result = true;
        int index = 0;
        Iterator<Entry<String, RemoteResources>> iterator = remoteResources.entrySet().iterator();
        // One slot per loaded APK plus one for the host APK, which goes last; two loaded APKs give
        // three paths.
        String[] assets = new String[remoteResources.size() + 1];
        while (iterator.hasNext()) {
            Entry<String, RemoteResources> entry = iterator.next();
            assets[index++] = entry.getValue().getApkIndex().getPath();
        }
        assets[index] = AppInfo.getApplicationInfo().sourceDir;

        Resources res = null;
        AssetManager assetManager = null;
        try {
            // AssetManager's no-arg constructor and addAssetPaths are not public API, so both are
            // reached by reflection.
            assetManager = AssetManager.class.newInstance();
            assetManager.getClass().getMethod("addAssetPaths", String[].class).invoke(assetManager, new Object[]{assets});
           res = GlobalVars.context.getApplicationContext().getResources();
           // Display metrics and configuration are taken from the application resources, so the
           // new Resources matches the current screen.
           resourceWrapper = new HookResources(assetManager, res.getDisplayMetrics(),res.getConfiguration());
           // From here on, the application's base context holds resourceWrapper in its mResources
           // field until restoreResources is called.
           resourceWrapper.swapInResources();
           Logger.debug(REMOTE_APKS_TAG, "createResource", "replace resource succ");
        } catch (Exception e) {
            result = false;
            Logger.log(
                    REMOTE_APKS_TAG,
                    "createResource",
                    "INNER",
                    "创建访问资源对象失败",
                    e,
                    2,
                    CoreDispatcher.MVE);
        }
        return result;
    }

    /**
     * The get_ helpers are called only by reflection from loadResource, which picks one from
     * RES_TYPE; their names must stay get_ followed by the lower-case type.
     */
    private Drawable get_drawable(String packageName, String type, String name) {
        return remoteResources.get(packageName).getDrawable(type, name);
    }

    private Integer get_id(String packageName, String type, String name) {
        return remoteResources.get(packageName).getId(type, name);
    }

    private View get_layout(String packageName, String type, String name) {
        return remoteResources.get(packageName).getLayout(type, name);
    }

    private String get_string(String packageName, String type, String name) {
        return remoteResources.get(packageName).getString(type, name);
    }

    @SuppressLint("DefaultLocale")
    public Object loadResource(String id) {
    	synchronized (lock) {
    		Object response = null;
    		Logger.debug(REMOTE_APKS_TAG, "loadResource", "id：" + id);
    		JSONObject object = ResourceIndex.findResource(id);
    		if (object != null) {
    			// All three fields are lower-cased, so case in the index does not matter. A
    			// missing field becomes an empty string; for example, a missing RES_TYPE selects
    			// get_, which does not exist, so the result is null.
    			String packageName = object.optString("RES_APK_NAME", "").toLowerCase();
    			String moduleName = object.optString("RES_TYPE", "").toLowerCase();
    			String resourceName = object.optString("RES_NAME", "").toLowerCase();
    			try {
    				String methodName = String.format("get_%s", moduleName);
					// For example, RES_TYPE Drawable becomes get_drawable, called with the
					// package, type and name; the type is passed on so that RemoteResources builds
					// the key drawable.name.
					Method method = getClass().getDeclaredMethod(methodName, String.class ,String.class, String.class);
					method.setAccessible(true);
					response = method.invoke(this, packageName, moduleName, resourceName);
				} catch (Exception e) {
					// Any lookup failure, including an unknown package, type or id, is printed and
					// leaves the response null.
					e.printStackTrace();
				}
    		}
        	return response;
		}
    }

    public boolean ensureResources() {
    	synchronized (lock) {
        // Copying runs on every call so stale APKs get replaced, but loading runs only while the
        // map is null or empty. An empty map after a failed load therefore triggers a full reload
        // next time. loadAllApks' own result does not change the return value.
        boolean ready = releaseApks();
        if(ready && (remoteResources == null || remoteResources.size() == 0)) {
            loadAllApks();
        }
        // TODO 需要验证每个apk中的Resources是否有效，如失效需要重新加载到内存
        return ready;
    	}
    }

    public boolean isReady() {
        // TODO 返回是否是可用资源
        return false;
    }
    /**
     * 释放远程APK，以及apk.list 时，根据md5判断，SDK更新时，重新释放失效APK
     */
    public boolean releaseApks() {
        boolean rst = true;

        InputStream apkListIS = null;
        BufferedReader apkListReader = null;
        try {
            // Each line of apk.list is an APK name, optionally followed by a comma and its md5;
            // without the second column md5 stays null.
            apkListIS = AssetAccess.getAssets().open(RES_DIR
                    + File.separator + APK_LIST_NAME);
            apkListReader = new BufferedReader(new InputStreamReader(
                    apkListIS));
            FileOutputStream outputStream = null;
            InputStream inputStream = null;
            File outFile = new File(APK_DIR);
            // 创建释放路径目录
            outFile.mkdirs();
            String apkName = "";
            String apkLine = "";
            // One copy buffer is reused for every entry.
            byte[] buffer = new byte[1024];
            int offset = 0;
            FileInputStream apkFIS = null;
            while ((apkLine = apkListReader.readLine()) != null) {
            	boolean shouldRelease = false;
                String[] columns = apkLine.split(",");
                apkName = columns[0];
                String md5 = null;
                if (columns.length >= 2) {
                    md5 = columns[1];
                }

                try {
                    // The asset is opened before the target is checked, so a listed APK missing
                    // from the assets throws here. That sets the overall result to false, but the
                    // remaining entries are still processed.
                    inputStream = AssetAccess.getAssets().open(RES_DIR + File.separator + apkName);
                    
                    File f = new File(APK_DIR + File.separator + apkName);
                    // 判断文件，如果文件不存在或者存在但md5不匹配需要重新释放
                    if (!f.exists()) {
                    	shouldRelease = true;
                    	f.createNewFile();
                    } else {
                    	apkFIS = new FileInputStream(f);
                    	String apkFileMD5 = Md5.hash(apkFIS);
                    	// 判断新的md5与旧apk md5是否一致
                    	Logger.debug(REMOTE_APKS_TAG, "releaseApks", apkName+ " : "+apkFileMD5 +" : "+ md5);
                    	// When the stored copy's hash does not match the listed md5, the file is
                    	// deleted and rewritten; how a null md5 is judged is left to Md5Checker.
                    	if (!Md5Checker.matches(md5, apkFileMD5)) {
                    		Logger.debug(REMOTE_APKS_TAG, "releaseApks", "资源库: " + apkName + " md5不匹配，需要重新释放 ");
							f.delete();
							shouldRelease = true;
						}
                    }
                    if (shouldRelease) {
	                    // false truncates the file; the loop copies until read returns 0 or -1.
	                    outputStream = new FileOutputStream(f,false);
						while ((offset = inputStream.read(buffer)) > 0) {
	                        outputStream.write(buffer, 0, offset);
	                    }
	                    Logger.debug(REMOTE_APKS_TAG, "releaseApks", "release res file: "
	                            + apkName + " succ");
                    }

                } catch (IOException ioExcep) {
                    Logger.log(
                            REMOTE_APKS_TAG,
                            "releaseApks",
                            "io",
                            "复制资源库:" + apkName + "错误",
                            ioExcep,
                            2,
                            CoreDispatcher.MVE);
                    rst = false;
                }finally{
                    // 释放资源
                    IoUtils.closeQuietly(outputStream);
                    IoUtils.closeQuietly(inputStream);
                    IoUtils.closeQuietly(apkFIS);
                }
            }
        } catch (FileNotFoundException fnfe) {
            // A missing apk.list means there is nothing to release, and the result stays true.
            Logger.debug(REMOTE_APKS_TAG, "releaseApks",
                    "读取apk.list文件失败，可能不存在于assets");
        } catch (IOException ioExcep) {
            Logger.log(REMOTE_APKS_TAG, "releaseApks", "io",
                    "读取apk.list错误", ioExcep, 2, CoreDispatcher.MVE);
            // Errors reading apk.list itself and runtime errors also leave the result true; only a
            // failed copy of one APK makes it false.
            rst = true;
        }catch(RuntimeException runtimeErr){
            runtimeErr.printStackTrace();
            rst = true;

        }finally {
            IoUtils.closeQuietly(apkListIS);
        }

        return rst;
    }
}
