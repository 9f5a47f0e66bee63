package com.cw.sdk.login.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cw.sdk.AppResources;
import com.cw.sdk.login.ActivityResultHandler;
import com.cw.sdk.login.ApiCallback;
import com.cw.sdk.login.LoginListener;
import com.cw.sdk.login.LoginProvider;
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
public class FacebookLogin implements LoginProvider, ActivityResultHandler, FacebookCallback<LoginResult>, GraphRequest.GraphJSONObjectCallback {

    private LoginListener listener;
    private CallbackManager callbackManager;
    private LoginResult loginResult;

    @Override
    public int getLoginType() {
        return AppResources.LoginType.facebook;
    }

    @Override
    public int getLoginTypeLabel() {
        return AppResources.LoginType.facebook_l;
    }

    @Override
    public int getSelectType() {
        return AppResources.LoginType.fb_select;
    }

    @Override
    public void login(LoginListener listener, Activity activity, Object... param) {
        Log.d("CWSDK", "facebook login called");
        this.listener = listener;
        if (activity instanceof SignInActivity) {
            ((SignInActivity) activity).addActivityResultListener(this);
            callbackManager = CallbackManager.Factory.a();
        } else {
            if (param.length != 0 && param[0] instanceof CallbackManager) {
                callbackManager = (CallbackManager) param[0];
            } else {
                Log.e("CWSDK", "activity is not SignInActivity, need FacebookCallbackManager");
                return;
            }
        }

        // 注册回调给FBSDK
        LoginManager.c().registerCallback(callbackManager, this);
        // 拉起FB登录页
        LoginManager.c().a(activity, Collections.singletonList("public_profile"));
    }

    @Override
    public void logout(ApiCallback callback) {
        try {
            LoginManager.c().d();
        } catch (Exception e) {
            e.printStackTrace();
        }
        callback.onComplete();
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        Log.d("CWSDK", loginResult.a().d());
        this.loginResult = loginResult;
        GraphRequest request = GraphRequest.newMeRequest(loginResult.a(), this);
        Bundle parameters = new Bundle();
        parameters.putString("fields", "token_for_business,id,name");
        request.setParameters(parameters);
        request.j();
    }

    @Override
    public void onCancel() {
        Log.d("CWSDK", "Facebook onCancel");
        listener.onResult(new AuthResult(AuthResult.userCancel, "user canceled !", 3));
    }

    @Override
    public void onError(FacebookException e) {
        Log.d("CWSDK", "Facebook onError:" + e.toString());
        listener.onResult(new AuthResult(AuthResult.exception, e.getMessage(), 3));
    }

    @Override
    public void onCompleted(JSONObject object, GraphResponse response) {
        if (object != null) {
            final String TAG = "CWSDK";
            Log.d(TAG, "Facebook login success object -> " + object.toString());
            Log.d(TAG, "Facebook login success response -> " + response.d());
            Log.d(TAG, "Facebook login success json -> " + response.b());
            Log.d(TAG, "Facebook login success arr -> " + response.c());

            listener.onResult(new UserResult(3, object.optString("name"), object.optString("name"),
                    object.optString("token_for_business"), loginResult.a().d()));
        } else {
            Log.d("CWSDK", "Facebook object=null");
            // 登录失败
            listener.onResult(new AuthResult(AuthResult.authError, "request data failed!", 3));

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("CWSDK", "Facebook onActivityResult");
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getProviderName() {
        return "FaceBook";
    }
}
