/*
 * Shows a dialog for binding the signed-in account to another login type, with up to four type
 * buttons, a close button and a logout button. A type button records its position in
 * `currentIndex` and runs that type's `LoginPlugin` with this dialog as the `LoginListener`. On
 * success, `onLoginSuccess` posts the bind request on a worker thread and hops back to the main
 * thread to toast and repaint the buttons. `currentIndex` is shared by the click handlers and that
 * repaint, and marks which button is disabled and drawn with the selected icon. `lifecycleHelper`
 * is started in the constructor and stopped in `dismiss`.
 */
package com.cw.sdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cw.sdk.R;
import com.cw.sdk.CwSdk;
import com.cw.sdk.LoginManager;
import com.cw.sdk.bonus.BonusViewImpl;
import com.cw.sdk.callback.LoginPlugin;
import com.cw.sdk.callback.LoginPluginFactory;
import com.cw.sdk.callback.LoginListener;
import com.cw.sdk.log.Logger;
import com.cw.sdk.prefs.ImageLoader;
import com.cw.sdk.service.ServiceManager;
import com.cw.sdk.ui.AuthResult;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.ui.UserResult;
import com.cw.sdk.util.FileStorage;
import com.cw.sdk.util.HttpClient;
import com.cw.sdk.view.loading.KProgressHUD;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDialog extends Dialog implements View.OnClickListener, LoginListener {
    private KProgressHUD progressHud;
    private final View contentView;
    /**
     * Position in `bindTypes`, not a login type value; every button whose position differs from it
     * stays enabled, so -1 enables all.
     */
    private int currentIndex;
    private final List<Integer> bindTypes;
    /**
     * Position i in `bindTypes` maps to `buttonIds[i]`, so only the first four login types get a
     * button.
     */
    private int[] buttonIds = {R.id.bindBtn_1, R.id.bindBtn_2, R.id.bindBtn_3, R.id.bindBtn_4};
    /**
     * Field initializers run after the `Dialog` super constructor, so `getContext()` already
     * returns the dialog's context here.
     */
    private BonusViewImpl lifecycleHelper
            = new BonusViewImpl(getContext());

    @SuppressLint("InflateParams")
    public BindDialog(@NonNull Context context, String message, List<Integer> loginTypes, int currentLoginType) {
        super(context, R.style.CustomDialog);
        lifecycleHelper.onStart();
        bindTypes = loginTypes;
        currentIndex = currentLoginType;
        progressHud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).setDimAmount(0.5f);
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.view_bind, null);
        contentView.findViewById(R.id.btn_close).setOnClickListener(this);
        TextView tv = contentView.findViewById(R.id.bindMsg);
        tv.setText(message);
        contentView.findViewById(R.id.logoutBtn).setOnClickListener(this);

        // Each of the first four entries makes its button visible and clickable; later entries are
        // ignored by the default branch.
        for (int i = 0; i < loginTypes.size(); i++) {
            switch (i) {
                case 0:
                    bindButton(contentView.findViewById(R.id.bindBtn_1), loginTypes.get(i));
                    break;
                case 1:
                    bindButton(contentView.findViewById(R.id.bindBtn_2), loginTypes.get(i));
                    break;
                case 2:
                    bindButton(contentView.findViewById(R.id.bindBtn_3), loginTypes.get(i));
                    break;
                case 3:
                    bindButton(contentView.findViewById(R.id.bindBtn_4), loginTypes.get(i));
                    break;
                default:
            }
        }

        setContentView(contentView);
        // For a list of two types, buttons 3 and 4 are still enabled or disabled here but get no
        // icon, because the size check skips them.
        for (int i = 0; i < buttonIds.length; i++) {
            ImageView view = contentView.findViewById(buttonIds[i]);
            boolean enabled = currentLoginType != i;
            view.setEnabled(enabled);
            if (loginTypes.size() > i) {
                LoginPlugin plugin = LoginPluginFactory.getPlugin(loginTypes.get(i));
                if (plugin != null) {
                    int iconId = enabled ? plugin.getIcon() : plugin.getSelectedIcon();
                    ImageLoader.load(getContext(), view, iconId);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            dismiss();
        } else if (id == R.id.logoutBtn) {
            Logger.debug("CWSDK", "logout click currentIndex:" + currentIndex);
            // Both branches log out the same way whether or not a position is selected.
            if (currentIndex == -1) {
                ServiceManager.getInstance().logout();
            } else {
                ServiceManager.getInstance().logout();
            }
        }
    }

    /**
     * Needs `currentIndex` to be a valid position in `bindTypes`; the plugin reports back through
     * `onLoginSuccess` or `onUserInfo` on this dialog.
     */
    private void bindCurrent() {
        LoginPlugin plugin = LoginPluginFactory.getPlugin(bindTypes.get(currentIndex));
        if (plugin != null) {
            plugin.execute(this, CwSdk.getInstance().getActivity(),
                    LoginManager.getInstance().callbackManager);
        }
    }

    private void bindButton(View button, final int loginType) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // `indexOf` returns the first match, so if a type appears twice both buttons
                // select the earlier position.
                currentIndex = bindTypes.indexOf(loginType);
                bindCurrent();
            }
        });
    }

    @Override
    public void show() {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // Sizes come from the default display and the current orientation. For example, a
            // portrait 1080x1920 screen gives 972x1440, and a landscape 1920x1080 screen gives
            // 1344x810.
            window.setGravity(Gravity.CENTER);
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                Point point = new Point();
                display.getSize(point);
                int height = point.y;
                int width = point.x;
                int orientation = getContext().getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                    lp.width = (int) (width * 0.9);
                    lp.height = (int) (height * 0.75);
                } else {//横屏
                    lp.width = (int) (width * 0.7);
                    lp.height = (int) (height * 0.75);
                }
            }
            // Attributes must be applied before `super.show()` so the window opens at the computed
            // size.
            window.setAttributes(lp);
        }
        super.show();
    }

    @Override
    public void onLoginSuccess(final UserResult userResult) {
        Logger.debug("CWSDK", "success:" + userResult.getLoginType());
        // The HTTP post runs off the main thread; every UI change below is posted back through
        // `runOnMainThread`.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    Map<String, String> params = new HashMap<>();
                    params.put("appID", CwSdk.getInstance().getAppID() + "");
                    params.put("channelID", CwSdk.getInstance().getChannelID() + "");
                    params.put("originalUserToken", CwSdk.getInstance().getUser().getToken());
                    params.put("originalUserID", CwSdk.getInstance().getUser().getUserID() + "");
                    params.put("targetUserType", userResult.getLoginType() + "");
                    params.put("targetOpenID", userResult.getOpenID());
                    params.put("targetOpenName", userResult.getOpenName());
                    params.put("targetAccessToken", userResult.getAccess_token());
                    String response = HttpClient.post(LoginManager.getInstance().getBindAccountUrl(), params);
                    // A null response becomes an empty string, which `JSONObject` rejects with a
                    // `JSONException`, landing in the catch branch.
                    JSONObject object = new JSONObject(response == null ? "" : response);
                    int state = object.optInt("state");
                    // State 1 means the bind succeeded, 15 means the target account is already
                    // bound elsewhere, and any other value gets the contact-support toast.
                    if (state == 1) {
                        Logger.debug("CWSDK", "save account");
                        Gson gson = new Gson();
                        String json = gson.toJson(userResult);
                        // The result is stored under "account" and under a file named by its login
                        // type. The file of the previous `SignInActivity.loginType` is emptied
                        // before that static is switched to the new type.
                        FileStorage.writeConfigFile(json, "account");
                        FileStorage.writeConfigFile(new Gson().toJson(userResult), String.valueOf
                                (userResult.getLoginType()));
                        FileStorage.writeConfigFile("", String.valueOf(SignInActivity.loginType));
                        SignInActivity.loginType = userResult.getLoginType();
                        CwSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("CWSDK", "bind success,refresh btn");
                                Toast.makeText(getContext(), R.string.cw_toast_bind_success, Toast.LENGTH_SHORT).show();
                                // Repaints with the `currentIndex` set by the clicked button, so
                                // the newly bound type now shows as selected; the bound keeps the
                                // loop within both the list and the four buttons.
                                for (int i = 0; i < bindTypes.size() && i < buttonIds.length; i++) {
                                    ImageView imageView = contentView.findViewById(buttonIds[i]);
                                    boolean enabled = currentIndex != i;
                                    imageView.setEnabled(enabled);
                                    LoginPlugin plugin = LoginPluginFactory.getPlugin(bindTypes.get(i));
                                    if (plugin != null) {
                                        int iconId = enabled ? plugin.getIcon() : plugin.getSelectedIcon();
                                        ImageLoader.load(getContext(), imageView, iconId);
                                    }
                                }
                            }
                        });
                    } else if (state == 15) {
                        CwSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                // `getPlugin` is dereferenced directly here, unlike the null
                                // checks elsewhere in this class.
                                String name = LoginPluginFactory.getPlugin(userResult.getLoginType()).getName();
                                Toast.makeText(getContext(), getContext().getString(R.string.cw_toast_bind_failed_exist, name), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else {
                        CwSdk.getInstance().runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), R.string.cw_toast_bind_failed_contact_cs, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CwSdk.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // Runs after every state branch and after a `JSONException`, so the progress
                // indicator is dismissed once the request is done.
                CwSdk.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("CWSDK", "dismiss called");
                        progressHud.dismiss();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onUserInfo(AuthResult result) {
        Logger.debug("CWSDK", "bind failed");
        CwSdk.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), R.string.cw_toast_bind_failed_try_again, Toast.LENGTH_SHORT).show();
                progressHud.dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Pairs with the `onStart` call made in the constructor.
        lifecycleHelper.onStop();
    }
}
