package cn.uc.gamesdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.stub.SdkServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK framework's part, which is not to be had: it starts the stand-in server, registers the
 * core module with a game activity, initialises it, and owns the SDK UI activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Framework {
    protected SdkServer server;
    protected Activity game;
    protected CoreDispatcher core;

    /** The SDK UI activity: it hands its lifecycle to the module. */
    public static class SdkUiActivity extends Activity implements IActivityControl {
        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            forward("onCreate");
        }

        @Override
        protected void onDestroy() {
            forward("onDestroy");
            super.onDestroy();
        }

        private void forward(String event) {
            Bundle params = new Bundle();
            params.putString("event", event);
            CoreDispatcher.getInstance().invoke(Commands.ActivityCallback, params, this, null);
        }
    }

    /** A game's listener: prints and keeps the command's reply and result. */
    public static class Answer implements UCCallbackListener<Object> {
        public Bundle reply;
        public Integer status;
        public Object data;

        public void callback(int statusCode, Object data) {
            status = statusCode;
            this.data = data;
            System.out.println("  listener: " + statusCode + " " + data);
        }

        public Answer await() throws InterruptedException {
            Framework.await(() -> status != null);
            return this;
        }
    }

    @Before
    public void start() throws Exception {
        server = new SdkServer(0);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        core = new CoreDispatcher();
        core.register(game.getApplicationContext(), "1001", null, null);
        init(false);
    }

    @After
    public void stop() {
        server.stop();
    }

    protected Answer init(boolean loginWidget) {
        Bundle params = new Bundle();
        params.putString("serverUrl", server.url());
        params.putBoolean("loginWidget", loginWidget);
        return invoke(Commands.InitSdk, params);
    }

    /** Passes a game's command on with the game's activity and prints the reply. */
    protected Answer invoke(Commands command, Bundle params) {
        Answer answer = new Answer();
        answer.reply = core.invoke(command, params, game, answer);
        System.out.println(command + ": " + answer.reply);
        return answer;
    }

    /** Logs in as a guest and gives the sid. */
    protected String loginGuest() throws Exception {
        return (String) invoke(Commands.LoginGuest, null).await().data;
    }

    /** Runs the main looper until done, for five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the SDK UI activity for the Intent that the module started. */
    public static Activity openSdkUi() {
        return Robolectric.buildActivity(SdkUiActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    /** Types into the login form on top of the activity, as a player would, and presses its button. */
    public static void logIn(Activity activity, String account, String password) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        LoginView form = (LoginView) content.getChildAt(content.getChildCount() - 1);
        ((EditText) form.getChildAt(0)).setText(account);
        ((EditText) form.getChildAt(1)).setText(password);
        form.getChildAt(2).performClick();
    }
}
