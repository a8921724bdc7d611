/*
 * Checks registration and the resource layer under Robolectric. register must store the game id,
 * context and display metrics. ensureResources must rewrite the listed apks, loadResource must map
 * names to ids, and HookResources must swap the application's resources and put them back. Each
 * test starts from a fresh register call.
 */
package cn.uc.gamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import cn.uc.gamesdk.core.resource.HookResources;
import cn.uc.gamesdk.core.resource.ResourceIndex;
import cn.uc.gamesdk.core.resource.ResourceManager;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.util.hash.Md5;
import cn.uc.gamesdk.res.demo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void register() {
        // Cleared first, so the check below proves that register installs a listener itself.
        GlobalVars.libListener = null;
        new CoreDispatcher().register(app, "1001", null, null);
    }

    @Test
    public void registerKeepsTheContextAndInstallsTheLibListener() {
        assertEquals("1001", SdkConfig.gameId);
        assertSame(app, GlobalVars.context);
        assertSame(app.getResources().getDisplayMetrics(), GlobalVars.displayMetrics);
        assertTrue(GlobalVars.baseRes != null && GlobalVars.libListener != null);
    }

    @Test
    public void ensureResourcesReleasesTheListedApks() throws Exception {
        File apk = new File(ResourceIndex.getApkDir(), "demo.apk");
        apk.getParentFile().mkdirs();
        new FileOutputStream(apk).close(); // an interrupted copy left it empty
        // The empty leftover must be rewritten, so afterwards its md5 is the fixed expected one.
        assertTrue(ResourceManager.getInstance().ensureResources());
        assertEquals("358f9e565632d82a6e43cb266eb47b02", Md5.hash(new FileInputStream(apk)));
    }

    @Test
    public void loadResourceGivesTheIdThatTheIndexNames() {
        ResourceManager.getInstance().ensureResources();
        assertEquals(R.id.demo_button, ResourceManager.getInstance().loadResource("demo_button"));
        // A name that the index lacks gives null, not an exception.
        assertNull(ResourceManager.getInstance().loadResource("no_such_id"));
    }

    @Test
    public void hookResourcesSwapsInAndRestores() {
        // The swap is checked on this application's base context.
        GlobalVars.application = app;
        Resources before = app.getBaseContext().getResources();
        HookResources hook = new HookResources(app.getAssets(), null, null);
        hook.swapInResources();
        assertSame(hook, app.getBaseContext().getResources());
        hook.restoreResources();
        assertSame(before, app.getBaseContext().getResources());
    }
}
