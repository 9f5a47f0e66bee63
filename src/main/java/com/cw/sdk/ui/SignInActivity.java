/*
 * Runs the sign-in screen. onCreate parses the login configuration JSON from the "loginData" extra
 * into static fields. It may show an agreement dialog, then either signs in at once from the saved
 * "account" file or shows up to four provider buttons plus guest and service buttons. A provider
 * button hands control to a plugin handler, which reports back through onLoginSuccess or
 * onUserInfo. Successful logins are saved to files keyed "account" and by login type, and the
 * activity finishes with result code 12315 and the UserResult under "userResult". Failures offer
 * the saved account for that type, then the last account, then guest login.
 */
package com.cw.sdk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import com.cw.sdk.R;
import com.cw.sdk.CwSdk;
import com.cw.sdk.callback.LoginPlugin;
import com.cw.sdk.callback.LoginPluginFactory;
import com.cw.sdk.callback.LoginListener;
import com.cw.sdk.callback.ActivityResultListener;
import com.cw.sdk.log.Logger;
import com.cw.sdk.service.CustomerService;
import com.cw.sdk.util.FileStorage;
import com.cw.sdk.prefs.AppUtils;
import com.cw.sdk.prefs.SharedPrefsUtil;
import com.cw.sdk.view.TipsDialog;
import com.cw.sdk.view.agreement.AgreementDialog;
import com.cw.sdk.view.loading.KProgressHUD;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends Activity implements OnClickListener, LoginListener {
    /**
     * Spinner shown while a plugin login runs; it is dismissed on success, in onUserInfo, in
     * showLoginButtons, in onStop and by the 5-second timer.
     */
    private KProgressHUD progressHud;

    /**
     * Providers that receive every onActivityResult; addActivityResultListener fills it and skips
     * null and duplicate entries.
     */
    private List<ActivityResultListener> activityResultListeners = new ArrayList<>();

    private View guestButton;

    private View serviceButton;

    /**
     * The agreement names and URLs are public static, overwritten on every parseLoginConfig; the
     * first two pairs are passed to the AgreementDialog.
     */
    public static String agreementName1;

    public static String agreementUrl1;

    public static String agreementName2;

    public static String agreementUrl2;

    public static String agreementName3;

    public static String agreementUrl3;

    /**
     * Only the value "1" enables the agreement check. optString turns a missing key into "" rather
     * than null, so the equals call in onCreate still works.
     */
    private String agreementShowAble;

    /**
     * Compared with the "agreementVersion" value stored in SharedPrefs; it falls back to 0 when
     * the config value is missing or not a number.
     */
    public static int agreementVersion = 0;

    /**
     * Message for the last fallback dialog in showLoginFailed, the one that offers guest login.
     */
    public static String errorMsg;

    public static String bindMsg;

    /**
     * Ordered login types from the "type" field; position i is bound to loginBtn_1 through
     * loginBtn_4.
     */
    public static List<Integer> loginTypes = new ArrayList<>();

    /**
     * Static record of the most recently chosen login type, where 9 means guest in this class;
     * other code reads it through currentLoginType.
     */
    public static int loginType = 0;

    private Gson gson = new Gson();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_cw_login);

        String loginData = getIntent().getStringExtra("loginData");

        Logger.info("CWSDK", "loginData:" + loginData);

        guestButton = findViewById(R.id.loginBtn_guest);

        serviceButton = findViewById(R.id.serviceBtn);

        guestButton.setOnClickListener(this);

        serviceButton.setOnClickListener(this);

        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Hide the loading indicator if it is still showing after 5 seconds
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressHud.isShowing())
                    progressHud.dismiss();
            }
        }, 5000);

        try {
            // If parsing throws, for example because "data" is missing or a type is not numeric,
            // the catch below skips every remaining step, so no buttons appear.
            loginTypes = parseLoginConfig(loginData);

            Integer localAgreementVersion = (Integer) SharedPrefsUtil.get(this, "agreementVersion", 0);

            Logger.info("CWSDK", "localAgreementVersion:" + localAgreementVersion);

            Logger.info("CWSDK", "agreementVersion:" + agreementVersion);

            if (agreementShowAble.equals("1")) {

                // The dialog appears when no version was stored or the configured one is higher.
                // For example, stored 2 and config 3 shows it; stored 3 does not.
                if (localAgreementVersion == null || localAgreementVersion < agreementVersion) {
                    AgreementDialog agreementDialog = new AgreementDialog(this, agreementName1, agreementName2, agreementUrl1, agreementUrl2);

                    agreementDialog.setListener(new AgreementDialog.ActionListener() {
                        @Override
                        public void onAction(int eventId) {
                            // Any action stores the current version, so the dialog stays hidden on
                            // later launches. It then tries the saved account.
                            SharedPrefsUtil.put(SignInActivity.this, "agreementVersion", agreementVersion);

                            if (tryLoginWithSavedAccount()) {
                                showLoginButtons();
                            }
                        }
                    });

                    agreementDialog.show();

                    // Buttons are revealed behind the dialog at once, without waiting for its
                    // action; a single login type, which starts by itself, waits for the action.
                    if (loginTypes.size() != 1) {
                        showLoginButtons();
                    }
                } else {
                    if (tryLoginWithSavedAccount()) {
                        showLoginButtons();
                    }
                }
            } else {
                if (tryLoginWithSavedAccount()) {
                    showLoginButtons();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Logger.info("CWSDK", "KeyHash:" + AppUtils.getKeyHash(this));
    }

    // Returns true when no saved account exists and the login buttons should be shown
    private boolean tryLoginWithSavedAccount() {
        // The "account" file holds the JSON of the most recent successful login, written by
        // onLoginSuccess.
        String localUserResult = FileStorage.readConfigFile("account");

        if (!TextUtils.isEmpty(localUserResult)) {
            // Signing in with the saved account goes through onLoginSuccess, so a saved guest
            // account brings up the guest notice again.
            onLoginSuccess(gson.fromJson(localUserResult, UserResult.class));

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();

        if (viewId == R.id.loginBtn_guest) {
            // File "9" holds the last guest account, because onLoginSuccess saves each login under
            // its type number.
            final String lastAccount = FileStorage.readConfigFile("9");

            if (!TextUtils.isEmpty(lastAccount)) {
                TipsDialog dialog = new TipsDialog(this, getString(R.string.cw_dialog_guest_user_last_account), false, true);

                dialog.setListener(new TipsDialog.ActionListener() {
                    @Override
                    public void onAction(int eventId) {
                        // Event 1 resumes the previous guest account. It becomes the current
                        // account and the activity finishes directly, without going through
                        // onLoginSuccess or its guest notice.
                        if (eventId == 1) {
                            loginType = 9;

                            FileStorage.writeConfigFile(lastAccount, "account");

                            Intent intent = new Intent();

                            intent.putExtra("userResult", gson.fromJson(lastAccount, UserResult.class));

                            setResult(12315, intent);
                            finish();
                        } else {
                            // Declining asks the user to confirm that the previous guest data will
                            // be lost before a new guest id is made.
                            TipsDialog confirmDialog = new TipsDialog(SignInActivity.this, getString(R.string.cw_dialog_guest_lost_account_information), false, true);

                            confirmDialog.setListener(new TipsDialog.ActionListener() {
                                @Override
                                public void onAction(int eventId) {
                                    if (eventId == 1) {
                                        String lastDeviceId = FileStorage.readConfigFile("device");

                                        String deviceId = "";

                                        // A new guest id keeps the 32-character base and bumps the numeric suffix
                                        if (!TextUtils.isEmpty(lastDeviceId)) {
                                            if (lastDeviceId.length() > 32) {
                                                // Example: if the part after the 32-character base
                                                // is "4", the new id is base + "5". An id of 32
                                                // characters or fewer gets "1" appended. The suffix
                                                // must parse as an int, or parseInt throws.
                                                int suffix = Integer.parseInt(lastDeviceId.substring(32));

                                                suffix++;

                                                deviceId = lastDeviceId.substring(0, 32) + suffix;
                                            } else {
                                                deviceId = lastDeviceId + "1";
                                            }
                                        } else {
                                            // With no stored id, the SDK device id is used
                                            // unchanged.
                                            deviceId = CwSdk.getInstance().getDeviceID();
                                        }

                                        FileStorage.writeConfigFile(deviceId, "device");

                                        // loginAsGuest reads the new id back from the "device"
                                        // file it was just written to.
                                        loginAsGuest();
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            confirmDialog.show();
                        }
                    }
                });

                dialog.show();
            } else {
                loginAsGuest();
            }
        } else if (viewId == R.id.serviceBtn) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomerService.getInstance().openService();
                }
            });
        }
    }

    private void showLoginButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Holds the last button bound; with a single type this is loginBtn_1.
                View loginButton = null;

                for (int i = 0; i < loginTypes.size(); i++) {
                    switch (i) {
                        case 0:
                            loginButton = findViewById(R.id.loginBtn_1);

                            bindLoginButton(loginButton, loginTypes.get(i));

                            break;
                        case 1:
                            loginButton = findViewById(R.id.loginBtn_2);

                            bindLoginButton(loginButton, loginTypes.get(i));

                            break;
                        case 2:
                            loginButton = findViewById(R.id.loginBtn_3);

                            bindLoginButton(loginButton, loginTypes.get(i));

                            break;
                        case 3:
                            loginButton = findViewById(R.id.loginBtn_4);

                            bindLoginButton(loginButton, loginTypes.get(i));

                            break;
                        // Types after the fourth get no button.
                        default:
                            break;
                    }
                }

                progressHud.dismiss();

                // With a single login type, start that login right away
                if (loginTypes.size() == 1 && loginButton != null) {
                    // Runs the plugin listener set by bindLoginButton, starting that provider's
                    // login without user input.
                    loginButton.callOnClick();
                } else {
                    // Guest and service buttons stay hidden in the single-type case.
                    guestButton.setVisibility(View.VISIBLE);

                    serviceButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void bindLoginButton(View loginButton, int loginType) {
        loginButton.setVisibility(View.VISIBLE);

        // The plugin is looked up by login type. When none is found the button is still made
        // visible, but no background or click action is set here.
        final LoginPlugin plugin = LoginPluginFactory.getPlugin(loginType);

        if (plugin != null) {
            loginButton.setBackground(AppUtils.loadBackground(this, plugin.getIcon(), plugin.getPressedIcon()));

            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    progressHud.show();

                    // This activity is both the Activity and the LoginListener, so the plugin's
                    // outcome returns through onLoginSuccess or onUserInfo.
                    plugin.execute(SignInActivity.this, SignInActivity.this);
                }
            });
        }
    }

    /**
     * Expects JSON of the form {"data":{...}}. It fills the static agreement and message fields
     * and returns the login types; missing string keys become "" through optString.
     */
    private List<Integer> parseLoginConfig(String loginData) throws JSONException {
        List<Integer> types = new ArrayList<Integer>();

        JSONObject root = new JSONObject(loginData);

        JSONObject data = root.optJSONObject("data");

        errorMsg = data.optString("errorMsg");

        bindMsg = data.optString("bind_msg");

        agreementName1 = data.optString("agreementName1");

        agreementName2 = data.optString("agreementName2");

        agreementName3 = data.optString("agreementName3");

        agreementUrl1 = data.optString("agreementUrl1");

        agreementUrl2 = data.optString("agreementUrl2");

        agreementUrl3 = data.optString("agreementUrl3");

        agreementShowAble = data.optString("agreementShowAble");

        try {
            agreementVersion = Integer.parseInt(data.optString("agreementVersion"));
        } catch (Exception e) {
            agreementVersion = 0;
        }

        // Login types come as an '&'-separated list of numbers
        String[] loginTypeConfig = data.optString("type").split("&");

        for (String loginType : loginTypeConfig) {
            if (!loginType.isEmpty()) {
                types.add(Integer.parseInt(loginType));
            }
        }

        return types;
    }

    @Override
    public void onBackPressed() {
        TipsDialog dialog = new TipsDialog(true, this, getString(R.string.cw_dialog_back_press));

        dialog.setListener(new TipsDialog.ActionListener() {
            @Override
            public void onAction(int eventId) {
                if (eventId == 1) {
                    // Confirming with event 1 kills the whole app process rather than just this
                    // activity; any other action leaves the screen open.
                    Process.killProcess(Process.myPid());

                    System.exit(0);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void onLoginSuccess(final UserResult result) {
        progressHud.dismiss();

        // The result is saved twice: under "account" for automatic sign-in next launch, and under
        // its login type so a later failure of that type can offer it.
        FileStorage.writeConfigFile(new Gson().toJson(result), "account");

        FileStorage.writeConfigFile(new Gson().toJson(result), String.valueOf(result.getLoginType()));

        loginType = result.getLoginType();

        // Guest logins first show a notice. Event 1 continues; anything else shows the buttons
        // again and keeps the saved files.
        if (result.getLoginType() == 9) {
            TipsDialog dialog = new TipsDialog(this, getString(R.string.guest_notice_msg), false, true);

            dialog.setListener(new TipsDialog.ActionListener() {
                @Override
                public void onAction(int eventId) {
                    if (eventId == 1) {
                        finishWithResult(result);
                    } else {
                        showLoginButtons();
                    }
                }
            });

            dialog.show();
        } else
            finishWithResult(result);
    }

    /**
     * Hands the result to the launching activity under "userResult" with result code 12315, then
     * closes this screen.
     */
    private void finishWithResult(UserResult result) {
        Intent intent = new Intent();

        intent.putExtra("userResult", result);

        setResult(12315, intent);

        finish();
    }

    @Override
    public void onUserInfo(AuthResult authResult) {
        progressHud.dismiss();

        Logger.info("CWSDK", new Gson().toJson(authResult));

        // A user cancel only hides the spinner; other failures start the fallback chain, using the
        // result code as the login type key.
        if (!authResult.getType().equals(AuthResult.userCancel))
            showLoginFailed(authResult.getCode());
    }

    /**
     * Fallback order: saved account for this type, then the most recent account of any type, then
     * errorMsg with an offer of guest login. Declining at any step shows the buttons again.
     */
    private void showLoginFailed(int loginType) {
        final String savedAccount = FileStorage.readConfigFile(String.valueOf(loginType));

        if (!TextUtils.isEmpty(savedAccount)) {
            TipsDialog dialog = new TipsDialog(this, getString(R.string.cw_dialog_login_failed_use_last), false, true);

            dialog.setListener(new TipsDialog.ActionListener() {
                @Override
                public void onAction(int eventId) {
                    if (eventId == 1) {
                        finishWithResult(gson.fromJson(savedAccount, UserResult.class));
                    } else {
                        showLoginButtons();
                    }
                }
            });

            dialog.show();
        } else {
            final String lastAccount = FileStorage.readConfigFile("account");

            if (!TextUtils.isEmpty(lastAccount)) {
                TipsDialog dialog = new TipsDialog(this, getString(R.string.cw_dialog_login_failed_use_last), false, true);

                dialog.setListener(new TipsDialog.ActionListener() {
                    @Override
                    public void onAction(int eventId) {
                        if (eventId == 1) {
                            finishWithResult(gson.fromJson(lastAccount, UserResult.class));
                        } else {
                            showLoginButtons();
                        }
                    }
                });

                dialog.show();
            } else {
                TipsDialog dialog = new TipsDialog(this, errorMsg, false, true);

                dialog.setListener(new TipsDialog.ActionListener() {
                    @Override
                    public void onAction(int eventId) {
                        if (eventId == 1) {
                            loginAsGuest();
                        } else {
                            showLoginButtons();
                        }
                    }
                });

                dialog.show();
            }
        }
    }

    /**
     * Guest login needs no plugin. The stored device id, created from the SDK device id on first
     * use, serves as name, nick and openID.
     */
    private void loginAsGuest() {
        loginType = 9;

        String deviceId = FileStorage.readConfigFile("device");

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CwSdk.getInstance().getDeviceID();

            FileStorage.writeConfigFile(deviceId, "device");
        }

        onLoginSuccess(new UserResult(9, deviceId, deviceId, deviceId));
    }

    /**
     * Static, so other classes can read the last chosen type without an activity instance; the
     * value lasts for the life of the process.
     */
    public static int currentLoginType() {
        return loginType;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        if (listener != null && !activityResultListeners.contains(listener)) {
            activityResultListeners.add(listener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards every result to each registered provider in registration order.
        for (ActivityResultListener listener : activityResultListeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Passing 0, 0 removes the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Hides the spinner when the screen goes to the background, so it is not still showing on
        // return.
        if (progressHud.isShowing())
            progressHud.dismiss();
    }
}
