/*
 * Collects log records in a synchronized list and, on a daemon Timer started by the first add,
 * drains them into a JSON array posted through HttpClient with tag as its first argument.
 * Producers and the flush task share the list, so drain copies and clears it under its lock. stop
 * cancels the timer; a later add starts a new one.
 */
package com.cw.sdk.log;

import com.cw.sdk.util.HttpClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LogBuffer {

    private int intervalMs = 1000;
    private List<LogRecord> buffer;
    private String tag;
    private boolean running;
    private Timer timer;

    public LogBuffer(){
    }

    public LogBuffer(String tag, int intervalMs) {
        buffer =  Collections.synchronizedList(new ArrayList<LogRecord>());
        this.tag = tag;
        this.intervalMs = intervalMs;
    }

    public void add(LogRecord record) {
        start();
        synchronized (buffer) {
            buffer.add(record);
        }
    }

    public List<LogRecord> drain() {
        synchronized (buffer) {
            List<LogRecord> back =  new ArrayList<>(buffer);
            buffer.clear();
            return back;
        }
    }

    public void start() {
        if (running) {
            return;
        }

        running = true;
        FlushTask task = new FlushTask();
        timer = new Timer(true);
        // The first run comes after 100 ms, then every intervalMs; the daemon Timer does not keep
        // the process alive.
        timer.scheduleAtFixedRate(task, 100, intervalMs);
    }

    public void stop(){
        if (timer != null) {
            timer.cancel();
        }
        running =false;
    }

    class FlushTask extends TimerTask {

        @Override
        public void run() {
            try {
                List<LogRecord> logRecords = drain();
                if (logRecords.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("[");
                    for (LogRecord record : logRecords) {
                        sb.append(record.toJson()).append(",");
                    }
                    // Removes the trailing comma, so two records give "[{...},{...}]".
                    sb.deleteCharAt(sb.length() - 1).append("]");
                    Map<String, String> params = new HashMap<>();
                    params.put("log", sb.toString());

                    HttpClient.post(tag, params);
                }
            }catch (Exception e) {
                // Any failure, including one from the post, stops the timer until the next add
                // restarts it.
                stop();
            }
        }
    }

}
