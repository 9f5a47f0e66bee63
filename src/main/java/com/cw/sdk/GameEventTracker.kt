package com.cw.sdk

import android.util.Log

class GameEventTracker : ResultCallback {
    companion object {

    }

    private val tag = GameEventTracker::class.java.name
    private val noArgs = arrayOf<String>()

    init {
        initTracker()
    }

    fun initTracker() {
        AppsFlyerSDK.getInstance().init()
    }

    override fun onStatus(status: Int) {
        logMessage("创建角色或升级")
        AppsFlyerSDK.getInstance().trackRoleLevel(status)
    }

    override fun onDone() {
        logMessage("完成新手引导")
        AppsFlyerSDK.getInstance().trackTutorialComplete()
    }

    fun logMessage(msg: String) {
        Log.e(tag, msg)
    }
}
