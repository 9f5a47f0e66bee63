/*
 * Forwards game milestones (level changes and tutorial completion) to the shared AppsFlyerSDK
 * instance, logging each one under the class name.
 */
package com.cw.sdk

import android.util.Log

class GameEventTracker : TrackerPlugin {
    companion object {

    }

    private val tag = GameEventTracker::class.java.name
    private val noArgs = arrayOf<String>()

    /**
     * Runs before any event method can be called, so the SDK is set up as soon as the tracker is
     * constructed.
     */
    init {
        initTracker()
    }

    fun initTracker() {
        AppsFlyerSDK.getInstance().init()
    }

    override fun onLevelUp(level: Int) {
        logMessage("创建角色或升级")
        AppsFlyerSDK.getInstance().trackRoleLevel(level)
    }

    override fun onTutorialComplete() {
        logMessage("完成新手引导")
        AppsFlyerSDK.getInstance().trackTutorialComplete()
    }

    fun logMessage(msg: String) {
        Log.e(tag, msg)
    }
}
