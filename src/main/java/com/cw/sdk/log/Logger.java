package com.cw.sdk.log;

/** The SDK's log, to Logcat. */
public class Logger {

    private static final Logger2 logger = new LogcatLogger();

    public static void debug(String tag, String msg) {
        logger.debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logger.debug(tag, msg);
    }

    public static void error(String tag, String msg) {
        logger.error(tag, msg);
    }
}
