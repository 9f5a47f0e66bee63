package com.cw.sdk.callback;

import android.app.Activity;

public interface LoginPlugin {

    int getPluginId();
    String getName();
    int getPriority();
    int getVersion();
    void execute(LoginListener listener, Activity activity, Object... parameters);
    void setListener(ApiCallback listener);
}
