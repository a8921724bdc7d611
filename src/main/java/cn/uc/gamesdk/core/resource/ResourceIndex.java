/*
 * Wraps a released resource file to give its path, and looks up resource ids in an asset index
 * that is loaded once into a static JSON object. APK_DIR is computed when the class is
 * initialised, so GlobalVars.context has to be set before the class is first touched.
 */
package cn.uc.gamesdk.core.resource;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.lib.common.AssetAccess;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.IoUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * One released resource apk, and the index of resource ids in assets:
 * { "id": {"RES_APK_NAME", "RES_TYPE", "RES_NAME"} }.
 */
public class ResourceIndex {
    // The same folder as ResourceManager's APK_DIR, taken as that is.
    private static final String APK_DIR = GlobalVars.context.getFilesDir().getParent() + File.separator + "ucgamesdk"
            + File.separator + "res";
    /**
     * This path is relative to the assets root, because it is opened through the AssetManager.
     */
    private static final String INDEX_NAME = "ucgamesdk" + File.separator + "res" + File.separator + "index.json";
    private static JSONObject index;

    private final File file;

    public ResourceIndex(File file) {
        this.file = file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public static String getApkDir() {
        return APK_DIR;
    }

    public static synchronized JSONObject findResource(String id) {
        // index becomes an empty object before the read, so a missing or malformed index.json is
        // logged once, and later lookups return null without reading the asset again.
        if (index == null) {
            index = new JSONObject();
            InputStream in = null;
            try {
                in = AssetAccess.getAssets().open(INDEX_NAME);
                // The "\\A" delimiter makes Scanner return the whole stream as one token; an empty
                // asset throws, and that exception is caught and logged like the others.
                index = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            } catch (Exception e) {
                Logger.log("ResourceIndex", "findResource", "io", "读取index.json错误", e, 2, CoreDispatcher.MVE);
            } finally {
                IoUtils.closeQuietly(in);
            }
        }
        // optJSONObject gives null both for an unknown id and for a value that is not an object.
        return index.optJSONObject(id);
    }
}
