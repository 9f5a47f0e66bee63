/*
 * Routes menu actions to LoginManager. init loads its config and login and logout delegate to it,
 * while the account center opens the bind dialog.
 */
package com.cw.sdk;

import android.app.Activity;

public class SdkActionHandler extends SdkActionBase {

    private String[] actionNames = {"login", "logout", "showAccountCenter", "showShareUI"};

    public SdkActionHandler() {
    }

    public SdkActionHandler(Activity context) {
    }

    @Override
    public void init() {
        LoginManager.getInstance().init(CwSdk.getInstance().getSdkConfig());
    }

    @Override
    public boolean showAccountCenter() {
        // Returns true even when no dialog opens, because showBindDialog catches its own errors.
        LoginManager.getInstance().showBindDialog();
        return true;
    }


    @Override
    public void login() {
        LoginManager.getInstance().login();
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logout();
    }

}
