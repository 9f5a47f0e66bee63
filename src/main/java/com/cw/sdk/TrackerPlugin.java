/*
 * Receives game progress events from GameTracker: a role level-up and the end of the tutorial.
 */
package com.cw.sdk;

public interface TrackerPlugin {
    void onLevelUp(int level);
    void onTutorialComplete();
}
