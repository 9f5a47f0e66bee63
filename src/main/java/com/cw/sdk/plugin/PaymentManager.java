/*
 * Passes an order from the game to a PayHandler, which init builds as a PayRequestAdapter around
 * the SDK's current activity. The activity is read once at init, so init has to follow a
 * CwSdk.init with an Activity. A pay call before init drops the order and logs a line.
 */
package com.cw.sdk.plugin;

import android.util.Log;

import com.cw.sdk.CwSdk;
import com.cw.sdk.PayHandler;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayRequestAdapter;

/** The game's pay entry: hands an order to the SDK's pay handler (PayRequestAdapter, then PayManager). */
public class PaymentManager {

    private static PaymentManager instance = null;
    private PayHandler plugin;

    private PaymentManager() {
    }

    public static PaymentManager getInstance() {
        if (instance == null) {
            instance = new PaymentManager();
        }
        return instance;
    }

    public void init() {
        plugin = new PayRequestAdapter(CwSdk.getInstance().getActivity());
    }

    public void pay(PayParams payParams) {
        if (plugin == null) {
            Log.e("CWSDK", "The pay plugin is not inited or inited failed.");
            return;
        }
        plugin.pay(payParams);
    }
}
