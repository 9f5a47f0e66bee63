/*
 * Callback that gets a UserResult on login success and an AuthResult through onUserInfo.
 */
package com.cw.sdk.callback;

import com.cw.sdk.ui.AuthResult;
import com.cw.sdk.ui.UserResult;

public interface LoginListener {

    void onLoginSuccess(UserResult result);
    void onUserInfo(AuthResult info);
}
