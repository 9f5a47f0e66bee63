/*
 * Writes every message to Logcat. When the loaded config has a remote_log_url, each message also
 * goes to a RemoteLogger created for it on first use.
 */
package com.cw.sdk.log;

import com.cw.sdk.CwSdk;
import com.cw.sdk.SdkConfig;

/** The SDK's log, to Logcat and, once the config names remote_log_url, in batches to that server (RemoteLogger). */
public class Logger {

    private static final LogSink logger = new LogcatLogger();
    private static LogSink remote;

    /**
     * Returns null until the config is loaded and names remote_log_url. The first call after that
     * builds the one RemoteLogger, and later calls reuse it.
     */
    private static synchronized LogSink remote() {
        SdkConfig config = CwSdk.getInstance().getSdkConfig();
        if (remote == null && config != null && config.getString("remote_log_url") != null) {
            remote = new RemoteLogger(config.getString("remote_log_url"), 1000);
        }
        return remote;
    }

    public static void debug(String tag, String msg) {
        logger.debug(tag, msg);
        if (remote() != null) remote.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        // info has no level of its own and logs as debug.
        debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        logger.error(tag, msg);
        if (remote() != null) remote.error(tag, msg);
    }
}
