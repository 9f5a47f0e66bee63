/*
 * Stand-in for the Stripe client (com.stripe.android): the served library tokenizes cards at Stripe's
 * own HTTPS API, which cannot be had here. Only the members StripePayManager calls: the publishable key
 * is checked, the card validated, and a valid card gets a token of its own; an invalid one an error.
 */
package com.stripe.android;

import android.content.Context;

import com.stripe.android.exception.AuthenticationException;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import java.util.UUID;

public class Stripe {
    public Stripe(Context context, String publishableKey) throws AuthenticationException {
        if (publishableKey == null || !publishableKey.startsWith("pk_")) {
            throw new AuthenticationException("Invalid Publishable Key");
        }
    }

    public void createToken(Card card, TokenCallback callback) {
        if (card.validateCard()) {
            callback.onSuccess(new Token("tok_" + UUID.randomUUID().toString().replace("-", "")));
        } else {
            callback.onError(new IllegalArgumentException("Your card's details are invalid."));
        }
    }
}
