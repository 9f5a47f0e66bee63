package com.cw.sdk.log;

public interface Logger2 {

    void debug(String tag, String msg);
    void error(String tag, String msg);

    void flush();
}
