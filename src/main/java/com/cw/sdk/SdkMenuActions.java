/*
 * Account menu actions: login, account center, logout and sharing UI.
 */
package com.cw.sdk;

public interface SdkMenuActions {


    void login();

    boolean showAccountCenter();

    void logout();

    void showShareUI();


}
