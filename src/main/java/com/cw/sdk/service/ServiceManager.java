/*
 * Singleton front for SDK menu actions: start creates the SdkActionHandler on the CwSdk activity
 * once and shows the share UI, while login, logout and showAccountCenter return silently until
 * start has run.
 */
package com.cw.sdk.service;

import com.cw.sdk.CwSdk;
import com.cw.sdk.SdkActionHandler;
import com.cw.sdk.SdkMenuActions;

public class ServiceManager {

    private static ServiceManager instance = null;
    private SdkMenuActions service;

    private ServiceManager() {
    }

    public void start() {
        if (service == null) {
            service = new SdkActionHandler(CwSdk.getInstance().getActivity());
        }
        // The share UI is shown on every start call, not only the first.
        service.showShareUI();
    }

    public static ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void login() {
        if (service == null) {
            return;
        }
        service.login();
    }

    public void logout() {
        if (service == null) {
            return;
        }
        service.logout();
    }

    public void showAccountCenter() {
        if (service == null) {
            return;
        }
        service.showAccountCenter();
    }

}
