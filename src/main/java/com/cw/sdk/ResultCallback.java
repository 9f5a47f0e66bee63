package com.cw.sdk;

public interface ResultCallback {
    void onStatus(int status);
    void onDone();
}
