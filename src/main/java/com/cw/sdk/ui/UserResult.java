/*
 * Holds one signed-in user's data passed between the sign-in screen and its caller. It travels in
 * an Intent extra, which needs Serializable, and is stored as JSON through Gson, which reads and
 * writes the private fields directly. loginType picks the file key the sign-in activity saves it
 * under, with 9 used for guest logins.
 */
package com.cw.sdk.ui;

import android.support.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;

@Keep
public class UserResult
        implements Serializable {
    /**
     * The four-argument form leaves access_token, version and applicationID null. Guest logins
     * pass the device id as name, nick and userID.
     */
    public UserResult(int type, String name, String nick, String userID) {
        this.loginType = type;

        this.openName = name;

        this.userNick = nick;

        this.openID = userID;
    }

    public UserResult(int type, String name, String nick, String userID, String token) {
        this.loginType = type;

        this.openName = name;

        this.userNick = nick;

        this.openID = userID;

        this.access_token = token;
    }

    /**
     * Keeping this at 1L lets earlier serialized instances still deserialize after compatible
     * field changes.
     */
    private static final long serialVersionUID = 1L;

    private String version;

    private String applicationID;

    private String access_token;

    private int loginType;

    private String openName;

    private String userNick;

    private String openID;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getAccess_token() {
        return this.access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getLoginType() {
        return this.loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getOpenName() {
        return this.openName;
    }

    public void setOpenName(String openName) {
        this.openName = openName;
    }

    public String getUserNick() {
        return this.userNick;
    }

    public void setUserNick(String userNick) {
        this.userNick = userNick;
    }

    public String getOpenID() {
        return this.openID;
    }

    public void setOpenID(String openID) {
        this.openID = openID;
    }

    @Override
    public String toString() {
        // Produces the same JSON format that the sign-in activity writes to its files.
        return new Gson().toJson(this);
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
