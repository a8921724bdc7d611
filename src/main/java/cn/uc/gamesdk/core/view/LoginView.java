/*
 * Builds a vertical form of account field, password field and button, and holds two static values
 * that the UI reads when building screens: the page the SDK UI shows next and the widget height in
 * dp. A click checks both fields and posts them to the given service. On the main thread the
 * answer goes to LoginStateManager; a good answer closes the login UI and a bad one shows the
 * server's message.
 */
package cn.uc.gamesdk.core.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.lib.common.AssetAccess;
import cn.uc.gamesdk.lib.net.SdkRequest;
import cn.uc.gamesdk.lib.state.LoginStateManager;

/** The login form: account, password and a button that posts them to the "login" or "bind" service. */
public class LoginView extends LinearLayout {
    /**
     * Static and shared by every form; it starts at "login", so an SDK UI opened before any
     * showPage call shows the login form.
     */
    private static String page = "login";
    private static int widgetHeight;

    private final EditText account;
    private final EditText password;

    /** The page that the SDK UI shows next. */
    public static void showPage(String name) {
        page = name;
    }

    public static String getPage() {
        return page;
    }

    /** The height in dp of the next login widget. */
    public static void showWidget(int heightDp) {
        widgetHeight = heightDp;
    }

    public static int getWidgetHeight() {
        return widgetHeight;
    }

    public LoginView(Context context, String service) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        account = new EditText(context);
        account.setHint("账号");
        // Children keep a fixed order, account at 0, password at 1 and button at 2, because code
        // that fills the form by child index depends on it.
        addView(account);
        password = new EditText(context);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(password);
        Button button = new Button(context);
        // Every service other than "bind" gets the login label.
        button.setText("bind".equals(service) ? "绑定" : "登录");
        button.setOnClickListener(v -> submit(service));
        addView(button);
    }

    private void submit(String service) {
        String name = account.getText().toString();
        String secret = password.getText().toString();
        // Empty fields are refused locally with a toast, and nothing is posted.
        if (name.length() == 0 || secret.length() == 0) {
            AssetAccess.showMessage("请输入账号和密码");
            return;
        }
        Bundle params = new Bundle();
        params.putString("account", name);
        params.putString("password", secret);
        SdkRequest.post(service, params, (statusCode, reply) -> {
            // onLogin runs first, so the sid is stored and the game's login listener has received
            // 0 and the sid before the UI closes.
            LoginStateManager.onLogin(statusCode, reply);
            if (statusCode == 0) {
                UiController.getInstance().closeLoginUi();
            } else {
                // When the request itself failed, the reply is an empty object, so optString
                // yields an empty message.
                AssetAccess.showMessage(reply.optString("msg"));
            }
        });
    }
}
