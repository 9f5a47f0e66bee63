/*
 * Runs a Facebook sign-in as a login plugin. execute picks a CallbackManager, registers this
 * object with LoginManager and opens the Facebook login screen with the public_profile permission.
 * The manager then reports to onSuccess, onCancel or onError. On success the LoginResult is kept
 * and a Graph "me" request is sent, and its reply arrives in onCompleted, which builds a
 * UserResult. execute must run first, because every later callback uses the listener and manager
 * it sets.
 */
package com.cw.sdk.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cw.sdk.R;
import com.cw.sdk.callback.LoginPlugin;
import com.cw.sdk.callback.ApiCallback;
import com.cw.sdk.callback.LoginListener;
import com.cw.sdk.callback.ActivityResultListener;
import com.cw.sdk.ui.AuthResult;
import com.cw.sdk.ui.SignInActivity;
import com.cw.sdk.ui.UserResult;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Collections;

import org.json.JSONObject;

/**
 * Facebook login
 */
public class FacebookLogin implements ActivityResultListener, LoginPlugin, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {

    /**
     * Set by execute and used by every callback to report the outcome; it stays null until execute
     * has run.
     */
    private LoginListener listener;
    /**
     * Either created in execute or supplied by the caller as the first extra parameter;
     * onActivityResult forwards results to it.
     */
    private CallbackManager callbackManager;
    /**
     * Kept from onSuccess so that onCompleted, which runs later, can pass on the access token.
     */
    private LoginResult loginResult;

    @Override
    public int getIcon() {
        return R.drawable.facebook;
    }

    @Override
    public int getPressedIcon() {
        return R.drawable.facebook_l;
    }

    @Override
    public int getSelectedIcon() {
        return R.drawable.fb_select;
    }

    @Override
    public void execute(LoginListener listener, Activity activity, Object... param) {
        Log.d("CWSDK", "facebook login called");
        this.listener = listener;
        // A SignInActivity forwards activity results here, so a fresh manager suffices. Any other
        // activity must supply its own CallbackManager as the first extra parameter. Without one
        // the method returns before login starts, and the listener is never called.
        if (activity instanceof SignInActivity) {
            ((SignInActivity) activity).addActivityResultListener(this);
            callbackManager = CallbackManager.Factory.create();
        } else {
            if (param.length != 0 && param[0] instanceof CallbackManager) {
                callbackManager = (CallbackManager) param[0];
            } else {
                Log.e("CWSDK", "activity is not SignInActivity, need FacebookCallbackManager");
                return;
            }
        }

        // 注册回调给FBSDK
        LoginManager.getInstance().registerCallback(callbackManager, this);
        // 拉起FB登录页
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    /**
     * Any exception from logOut is caught and printed, so callback.onComplete runs either way.
     */
    @Override
    public void logout(ApiCallback callback) {
        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onComplete();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("CWSDK", loginResult.getAccessToken().getToken());
        this.loginResult = loginResult;
        // The fields parameter limits the Graph reply to token_for_business, id and name.
        // executeAsync returns at once, and the reply comes later through onCompleted.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business,id,name");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        Log.d("CWSDK", "Facebook onCancel");
        // The 3 passed with every result from this class, here and in UserResult, is the same
        // value throughout.
        listener.onUserInfo(new AuthResult(AuthResult.userCancel, "user canceled !", 3));
    }

    @Override
    public void onError(FacebookException e) {
        Log.d("CWSDK", "Facebook onError:" + e.toString());
        listener.onUserInfo(new AuthResult(AuthResult.exception, e.getMessage(), 3));
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        if (object != null) {
            final String TAG = "CWSDK";
            Log.d(TAG, "Facebook login success object -> " + object.toString());
            Log.d(TAG, "Facebook login success response -> " + response.getRawResponse());
            Log.d(TAG, "Facebook login success json -> " + response.getJSONObject());
            Log.d(TAG, "Facebook login success arr -> " + response.getJSONArray());

            // The name is passed twice, followed by token_for_business and the access token kept
            // by onSuccess. optString yields an empty string for any field missing from the reply.
            listener.onLoginSuccess(new UserResult(3, object.optString("name"), object.optString("name"),
                    object.optString("token_for_business"), loginResult.getAccessToken().getToken()));
        } else {
            // A null object means the Graph request gave no user data, and the listener gets an
            // authError result instead of a login.
            Log.d("CWSDK", "Facebook object=null");
            // 登录失败
            listener.onUserInfo(new AuthResult(AuthResult.authError, "request data failed!", 3));

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CWSDK", "Facebook onActivityResult");
        // This relies on execute having set callbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getName() {
        return "FaceBook";
    }
}
