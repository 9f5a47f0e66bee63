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
            final JSONObject oj = new JSONObject();
            oj.put("level", level);
            oj.put("tag", tag);
            oj.put("msg", message);
            oj.put("stack", throwable == null ? "" : stackTraceToString(throwable));
            oj.put("time", time);
            return oj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


}
