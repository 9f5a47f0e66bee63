/*
 * Reports a failed or cancelled provider login to SignInActivity.onUserInfo, which compares type
 * with equals against the static labels and uses code as the login type whose saved account it
 * offers.
 */
package com.cw.sdk.ui;

import com.google.gson.Gson;

public class AuthResult {
    public static String userCancel = "user cancel";

    public static String authError = "auth error";

    public static String exception = "exception";

    private String type;

    private String message;

    private int code;

    public AuthResult(String type, String message, int code) {
        this.type = type;

        this.message = message;

        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getType() {
        return type;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
