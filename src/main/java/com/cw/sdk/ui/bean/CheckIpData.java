/*
 * Holds the IP check's reply. state and data are boxed objects, so either may be null.
 */
package com.cw.sdk.ui.bean;

/** The IP check's reply: {"state":1,"data":{"enterGame":false}}. */
public class CheckIpData {

    private Integer state;
    private Data data;

    public Integer getState() {
        return state;
    }

    public Data getData() {
        return data;
    }
}
