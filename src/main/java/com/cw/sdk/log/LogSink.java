/*
 * Destination for tagged debug and error log messages, plus a flush call.
 */
package com.cw.sdk.log;

public interface LogSink {

    void debug(String tag, String msg);
    void error(String tag, String msg);

    void flush();
}
