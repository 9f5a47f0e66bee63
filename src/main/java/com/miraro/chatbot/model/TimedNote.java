/*
 * Mutable record of a timestamp with a label and a value. The timestamp starts at 0 and the
 * strings at null, and the setters store whatever they are given.
 */
package com.miraro.chatbot.model;

public class TimedNote
{

    private long timestamp;
    private String label;
    private String value;

    public long getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }
}
