/*
 * Sends debug and error messages straight to Android logcat; with nothing buffered, flush has no
 * work.
 */
package com.cw.sdk.log;

import android.util.Log;

public class LogcatLogger implements LogSink {

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void flush() {
        // do nothing
    }
}
