/*
 * Holds the module's UI state: the game's activity from InitSdk, the SDK UI activity while it
 * lives, and the login widget and float button added to an activity's content view. A command
 * stores a page in LoginView and calls enterSdkUi; the framework's activity then reports onCreate
 * through ActivityHandler, which builds the form or a WebView for that page. After a good login,
 * closeLoginUi finishes that activity and removes the widget.
 */
package cn.uc.gamesdk.core.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.state.LoginStateManager;

/**
 * Opens the framework's SDK UI activity and fills it with the current page, and shows the login
 * widget and the float button over the game's activity.
 */
public class UiController {
    /** The action that the framework's SDK UI activity answers. */
    public static final String ACTION_SDK_UI = "cn.uc.gamesdk.action.SDK_UI";

    /**
     * Created lazily by the synchronized getInstance and shared by all command handlers.
     */
    private static UiController instance;

    private Activity gameActivity;
    /**
     * Set when the SDK activity reports onCreate and cleared on its onDestroy, so closeLoginUi
     * finishes only a live activity.
     */
    private Activity sdkActivity;
    private View loginWidget;
    private Button floatButton;

    public static synchronized UiController getInstance() {
        if (instance == null) {
            instance = new UiController();
        }
        return instance;
    }

    public void setGameActivity(Activity activity) {
        gameActivity = activity;
    }

    public void enterSdkUi() {
        // The Intent names only the action, so it resolves to whatever activity the app declares
        // for ACTION_SDK_UI. NEW_TASK is required because GlobalVars.context need not be an
        // activity.
        Intent intent = new Intent(ACTION_SDK_UI);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GlobalVars.context.startActivity(intent);
    }

    public ActivityHandler getActivityHandler(Activity activity) {
        return new ActivityHandler(activity);
    }

    /**
     * One handler is made per SDK UI activity callback; as an inner class it writes the
     * controller's sdkActivity.
     */
    public class ActivityHandler {
        private final Activity activity;

        ActivityHandler(Activity activity) {
            this.activity = activity;
        }

        public void onActivityCallback(Bundle params) {
            String event = params.getString("event");
            if ("onCreate".equals(event)) {
                sdkActivity = activity;
                String page = LoginView.getPage();
                // "login" and "bind" get the native form; any other page loads
                // serverUrl/page/<name>?sid=<sid> in a WebView. For example, page "usercenter"
                // with sid "abc" loads "/page/usercenter?sid=abc", and before login the sid part
                // reads "null".
                if ("login".equals(page) || "bind".equals(page)) {
                    activity.setContentView(new LoginView(activity, page));
                } else {
                    WebView webView = new WebView(activity);
                    WebBridge.loadUrl(webView, SdkConfig.serverUrl + "/page/" + page + "?sid=" + LoginStateManager.getSid());
                    activity.setContentView(webView);
                }
            } else if ("onDestroy".equals(event) && sdkActivity == activity) {
                sdkActivity = null;
            }
        }
    }

    /** The login form in a panel over the game's activity, as tall in dp as LoginView.showWidget said. */
    public void showLoginWidget() {
        // Removing the earlier widget first keeps at most one widget on screen.
        remove(loginWidget);
        loginWidget = new LoginView(gameActivity, "login");
        // Converts dp to pixels: 200 dp at density 2.0 gives 400 px. The height stays 0 until
        // LoginView.showWidget is called, and GlobalVars.displayMetrics is needed here.
        int height = (int) (LoginView.getWidgetHeight() * GlobalVars.displayMetrics.density);
        content(gameActivity).addView(loginWidget, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
    }

    /** After a good login, the SDK UI or the login widget closes. */
    public void closeLoginUi() {
        if (sdkActivity != null) {
            sdkActivity.finish();
        }
        remove(loginWidget);
        loginWidget = null;
    }

    public void createFloatButton(Activity activity, int x, int y) {
        // A second create replaces the button instead of adding another, and the new button may
        // sit on a different activity.
        remove(floatButton);
        floatButton = new Button(activity);
        floatButton.setText("UC");
        // A tap opens the user center page through the same path as EnterUserCenter.
        floatButton.setOnClickListener(v -> {
            LoginView.showPage("usercenter");
            enterSdkUi();
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        // x and y are pixel margins from the top left corner of the content view.
        params.leftMargin = x;
        params.topMargin = y;
        content(activity).addView(floatButton, params);
    }

    /** False when there is no float button. */
    public boolean showFloatButton(boolean visible) {
        if (floatButton == null) {
            return false;
        }
        floatButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        return true;
    }

    /** False when there is no float button. */
    public boolean destroyFloatButton() {
        if (floatButton == null) {
            return false;
        }
        remove(floatButton);
        floatButton = null;
        return true;
    }

    private static ViewGroup content(Activity activity) {
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    private static void remove(View view) {
        // Views that are null, never attached or already detached are skipped, so callers can
        // remove unconditionally.
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
