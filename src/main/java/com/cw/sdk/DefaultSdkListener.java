/*
 * Gives each SdkListener callback, plus three extra invite and account-switch hooks, an empty
 * body, so a subclass overrides only the events it cares about and inherits no-ops for the rest.
 */
package com.cw.sdk;

import com.cw.sdk.verify.UToken;

public class DefaultSdkListener implements SdkListener {

    @Override
    public void onLoginResult(String loginResult) {

    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onPayResult(PayResult payResult) {

    }

    @Override
    public void onAuthResult(UToken uToken) {

    }

    @Override
    public void onUpdateRole(RoleExtraData role) {

    }

    @Override
    public void onAddedToCart(PayParams payParam) {

    }

    @Override
    public void onResult(int code, String msg) {

    }

    public void onInvite() {

    }

    public void onSwitchAccount() {

    }

    public void onSwitchAccount(String json) {

    }

}
