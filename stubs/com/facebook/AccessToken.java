// Stand-in for the Facebook SDK (not rebuilt): the token the stand-in's sign-in screen gave.
package com.facebook;

public class AccessToken {

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
