/*
 * Creates a UnityPlayer bound to this activity, makes it the whole content view, and gives it
 * focus. onDestroy quits the player before the activity's own teardown.
 */
package com.renmenex.yy.yj;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/** The activity that hosts the Unity player (UnityPlayerActivity's base). */
public class UnityPlayerNativeActivity extends Activity {

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override
    protected void onDestroy() {
        mUnityPlayer.quit();
        super.onDestroy();
    }
}
