/*
 * Routes core-module SDK commands to handler classes and, at registration, fills the shared
 * globals the module reads. invoke answers ActivityCallback itself by forwarding the params to the
 * activity handler from UiController. Any other command is looked up in a static table, a fresh
 * handler is created for it, and the handler's Bundle is returned. Unknown commands and failed
 * handler creation both come back as a Bundle with status -2. register copies the context, game
 * id, resources, display metrics and the library callback into GlobalVars. That callback turns
 * lib-level events into re-login UI, WebView cache clearing or ucid history sync.
 */
package cn.uc.gamesdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.bridge.WebBridge;
import cn.uc.gamesdk.core.command.FloatButtonHandler;
import cn.uc.gamesdk.core.command.InitCommandHandler;
import cn.uc.gamesdk.core.command.LoginCommandHandler;
import cn.uc.gamesdk.core.command.PayCommandHandler;
import cn.uc.gamesdk.core.command.UiCommandHandler;
import cn.uc.gamesdk.core.command.UserInfoCommandHandler;
import cn.uc.gamesdk.core.sync.UcidHistorySync;
import cn.uc.gamesdk.core.ui.UiController;
import cn.uc.gamesdk.core.view.LoginView;
import cn.uc.gamesdk.iface.Commands;
import cn.uc.gamesdk.iface.Dispatcher;
import cn.uc.gamesdk.iface.IActivityControl;
import cn.uc.gamesdk.iface.ICall;
import cn.uc.gamesdk.iface.IDispatcher;
import cn.uc.gamesdk.iface.Listener.SdkCallbackListener;
import cn.uc.gamesdk.lib.common.AssetAccess;
import cn.uc.gamesdk.lib.common.SdkConfig;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.state.LoginStateManager;
import cn.uc.gamesdk.lib.global.GlobalVars;
import cn.uc.gamesdk.lib.global.LibCallBackType;
import cn.uc.gamesdk.lib.global.UniversalCallback;

import java.util.HashMap;

public class CoreDispatcher extends Dispatcher {

    /** 模块版本 */
    public static final String MVE = "core_4.0.2";

    /** 该分发器的名字 */
    public static final String DISPATCHER_NAME = "core";

    // 定义一个log字符
    public static final String CLASS_NAME = "Core::Dispatcher";

    // 维护CoreDispatcher单例
    private static CoreDispatcher _coreDispatcher = null;

    /**
     * Maps each command to the class that serves it. Several commands share one handler class, so
     * the handler receives the command itself and branches on it. Handlers are created by
     * reflection, so each class needs an accessible no-arg constructor.
     */
    private static HashMap<Commands, Class> apiClassMap = new HashMap<Commands, Class>();
    static {
        apiClassMap.put(Commands.InitSdk, InitCommandHandler.class);

        apiClassMap.put(Commands.Pay, PayCommandHandler.class);
        apiClassMap.put(Commands.UPointCharge, PayCommandHandler.class);

        apiClassMap.put(Commands.LoginGuest, LoginCommandHandler.class);
        apiClassMap.put(Commands.BindGuest, LoginCommandHandler.class);
        apiClassMap.put(Commands.Login, LoginCommandHandler.class);
        apiClassMap.put(Commands.Logout, LoginCommandHandler.class);
        apiClassMap.put(Commands.SetLogoutNotifyListener, LoginCommandHandler.class);

        apiClassMap.put(Commands.EnterUI, UiCommandHandler.class);
        apiClassMap.put(Commands.EnterUserCenter, UiCommandHandler.class);
        apiClassMap.put(Commands.SubmitExtendData, UiCommandHandler.class);
        apiClassMap.put(Commands.NotifyZone, UiCommandHandler.class);
        apiClassMap.put(Commands.ExitSdk, UiCommandHandler.class);

        apiClassMap.put(Commands.GetUCVipInfo, UserInfoCommandHandler.class);
        apiClassMap.put(Commands.GetUCZoneFriendList, UserInfoCommandHandler.class);
        apiClassMap.put(Commands.GetSid, UserInfoCommandHandler.class);
        apiClassMap.put(Commands.IsUCVip, UserInfoCommandHandler.class);

        apiClassMap.put(Commands.CreateFloatButton, FloatButtonHandler.class);
        apiClassMap.put(Commands.ShowFloatButton, FloatButtonHandler.class);
        apiClassMap.put(Commands.DestroyFloatButton, FloatButtonHandler.class);
    }

    private static final String LOG_SRC = CoreDispatcher.DISPATCHER_NAME;

    public CoreDispatcher() {
        // 开启日志
        Logger.enable(LOG_SRC);

        // A dispatcher built directly with new becomes the instance that getInstance returns
        // later; building another one replaces it.
        _coreDispatcher = this;
    }

    /**
     * Creates the instance lazily under the class lock, only when none has been built yet.
     */
    public static synchronized CoreDispatcher getInstance() {
        if (null == _coreDispatcher) {
            _coreDispatcher = new CoreDispatcher();
        }

        return _coreDispatcher;
    }

    @SuppressWarnings("rawtypes")
    public Bundle invoke(Commands api, Bundle params, Activity activity, UCCallbackListener<?> listener) {
        Bundle res;
        Class apiClass;

        // ActivityCallback never goes through the table. The params are forwarded only when the
        // activity implements IActivityControl, and the caller always gets status -2 because there
        // is no handler result.
        switch (api) {
            case ActivityCallback :
                Logger.debug(CLASS_NAME, "invoke", "==activity callback==");
                if (null != activity && activity instanceof IActivityControl) {
                    UiController.getInstance().getActivityHandler(activity).onActivityCallback(params);
                }
                res = new Bundle();
                res.putInt("status", -2);
                return res;
            default :
                // A new handler object is created on every call, so instance fields of a handler
                // do not survive from one command to the next.
                apiClass = apiClassMap.get(api);
                if (null != apiClass) {
                    try {
                        ICall apiCall = (ICall) apiClass.newInstance();
                        return apiCall.call(api, params, activity, listener);
                    }
                    catch (InstantiationException e) {
                        e.printStackTrace();
                    }
                    catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    // Reached only when reflection cannot create the handler. The stack trace is
                    // printed and status -2 is returned without a msg, unlike the unmapped case
                    // below.
                    res = new Bundle();
                    res.putInt("status", -2);
                    return res;
                }
                break;
        }

        // Only commands missing from apiClassMap arrive here. The miss is logged, and a Bundle is
        // returned with status -2 and a msg naming both the module and the command.
        Logger.log(
                CLASS_NAME,
                "invoke",
                "INNER",
                String.format("%s模块中没有定义%s接口", DISPATCHER_NAME, api.toString()),
                null,
                2,
                MVE);

        res = new Bundle();
        res.putInt("status", -2);
        res.putString("msg", String.format("%s模块中没有定义%s接口", DISPATCHER_NAME, api.toString()));
        return res;
    }

    @Override
    public void register(Context context, String gameId, SdkCallbackListener<Bundle, Bundle> listener, HashMap<Commands, IDispatcher> apiMap) {
        Logger.debug(CLASS_NAME, "register", "==Core Dispatcher register==");
        // this.context, read on the following lines, is an inherited field; GlobalVars.context is
        // copied from it after the parent call.
        super.register(context, gameId, listener, apiMap);
        SdkConfig.gameId = gameId;
        GlobalVars.context = this.context;
        // baseRes is filled only while it is still null, so the first resources seen are kept if
        // register runs again, whereas displayMetrics is overwritten on every call.
        if (GlobalVars.baseRes == null) {
            GlobalVars.baseRes = GlobalVars.context.getResources();
        }
        GlobalVars.displayMetrics = this.context.getResources().getDisplayMetrics();
        // Hands the anonymous callback below to the lib layer, which reports events through
        // callback(code, type).
        GlobalVars.libListener = libListener;
    }

    /**
     * Only the callback type selects the action; the integer code is passed along but never read.
     */
    private UniversalCallback<LibCallBackType> libListener = new UniversalCallback<LibCallBackType>() {

        @Override
        public void callback(Integer callbackCode, LibCallBackType message) {
            handleCallback(callbackCode, message);
        }

        public void handleCallback(Integer code, LibCallBackType type) {
            switch (type) {
                // The session needs a new login: show a prompt, set the relogin flag, then show
                // either the login widget or the full SDK login page.
                case ENTER_SDKUI_LOGIN: {
                    AssetAccess.showMessage("请重新登录");
                    LoginStateManager.setRelogin(true);
                    if (GlobalVars.isUsingLoginWidget) {
                        // The widget argument depends on the login state: 0 gives 60, above 500
                        // gives 300, and anything else gives 104. For example, state 501 gives
                        // 300, while state 500 or -1 gives 104.
                        int loginState = LoginStateManager.getLoginState();
                        if (loginState == 0) {
                            LoginView.showWidget(60);
                        } else if (loginState > 500) {
                            LoginView.showWidget(300);
                        } else {
                            LoginView.showWidget(104);
                        }
                        UiController.getInstance().showLoginWidget();
                        // This break skips the full-page path, so only one of the two login UIs is
                        // shown.
                        break;
                    }
                    LoginView.showPage("login");
                    UiController.getInstance().enterSdkUi();
                    break;
                }
                case CLEAR_WEBVIEW_RAMCACHE: {
                     WebBridge.toClearWebviewRAMCacheOnce();
                    break;
                }
                case SYNC_UCIDHISTORY_REMOTE: {
                    // Uses the enclosing dispatcher's context field, so it depends on register
                    // having run.
                    UcidHistorySync.sync(context);
                    break;
                }
                // Every other callback type is ignored.
                default :
                    break;
            }

        }

    };
}
