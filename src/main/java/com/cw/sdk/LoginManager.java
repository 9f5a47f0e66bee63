/*
 * Runs account sign-in for the SDK and wires up its analytics and notice popups. init runs once:
 * it reads URLs and the amount rate from SdkConfig, then installs a default SdkListener and an
 * activity-result handler on CwSdk. login fetches the login-type data off the main thread and
 * launches SignInActivity for a result, and the handler turns that reply into login-result JSON
 * for CwSdk. The listener logs purchases and cart events scaled by the rate, shows auth-refusal
 * and link prompts, and posts notice requests whose replies open a NoticeDialog. logout confirms,
 * signs out through the current login plugin and ends the process.
 */
package com.cw.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.view.View;

import com.cw.sdk.callback.LoginPlugin;
import com.cw.sdk.callback.ApiCallback;
import com.cw.sdk.callback.LoginPluginFactory;
import com.cw.sdk.log.Logger;
import com.cw.sdk.service.CustomerService;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.ui.UserResult;
import com.cw.sdk.util.FileStorage;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.verify.UToken;
import com.cw.sdk.view.BindDialog;
import com.cw.sdk.view.TipsDialog;
import com.cw.sdk.view.notice.NoticeDialog;
import com.cw.sdk.view.notice.NoticeResponse;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class LoginManager {

    /**
     * Read from bind_account_url and handed out through getBindAccountUrl.
     */
    private String bindAccountUrl;

    private String loginTypeUrl;

    /**
     * Posted to after every auth result. A reply with data opens a NoticeDialog.
     */
    private String firstNoticeUrl;

    /**
     * Posted to on every role update, with the role fields added.
     */
    private String secondNoticeUrl;

    /**
     * Multiplier applied to prices before they are logged as purchase or cart values. It is forced
     * to 1 when missing or zero.
     */
    private Double defaultRate;

    /**
     * Created once in registerListeners and added to CwSdk. The null check keeps it from being
     * added twice.
     */
    private ActivityResultHandler resultHandler;

    /**
     * Time in milliseconds of the last login() call that got through, used for the one-second
     * throttle.
     */
    private long lastLoginTime;

    private static LoginManager instance;

    /**
     * Last dialog opened by showBindDialog. logout dismisses it once a plugin sign-out completes.
     */
    private BindDialog bindDialog;

    /**
     * Stays null until registerListeners builds the default listener. Nothing in this class
     * assigns any other listener.
     */
    private SdkListener sdkListener = null;

    /**
     * Set before loading, so init does its work at most once, even if loadConfig throws partway
     * through.
     */
    private boolean initialized = false;

    /**
     * Public and null until init runs. The result handler forwards every activity result to it.
     */
    public CallbackManager callbackManager;

    /**
     * Limits the link prompt to one showing per instance, even if later auth results carry a link
     * too.
     */
    private boolean extensionShown = false;


    private LoginManager() {

    }

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Package-private entry point, called from SdkActionHandler.init. Later calls return at once.
     */
    void init(SdkConfig config) {
        if (initialized) return;
        initialized = true;
        loadConfig(config);
        registerListeners();
    }

    /**
     * Notice and login URLs come from the config passed in, while the rate is read from CwSdk's
     * own config.
     */
    private void loadConfig(SdkConfig config) {
        firstNoticeUrl = config.getString("get_first_notice_url");
        secondNoticeUrl = config.getString("get_second_notice_url");
        loginTypeUrl = config.getString("get_login_type_url");
        bindAccountUrl = config.getString("bind_account_url");
        defaultRate = CwSdk.getInstance().getSdkConfig().getDouble("default_amount_rate");
        // A missing or zero rate becomes 1. A config value of 0 would otherwise log every purchase
        // with a value of 0.
        if (defaultRate == null || defaultRate == 0) {
            defaultRate = 1d;
        }
    }


    /**
     * Builds the default listener and the result handler and gives both to CwSdk. Because init is
     * guarded, the callback manager is created only once.
     */
    private void registerListeners() {
        callbackManager = CallbackManager.Factory.create();
        if (sdkListener == null) {
            // An anonymous subclass of DefaultSdkListener, so only the overridden events do
            // anything. Login, logout and generic result callbacks stay empty.
            sdkListener = new DefaultSdkListener() {
                @Override
                public void onPayResult(PayResult result) {
                    PayParams payParams = null;
                    try {
                        Gson gson = new Gson();
                        // The pay result's extension is read as PayParams JSON. Bad JSON is
                        // printed and no purchase event is logged.
                        payParams = gson.fromJson(result.getExtension(), PayParams.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (payParams != null) {
                        AppEventsLogger logger = AppEventsLogger.newLogger(CwSdk.getInstance().getActivity());
                        Logger.debug("FB","onPayResult");
                        try {
                            // Logs price times rate in the order's currency, with USD when none is
                            // set. For example, price 4.99 at rate 1 logs 4.99. An unknown
                            // currency code makes Currency.getInstance throw
                            // IllegalArgumentException, which is caught here.
                            logger.logPurchase(
                                    BigDecimal.valueOf(payParams.getPrice() * defaultRate),
                                    Currency.getInstance(TextUtils.isEmpty(payParams.getCurrencyCode()) ? "USD" : payParams.getCurrencyCode()));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onAddedToCart(PayParams payParams) {
                    try {
                        Logger.debug("FB","onAddedToCart");
                        AppEventsLogger logger = AppEventsLogger.newLogger(CwSdk.getInstance().getActivity());
                        Bundle params = new Bundle();
                        params.putString("fb_currency", TextUtils.isEmpty(payParams.getCurrencyCode()) ? "USD" : payParams.getCurrencyCode());
                        params.putString("fb_content_type", payParams.getProductName());
                        params.putString("fb_content_id", payParams.getProductId());
                        try {
                            logger.logEvent("fb_mobile_add_to_cart", payParams.getPrice() * defaultRate, params);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAuthResult(final UToken uToken) {
                    try {
                        // Any state other than 1 counts as a refusal. If the token has a message,
                        // a dialog that cannot be cancelled shows it, and confirming finishes the
                        // activity and exits the process.
                        if (uToken.getState() != 1) {
                            String msg = uToken.getMsg();
                            if (!TextUtils.isEmpty(msg)) {

                                AlertDialog refusedDialog = new AlertDialog.Builder(CwSdk.getInstance().getActivity()).setCancelable(false)
                                        .setMessage(msg)
                                        .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Activity activity = CwSdk.getInstance().getActivity();
                                                activity.finish();
                                                System.exit(0);
                                            }
                                        })
                                        .setNegativeButton(R.string.cw_contact_service, null)
                                        .create();
                                refusedDialog.show();
                                // The listener is replaced after show(), so tapping this button
                                // opens customer service while the dialog stays open.
                                refusedDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CustomerService.getInstance().openService();
                                    }
                                });

                            }

                        }
                        // An extension starting with http is treated as a link to offer. The
                        // token's sdkUsername carries the prompt text, and its sdkUserID, parsed
                        // as a boolean, marks the prompt as required.
                        if (uToken.getExtension() != null && uToken.getExtension().startsWith("http")) {
                            String firstTip = uToken.getSdkUsername();
                            boolean isRequired = Boolean.parseBoolean(uToken.getSdkUserID());
                            if (!TextUtils.isEmpty(firstTip) && !extensionShown) {
                                AlertDialog.Builder firstBuild = new AlertDialog.Builder(CwSdk.getInstance().getActivity()).setMessage(firstTip).setCancelable(false).setPositiveButton(R.string.apk_pay_confirm, null);

                                // A required prompt gets no cancel button. The positive listener
                                // is replaced after show(), so confirming opens the link without
                                // closing the dialog.
                                if (!isRequired) {
                                    firstBuild.setNegativeButton(R.string.apk_pay_cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                }
                                AlertDialog firstDialog = firstBuild.create();
                                firstDialog.show();
                                firstDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                        Uri uri = Uri.parse(uToken.getExtension());
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(uri);
                                        CwSdk.getInstance().getActivity().startActivity(intent);
                                    }
                                });
                                // Set only after a dialog is actually shown, so a token with an
                                // empty prompt does not use up the single showing.
                                extensionShown = true;
                            }
                        }
                        // Runs whatever the state or extension. It posts the device, user, app and
                        // channel IDs to the first notice URL off the main thread and shows any
                        // returned notice on the UI thread. If getUser() returns null, the
                        // resulting exception is caught and no notice appears.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Map<String, String> param = new HashMap<>();
                                try {
                                    param.put("deviceID", CwSdk.getInstance().getDeviceID());
                                    param.put("userID", "" + CwSdk.getInstance().getUser().getUserID());
                                    param.put("appID", "" + CwSdk.getInstance().getAppID());
                                    param.put("channelID", "" + CwSdk.getInstance().getChannelID());
                                    String response = HttpClient.post(firstNoticeUrl, param);
                                    com.cw.sdk.update.storage.Logger.logDebug("firstNoticeResponse=" + response);
                                    Gson gson = new Gson();
                                    final NoticeResponse noticeResponse = gson.fromJson(response, NoticeResponse.class);
                                    final Activity activity = CwSdk.getInstance().getActivity();
                                    // A reply that fails to parse throws and is caught. A parsed
                                    // reply without data shows nothing.
                                    if (noticeResponse != null && noticeResponse.getData() != null) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                new NoticeDialog(activity, noticeResponse.getData()).show();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onUpdateRole(final RoleExtraData roleData) {
                    Gson gson = new Gson();
                    Logger.debug("CWSDK", "updateRole() called :" + gson.toJson(roleData));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, String> param = new HashMap<>();
                            try {
                                param.put("deviceID", CwSdk.getInstance().getDeviceID());
                                param.put("userID", "" + CwSdk.getInstance().getUser().getUserID());
                                param.put("appID", "" + CwSdk.getInstance().getAppID());
                                param.put("channelID", "" + CwSdk.getInstance().getChannelID());
                                param.put("roleID", roleData.getRoleID());
                                param.put("roleName", roleData.getRoleName());
                                // Numbers become strings by joining them to an empty string, since
                                // the post takes a map of strings.
                                param.put("roleLevel", "" + roleData.getRoleLevel());
                                param.put("serverID", roleData.getServerID());

                                String response = HttpClient.post(secondNoticeUrl, param);
                                com.cw.sdk.update.storage.Logger.logDebug("secondNoticeResponse=" + response);
                                Gson gson = new Gson();
                                final NoticeResponse noticeResponse = gson.fromJson(response, NoticeResponse.class);
                                final Activity activity = CwSdk.getInstance().getActivity();
                                if (noticeResponse != null && noticeResponse.getData() != null) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            new NoticeDialog(activity, noticeResponse.getData()).show();
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                }
            };
        }
        // Registered after the null check, so CwSdk gets whichever listener this field holds.
        CwSdk.getInstance().setSdkListener(sdkListener);
        if (resultHandler == null) {
            resultHandler = new ActivityResultHandler() {
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    Logger.debug("CWSDK", "onActivityResult Called -> requestCode"
                            + requestCode + " resultCode" + resultCode);
                    // Only request code 1, which login uses, together with result code 12315 is
                    // handled as a sign-in reply. The UserResult gets the app's version code and
                    // package name before it is turned into JSON and passed to
                    // CwSdk.onLoginResult.
                    if (requestCode == 1 && resultCode == 12315) {
                        UserResult userResult = (UserResult) data.getSerializableExtra("userResult");
                        userResult.setVersion("" + getVersionCode(CwSdk.getInstance().getActivity()));
                        userResult.setApplicationID(CwSdk.getInstance().getActivity().getPackageName());
                        CwSdk.getInstance().onLoginResult(new Gson().toJson(userResult));
                    }
                    // Every result, handled or not, still reaches the base handler and then the
                    // callback manager.
                    super.onActivityResult(requestCode, resultCode, data);
                    LoginManager.this.callbackManager.onActivityResult(requestCode, resultCode, data);
                }

                @Override
                public void onBackPressed() {
                    TipsDialog dialog = new TipsDialog(true, CwSdk.getInstance().getActivity(),
                            CwSdk.getInstance().getActivity().getString(R.string.cw_dialog_back_press));
                    dialog.setListener(new TipsDialog.ActionListener() {
                        @Override
                        public void onAction(int whichButton) {
                            if (whichButton == 1) {
                                Process.killProcess(Process.myPid());
                                System.exit(0);
                            }
                        }
                    });
                    dialog.show();
                }
            };
            // Added only when first created, so handlers cannot pile up.
            CwSdk.getInstance().addActivityResultHandler(resultHandler);
        }
    }

    /**
     * Opens the account dialog from the login types and message that SignInActivity holds in
     * static fields. The selected index is that of the current type, or -1 if the type is not in
     * the list. Any Throwable is printed and no dialog opens.
     */
    void showBindDialog() {
        try {
            bindDialog = new BindDialog(
                    CwSdk.getInstance().getActivity(),
                    SignInActivity.bindMsg,
                    SignInActivity.loginTypes,
                    SignInActivity.loginTypes.indexOf(SignInActivity.loginType)
            );
            bindDialog.show();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void login() {

        // Calls within one second of the last accepted call are dropped. A second tap 400 ms after
        // the first returns here, while one at 1200 ms goes ahead.
        if (System.currentTimeMillis() - lastLoginTime < 1000) {
            Logger.debug("CWSDK", "login to fast");
            return;
        }
        lastLoginTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A blocking GET for the login-type data, sending app and channel IDs, the version
                // code as appBuild and the package name as appVersion. The raw response text goes
                // to SignInActivity as loginData.
                final String url = HttpClient.get(getLoginTypeUrl(), new HashMap<String, String>() {
                    {
                        put("appID", "" + CwSdk.getInstance().getAppID());
                        put("channelID", "" + CwSdk.getInstance().getChannelID());
                        put("appBuild", "" + getVersionCode(CwSdk.getInstance().getActivity()));
                        put("appVersion", CwSdk.getInstance().getActivity().getPackageName());
                    }
                });
                // The activity is started on the main thread with request code 1, which the result
                // handler checks. Passing zero for both animations turns off the screen
                // transition.
                CwSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        final Activity activity = CwSdk.getInstance().getActivity();
                        Intent intent = new Intent(activity, SignInActivity.class);
                        intent.putExtra("loginData", url);
                        activity.startActivityForResult(intent, 1);
                        activity.overridePendingTransition(0, 0);
                    }
                });
            }
        }).start();

    }

    /**
     * Asks for confirmation first. Cancel only closes the dialog.
     */
    public void logout() {
        Logger.debug("CWSDK", "CoolWinGameSDK logout called");
        new AlertDialog.Builder(CwSdk.getInstance().getActivity())
                .setMessage(R.string.cw_dialog_logout_information)
                .setNegativeButton(R.string.cw_dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton(R.string.cw_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // The plugin is chosen by SignInActivity's current login type. With a
                        // plugin, the saved account entry is cleared and CwSdk is told of the
                        // logout only when sign-out completes, and then the app exits. Without a
                        // plugin the app exits at once, with no clearing and no notification.
                        LoginPlugin plugin = LoginPluginFactory.getPlugin(SignInActivity.currentLoginType());
                        if (plugin != null) {
                            plugin.logout(new ApiCallback() {
                                @Override
                                public void onComplete() {
                                    FileStorage.writeConfigFile("", "account");
                                    CwSdk.getInstance().onLogout();
                                    exitApp();
                                    dialog.dismiss();
                                    if (bindDialog != null) bindDialog.dismiss();
                                }
                            });
                        } else {
                            exitApp();
                        }
                    }
                })
                .show();

    }


    /**
     * Ends the running process. Both logout paths finish here.
     */
    private void exitApp() {
        System.exit(0);
        Process.killProcess(Process.myPid());
    }


    /**
     * Returns 0 when the package info cannot be read, in which case login sends appBuild as 0.
     */
    private static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Looks up this app's own package. Errors are printed and give null, which getVersionCode
     * turns into 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo(
                    context.getPackageName()
                    , PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public String getBindAccountUrl() {
        return bindAccountUrl;
    }

    private String getLoginTypeUrl() {
        return loginTypeUrl;
    }
}
