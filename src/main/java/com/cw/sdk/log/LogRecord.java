/*
 * Holds one log entry with its level, tag, message and creation time, and turns it into a JSON
 * object string for LogBuffer.
 */
package com.cw.sdk.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.json.JSONObject;

public class LogRecord {

    private String level;
    private String tag;
    private String message;
    private Throwable throwable;
    private Date time;

    public LogRecord() {
    }

    public LogRecord(String level, String tag, String message) {
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.throwable = null;
        this.time = new Date();
    }

    private String stackTraceToString(Throwable e) {
        StringWriter errors = new StringWriter();
        PrintWriter pw=new PrintWriter(errors);
        e.printStackTrace(pw);
        String stackTrace =  errors.toString();
        pw.close();
        return stackTrace;
    }

    public String toJson() {
        try {
            final JSONObject json = new JSONObject();
            json.put("level", level);
            json.put("tag", tag);
            json.put("msg", message);
            // A null throwable is written as an empty string, so the "stack" key is always
            // present.
            json.put("stack", throwable == null ? "" : stackTraceToString(throwable));
            // JSONObject stores the Date object as given and writes it out in its text form.
            json.put("time", time);
            return json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
