/*
 * Callbacks for login, logout, payment, auth, role updates, add-to-cart and generic coded results,
 * as installed through CwSdk.setSdkListener.
 */
package com.cw.sdk;

import com.cw.sdk.verify.UToken;

public interface SdkListener {


    void onLoginResult(String loginResult);
    
    void onLogout();

    void onPayResult(PayResult payResult);

    void onAuthResult(UToken uToken);

    void onUpdateRole(RoleExtraData role);

    void onAddedToCart(PayParams payParam);

    void onResult(int type,String msg);
}
