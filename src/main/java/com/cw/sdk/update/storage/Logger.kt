/*
 * Wraps android.util.Log behind a single switch that silences all output.
 */
package com.cw.sdk.update.storage

import android.util.Log

class Logger {
    companion object {
        /**
         * Here javaClass is the companion object's class, so the tag ends with $Companion.
         */
        private val TAG = javaClass.name

        //为false时不输出任何日志
        private var enabled = true

        @JvmStatic
        fun logError(msg: String) {
            if (enabled)
                Log.e(TAG, msg)
        }

        @JvmStatic
        fun logDebug(msg: String) {
            if (enabled)
                Log.d(TAG, msg)
        }

        @JvmStatic
        fun logDebugTag(tag: String = "", msg: String) {
            if (enabled)
                Log.d(tag, msg)
        }
    }
}
