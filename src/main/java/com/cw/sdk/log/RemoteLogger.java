/*
 * Queues debug and error messages as LogRecords in a LogBuffer that posts them to the given URL
 * every flushIntervalMS.
 */
package com.cw.sdk.log;

public class RemoteLogger implements LogSink {

    private LogBuffer logBuffer;

    public RemoteLogger(String url, int flushIntervalMS) {
        logBuffer = new LogBuffer(url, flushIntervalMS);
    }

    @Override
    public void debug(String tag, String msg) {
        logBuffer.add(new LogRecord("DEBUG", tag, msg));
    }

    @Override
    public void error(String tag, String msg) {
        logBuffer.add(new LogRecord("ERROR", tag, msg));
    }

    @Override
    public void flush() {
        logBuffer.stop();
        // After the timer stops, one last flush runs on its own thread.
        new Thread(logBuffer.new FlushTask()).start();
    }
}
