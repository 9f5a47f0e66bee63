/*
 * The reply's data part. enterGame is boxed, so isEnterGame can return null.
 */
package com.cw.sdk.ui.bean;

public class Data {

    private Boolean enterGame;

    public Boolean isEnterGame() {
        return enterGame;
    }
}
