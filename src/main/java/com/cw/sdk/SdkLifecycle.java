/*
 * Lifecycle hooks an SDK module receives: init, attach with a context, configuration changes and
 * destroy.
 */
package com.cw.sdk;

import android.content.Context;
import android.content.res.Configuration;

public interface SdkLifecycle {

    void init();

    void attach(Context context);

    void onConfigChanged(Configuration newConfig);

    void onDestroy();

}
