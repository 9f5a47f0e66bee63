/* Stand-in for the Stripe client's AuthenticationException (see Stripe). */
package com.stripe.android.exception;

public class AuthenticationException extends Exception {
    public AuthenticationException(String message) {
        super(message);
    }
}
