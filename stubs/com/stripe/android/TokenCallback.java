/* Stand-in for the Stripe client's TokenCallback (see Stripe). */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {
    void onError(Exception error);

    void onSuccess(Token token);
}
