package com.cw.sdk.verify;

/**
 * The SDK server's answer to a sign-in check (CwSdk.onLoginResult): state 1 is a valid account. The
 * server also uses sdkUsername for a tip text and sdkUserID for its "required" flag when extension is a URL.
 */
public class UToken {

    private int state;
    private String msg;
    private String userID;
    private String token;
    private String sdkUserID;
    private String sdkUsername;
    private String extension;

    public int getState() {
        return state;
    }

    public String getMsg() {
        return msg;
    }

    public String getUserID() {
        return userID;
    }

    public String getToken() {
        return token;
    }

    public String getSdkUserID() {
        return sdkUserID;
    }

    public String getSdkUsername() {
        return sdkUsername;
    }

    public String getExtension() {
        return extension;
    }
}
