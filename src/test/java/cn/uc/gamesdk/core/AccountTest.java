/*
 * Runs the account commands end to end through Framework. Each test invokes a command, acts as the
 * player in the SDK activity or the login widget, and checks both the answer the game gets and the
 * test server's maps. Server state is seeded or cleared directly to set up a case, for instance
 * clearing sessions so that every held sid becomes unknown.
 */
package cn.uc.gamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.example.Framework;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.state.LoginStateManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends Framework {
    @Test
    public void initSdkTakesTheSettingsOnlyAfterRegister() throws Exception {
        assertEquals(0, init(true).await().status.intValue());
        assertTrue(GlobalVars.isUsingLoginWidget);
        assertEquals(server.url(), SdkConfig.serverUrl);
        assertEquals(RuntimeEnvironment.getApplication(), GlobalVars.application);
        // register stores this context, so clearing it makes init fail at once with -2 in its
        // direct reply.
        GlobalVars.context = null;
        assertEquals(-2, init(false).reply.getInt("status"));
    }

    @Test
    public void loginThroughTheFormReachesTheGame() throws Exception {
        // The server stores any new account with the first password it sees, so bob is seeded here
        // to make a wrong password fail.
        server.passwords.put("bob", "right");
        Answer login = invoke(Commands.Login, null);
        assertEquals(UiController.ACTION_SDK_UI,
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getAction());
        Activity ui = openSdkUi();
        // An empty password gets a toast whose text differs from the server's empty-field message.
        logIn(ui, "bob", "");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        logIn(ui, "bob", "wrong");
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the server's wrong-password message, the game's login answer must still be
        // pending.
        assertNull(login.status);
        logIn(ui, "bob", "right");
        assertEquals("bob", server.sessions.get(login.await().data));
        assertTrue(ui.isFinishing());
    }

    @Test
    public void guestLogsInWithoutUiAndBindsAnAccount() throws Exception {
        String sid = loginGuest();
        Answer bind = invoke(Commands.BindGuest, null);
        // The form in the SDK activity completes the bind, and the server keeps the guest's sid
        // but moves it to the new account.
        logIn(openSdkUi(), "newbie", "pw");
        assertEquals(0, bind.await().status.intValue());
        assertEquals("newbie", server.sessions.get(sid));
    }

    @Test
    public void logoutEndsTheSessionAndNotifiesTheGame() throws Exception {
        loginGuest();
        Answer notified = invoke(Commands.SetLogoutNotifyListener, null);
        invoke(Commands.Logout, null);
        assertEquals(0, notified.await().status.intValue());
        assertTrue(server.sessions.isEmpty());
        assertEquals(-2, invoke(Commands.GetSid, null).reply.getInt("status"));
    }

    @Test
    public void anUnknownSidOpensTheLoginPageAndCallsTheGameAgain() throws Exception {
        Answer login = invoke(Commands.LoginGuest, null).await();
        // With sessions cleared, the server answers -11 for the guest's sid. Resetting status lets
        // the last await see a second answer to the same login call.
        server.sessions.clear();
        login.status = null;
        // The -11 reaches the game as the command's status, with a toast and the stored sid
        // cleared.
        assertEquals(-11, invoke(Commands.IsUCVip, null).await().status.intValue());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(LoginStateManager.getSid());
        logIn(openSdkUi(), "carol", "pw");
        assertEquals(0, login.await().status.intValue());
    }

    @Test
    public void withLoginWidgetAnUnknownSidShowsTheFormOverTheGame() throws Exception {
        init(true);
        loginGuest();
        server.sessions.clear();
        invoke(Commands.GetUCVipInfo, null).await();
        ViewGroup content = (ViewGroup) game.findViewById(android.R.id.content);
        LoginView widget = (LoginView) content.getChildAt(content.getChildCount() - 1);
        // The widget is 60 dp high, which is 90 px at density 1.5.
        assertEquals((int) (60 * GlobalVars.displayMetrics.density), widget.getLayoutParams().height);
        logIn(game, "dave", "pw");
        await(() -> widget.getParent() == null);
        assertEquals("dave", server.sessions.get(LoginStateManager.getSid()));
    }

    @Test
    public void aGoodLoginClearsTheWebViewCacheOnceAndSyncsTheUcidHistory() throws Exception {
        String guest = server.sessions.get(loginGuest());
        await(() -> server.ucidHistory.containsKey(guest));
        assertTrue(server.ucidHistory.get(guest).endsWith(guest));
        invoke(Commands.EnterUserCenter, null);
        // Only the first user-center page after the good login clears the WebView cache.
        assertTrue(shadowOf(page(openSdkUi())).wasClearCacheCalled());
        invoke(Commands.EnterUserCenter, null);
        assertFalse(shadowOf(page(openSdkUi())).wasClearCacheCalled());
    }

    /**
     * The SDK page is the first child of the content view, and ServicesTest uses this too.
     */
    static WebView page(Activity activity) {
        return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }
}
