/*
 * Forwards level-ups and tutorial completion from the game to a TrackerPlugin, which init sets to
 * a GameEventTracker. Calls made before init are dropped, and an error is logged instead.
 */
package com.cw.sdk.plugin;

import android.util.Log;

import com.cw.sdk.GameEventTracker;
import com.cw.sdk.TrackerPlugin;

/** The game's event tracking: role levels and the tutorial's end go to the tracker (GameEventTracker). */
public class GameTracker {

    private static GameTracker instance = null;
    /**
     * Null until init; checkPlugin guards every use of it.
     */
    private TrackerPlugin plugin;

    private GameTracker() {
    }

    public static GameTracker getInstance() {
        if (instance == null) {
            instance = new GameTracker();
        }
        return instance;
    }

    public void init() {
        plugin = new GameEventTracker();
    }

    public void levelUp(int level) {
        if (checkPlugin()) {
            plugin.onLevelUp(level);
        }
    }

    public void completeTutorial() {
        if (checkPlugin()) {
            plugin.onTutorialComplete();
        }
    }

    private boolean checkPlugin() {
        if (plugin == null) {
            Log.e("CWSDK", "The tracker plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }
}
