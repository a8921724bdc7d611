/*
 * Tests the in-game service commands after a guest login: billing, SDK pages, zone and extend
 * data, VIP queries, the exit dialog and the floating button. Each test checks what the game
 * receives. Where a request should leave a trace, it also reads the test server's maps. Invalid or
 * missing parameters are expected to fail at once with -2 in the direct reply.
 */
package cn.uc.gamesdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.example.Framework;
import cn.uc.gamesdk.iface.Commands;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ServicesTest extends Framework {
    /**
     * Builds a one-string Bundle for commands that take a single parameter.
     */
    private static Bundle params(String key, String value) {
        Bundle params = new Bundle();
        params.putString(key, value);
        return params;
    }

    @Test
    public void payAndUPointChargeGetTheUnpaidAnswer() throws Exception {
        String guest = server.sessions.get(loginGuest());
        Bundle params = new Bundle();
        params.putInt("amount", 6);
        Answer pay = invoke(Commands.Pay, params).await();
        // The test server never marks an order paid, so status 1 is the expected answer.
        assertEquals(1, pay.status.intValue());
        // The order id joins service, account, amount and a server counter, as in pay-guest1-6-2,
        // so only the prefix is stable.
        assertTrue(((JSONObject) pay.data).getString("orderId").startsWith("pay-" + guest + "-6-"));
        JSONObject charge = (JSONObject) invoke(Commands.UPointCharge, params).await().data;
        assertTrue(charge.getString("orderId").startsWith("upoint-"));
        params.putInt("amount", 0);
        // An amount of 0 fails at once with -2.
        assertEquals(-2, invoke(Commands.Pay, params).reply.getInt("status"));
    }

    @Test
    public void enterUiLoadsThePageWithTheSid() throws Exception {
        String sid = loginGuest();
        invoke(Commands.EnterUI, params("page", "gift"));
        // The page URL is the server's /page/ path plus the current sid.
        assertEquals(server.url() + "/page/gift?sid=" + sid, shadowOf(AccountTest.page(openSdkUi())).getLastLoadedUrl());
        invoke(Commands.EnterUserCenter, null);
        assertEquals("usercenter", LoginView.getPage());
        // EnterUI without a page parameter fails with -2.
        assertEquals(-2, invoke(Commands.EnterUI, null).reply.getInt("status"));
    }

    @Test
    public void zoneAndExtendDataAreKeptAndFriendsShareTheZone() throws Exception {
        String guest = server.sessions.get(loginGuest());
        server.zones.put("erin", "z1");
        server.zones.put("frank", "z2");
        invoke(Commands.NotifyZone, params("zone", "z1")).await();
        Bundle extend = params("type", "role");
        extend.putString("data", "lv10");
        invoke(Commands.SubmitExtendData, extend).await();
        assertEquals("role:lv10", server.extendData.get(guest));
        JSONObject friends = (JSONObject) invoke(Commands.GetUCZoneFriendList, null).await().data;
        // frank is in another zone and the player is left out of the list, so only erin remains.
        assertEquals("[\"erin\"]", friends.getJSONArray("friends").toString());
    }

    @Test
    public void exitSdkAsksThePlayer() throws Exception {
        Answer exit = invoke(Commands.ExitSdk, null);
        // The positive button answers 0 and the negative one -1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, exit.await().status.intValue());
        Answer stay = invoke(Commands.ExitSdk, null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(-1, stay.await().status.intValue());
    }

    @Test
    public void userInfoAsksTheServer() throws Exception {
        String sid = loginGuest();
        // GetSid answers straight in the reply, while the VIP queries go to the server and need
        // await.
        assertEquals(sid, invoke(Commands.GetSid, null).reply.getString("sid"));
        assertEquals(Boolean.FALSE, invoke(Commands.IsUCVip, null).await().data);
        JSONObject info = (JSONObject) invoke(Commands.GetUCVipInfo, null).await().data;
        assertEquals(0, info.getInt("status"));
    }

    @Test
    public void floatButtonOpensTheUserCenter() {
        // Showing the button before it exists fails with -2.
        assertEquals(-2, invoke(Commands.ShowFloatButton, new Bundle()).reply.getInt("status"));
        Bundle at = new Bundle();
        at.putInt("x", 10);
        at.putInt("y", 20);
        invoke(Commands.CreateFloatButton, at);
        FrameLayout content = game.findViewById(android.R.id.content);
        Button button = (Button) content.getChildAt(content.getChildCount() - 1);
        // The button is the last child of the content view, and y becomes its top margin.
        assertEquals(20, ((FrameLayout.LayoutParams) button.getLayoutParams()).topMargin);
        invoke(Commands.ShowFloatButton, new Bundle());
        // With an empty Bundle, ShowFloatButton leaves the button gone.
        assertEquals(View.GONE, button.getVisibility());
        button.performClick();
        assertEquals("usercenter", LoginView.getPage());
        invoke(Commands.DestroyFloatButton, null);
        assertNull(button.getParent());
        // A second destroy fails because the button is already removed.
        assertEquals(-2, invoke(Commands.DestroyFloatButton, null).reply.getInt("status"));
    }
}
