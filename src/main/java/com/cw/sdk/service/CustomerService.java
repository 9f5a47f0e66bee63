/*
 * Singleton that opens the support screen through a SupportAdapter built on the CwSdk activity;
 * init must run before openService.
 */
package com.cw.sdk.service;

import android.util.Log;

import com.cw.sdk.CwSdk;
import com.cw.sdk.SupportAdapter;
import com.cw.sdk.SupportOpener;

public class CustomerService {

    private static CustomerService instance = null;
    private SupportOpener plugin;

    private CustomerService() {
    }

    public static CustomerService getInstance() {
        if (instance == null) {
            instance = new CustomerService();
        }
        return instance;
    }

    public void init() {
        plugin = new SupportAdapter(CwSdk.getInstance().getActivity());
    }

    public void openService() {
        if (checkPlugin()) {
            plugin.openSupport();
        }
    }

    /**
     * Without init, openService only logs an error and does nothing.
     */
    private boolean checkPlugin() {
        if (plugin == null) {
            Log.e("CWSDK", "The customservice plugin is not inited or inited failed.");
            return false;
        }
        return true;
    }

}
