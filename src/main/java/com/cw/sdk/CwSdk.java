/*
 * Holds the SDK's process-wide singleton: the config, the application context, the current
 * activity and the signed-in user. Host events and results fan out from here to the registered
 * SdkListeners, ActivityResultHandlers and SdkLifecycle parts. init must run before anything that
 * reads config or context. initialize, which starts the other managers, must come after an init
 * with an Activity so that the pay handler gets one. Sign-ins are verified on a background thread,
 * and the answer goes back to the listeners on the main thread.
 */
package com.cw.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.content.Intent;
import android.content.res.Configuration;

import com.cw.sdk.plugin.GameTracker;
import com.cw.sdk.plugin.PaymentManager;
import com.cw.sdk.service.CustomerService;
import com.cw.sdk.service.ServiceManager;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.verify.UToken;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's centre: its config (loaded once, from the app's start on, see SdkApplication), the ids
 * the server requests carry, and the main thread.
 */
public class CwSdk {

    private static CwSdk instance;

    private Context context;
    private Activity activity;
    private SdkConfig config;
    private String deviceID;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SdkListener> listeners = new ArrayList<>();
    private final List<ActivityResultHandler> resultHandlers = new ArrayList<>();
    private final List<SdkLifecycle> parts = new ArrayList<>();
    private UToken user;
    private RoleExtraData roleData;

    private CwSdk() {
    }

    /**
     * Synchronized so that two threads asking for the first time still share one instance.
     */
    public static synchronized CwSdk getInstance() {
        if (instance == null) {
            instance = new CwSdk();
        }
        return instance;
    }

    /** Loads the config on the first call; an Activity also becomes the SDK's current activity. */
    public void init(Context context) {
        // Only an Activity replaces the current activity; an Application context, as from
        // SdkApplication, leaves it unchanged.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        this.context = context.getApplicationContext();
        // Later calls keep the first config, so an Activity's init after the app's start does not
        // reload it.
        if (config == null) {
            config = SdkConfigLoader.getInstance().loadConfig(this.context);
        }
    }

    public SdkConfig getSdkConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getAppID() {
        // Needs init first, because config is null until then.
        return config.getInt("CW_APPID");
    }

    public int getChannelID() {
        return config.getInt("CW_Channel");
    }

    public String getDeviceID() {
        // Read once from the ANDROID_ID secure setting and cached. setDeviceID replaces the cached
        // value, and passing it null makes the next call read the setting again.
        if (deviceID == null) {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this method returns; elsewhere it
        // is queued on the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public String getAppKey() {
        return config.getString("CW_APPKEY");
    }

    /** Adds a listener: the host's (MainActivity) and the SDK's own (LoginManager) both hear every result. */
    public void setSdkListener(SdkListener listener) {
        // Duplicates, judged by equals, are dropped, so a listener registered twice hears each
        // event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addActivityResultHandler(ActivityResultHandler handler) {
        if (!resultHandlers.contains(handler)) {
            resultHandlers.add(handler);
        }
    }

    /** The signed-in account (the SDK server's check of the last sign-in), null before and after logout. */
    public UToken getUser() {
        return user;
    }

    public RoleExtraData getRoleData() {
        return roleData;
    }

    public void submitRoleInfo(RoleExtraData role) {
        roleData = role;
        // Listeners are called over a copy of the list, so one may add or remove listeners during
        // its callback without disturbing the loop.
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateRole(role);
        }
    }

    /** A sign-in from SignInActivity (UserResult JSON): the SDK server checks it and answers with a UToken. */
    public void onLoginResult(final String loginResult) {
        // Listeners first get the raw sign-in text, before any server check.
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onLoginResult(loginResult);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The verify post sends appID, channelID, deviceID and the raw loginResult as form
                // fields to the config's login_verify_url.
                Map<String, String> params = new HashMap<>();
                params.put("appID", "" + getAppID());
                params.put("channelID", "" + getChannelID());
                params.put("deviceID", getDeviceID());
                params.put("loginResult", loginResult);
                String body = HttpClient.post(config.getString("login_verify_url"), params);
                final UToken token = body == null ? null : new Gson().fromJson(body, UToken.class);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // No reply body means the check could not be made, so listeners get result
                        // type -1 instead of onAuthResult.
                        if (token == null) {
                            notifyResult(-1, "login verify failed");
                            return;
                        }
                        // Only state 1 makes the token the current user. Every listener still gets
                        // onAuthResult with the token whatever its state, so listeners must check
                        // the state themselves.
                        if (token.getState() == 1) {
                            user = token;
                        }
                        for (SdkListener listener : new ArrayList<>(listeners)) {
                            listener.onAuthResult(token);
                        }
                    }
                });
            }
        }).start();
    }

    public void onLogout() {
        user = null;
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onLogout();
        }
    }

    public void onPayStarted(PayParams payParams) {
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onAddedToCart(payParams);
        }
    }

    public void notifyPayResult(PayResult payResult) {
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onPayResult(payResult);
        }
    }

    public void notifyResult(int type, String msg) {
        for (SdkListener listener : new ArrayList<>(listeners)) {
            listener.onResult(type, msg);
        }
    }

    /** A part that follows the host activity's configuration and end (DeviceReporter). */
    public void addLifecycle(SdkLifecycle part) {
        // The part is attached to the context before its init, so addLifecycle needs init to have
        // run. Parts are never removed.
        parts.add(part);
        part.attach(context);
        part.init();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultHandler handler : new ArrayList<>(resultHandlers)) {
            handler.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onBackPressed() {
        for (ActivityResultHandler handler : new ArrayList<>(resultHandlers)) {
            handler.onBackPressed();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Unlike the listener loops, this walks the live list, so a part that calls addLifecycle
        // from these callbacks would break the iteration.
        for (SdkLifecycle part : parts) {
            part.onConfigChanged(newConfig);
        }
    }

    public void onDestroy() {
        for (SdkLifecycle part : parts) {
            part.onDestroy();
        }
    }

    // The host's other lifecycle calls: no part of the SDK follows them.
    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /** Starts the SDK's parts for the host activity (after init): sign-in, account menu, pay, customer service, device report, event tracking. */
    public void initialize() {
        // LoginManager gets the config and PaymentManager reads getActivity, so this needs init
        // with an Activity beforehand. DeviceReporter goes through addLifecycle and so receives
        // configuration changes and onDestroy.
        LoginManager.getInstance().init(config);
        ServiceManager.getInstance().start();
        PaymentManager.getInstance().init();
        CustomerService.getInstance().init();
        addLifecycle(new DeviceReporter());
        GameTracker.getInstance().init();
    }
}
