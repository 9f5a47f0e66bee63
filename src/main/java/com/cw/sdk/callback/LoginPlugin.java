/*
 * Contract for one login provider: display icons and name, a login reporting to LoginListener, and
 * logout.
 */
package com.cw.sdk.callback;

import android.app.Activity;

public interface LoginPlugin {

    int getIcon();
    String getName();
    int getSelectedIcon();
    int getPressedIcon();
    void execute(LoginListener listener, Activity activity, Object... parameters);
    void logout(ApiCallback listener);
}
