/*
 * Keeps a bounded in-memory log queue and console-print switches behind a lazily created
 * singleton. logError both records an entry in the static queue and forwards it to Android's
 * Log.e. drainLogs hands the recorded entries to the caller and empties the same queue.
 */
package com.miraro.chatbot.utils;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class DebugLog {
    private State state = State.CLOSE;//调试日志的默认状态设置为关闭

    private boolean debugEnabled = false;//调试输出的控制开关
    private boolean consoleEnabled = false;//控制开关，是否开启输入到控制台

    private boolean fileLogEnabled = false;
    private boolean remoteLogEnabled = false;
    /**
     * Static, so one queue is shared by every caller. New entries go to the head, so the head
     * always holds the newest entry.
     */
    private static LinkedList<HashMap> logQueue = new LinkedList();

    private DebugLog(){
    }

    /**
     * The holder class is initialized only when getInstance first touches it, and JVM class
     * initialization builds exactly one instance even if several threads call getInstance at once.
     */
    private static class InstanceHolder {
        private static final DebugLog INSTANCE = new DebugLog();
    }

    public static final DebugLog getInstance() {
        return InstanceHolder.INSTANCE;
    }


    public void printDebug(String msg) {
        if(DebugLog.getInstance().debugEnabled) {
            System.out.println(msg);
        }

    }

    public void printIfEnabled(String msg) {
        if(consoleEnabled) {
            System.out.println(msg);
        }

    }

    private static void addLog(HashMap entry) {
        // The oldest entry is trimmed only once size exceeds 100, so the queue settles at 101
        // entries: at 101 the tail is removed, leaving 100, and the new head brings it back to
        // 101.
        if(logQueue.size() > 100) {
            try {
                logQueue.removeLast();
            } catch (NoSuchElementException e) {
                Log.d("elvaLog", "Exception No Such Element", e);
            }
        }

        logQueue.addFirst(entry);
    }

    public static void clearLogs() {
        logQueue.clear();
    }

    public static ArrayList<HashMap> drainLogs() {
        if(logQueue.size() == 0) {
            // An empty queue yields null rather than an empty list, so callers must check for
            // null.
            return null;
        } else {
            // Entries are taken from the head, so the list is newest first, the reverse of
            // insertion order.
            ArrayList ret = new ArrayList();

            int size = logQueue.size();
            for(int i = 0; i < size; ++i) {
                try {
                    ret.add(logQueue.removeFirst());
                } catch (NoSuchElementException e) {
                    Log.d("elvaLog", "Exception No Such Element", e);
                }
            }

            logQueue.clear();
            return ret;
        }
    }

    private static void addLogEntry(Integer logLevel, String tag, String message) {
        HashMap entry = new HashMap();
        entry.put("message", message);
        entry.put("level", logLevel);
        entry.put("tag", tag);
        addLog(entry);
    }

    /**
     * Queues a map holding message, level and tag, then returns whatever Log.e returns.
     */
    public static int logError(String tag, String message) {
        addLogEntry(Integer.valueOf(Log.ERROR), tag, message);
        return Log.e(tag, message);
    }

}
