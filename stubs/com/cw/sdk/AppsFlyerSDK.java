// Stand-in for the AppsFlyer event-tracking service that GameEventTracker reports to (an outside
// analytics service, not had here): it records and logs the events it is given.
package com.cw.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AppsFlyerSDK {

    private static final AppsFlyerSDK instance = new AppsFlyerSDK();
    /** The events tracked so far, e.g. "role_level:3", "tutorial_complete". */
    public final List<String> events = new ArrayList<>();
    private boolean started;

    public static AppsFlyerSDK getInstance() {
        return instance;
    }

    public void init() {
        started = true;
    }

    public void trackRoleLevel(int level) {
        track("role_level:" + level);
    }

    public void trackTutorialComplete() {
        track("tutorial_complete");
    }

    private void track(String event) {
        if (!started) {
            return;
        }
        events.add(event);
        Log.i("AppsFlyerSDK", "event " + event);
    }
}
