/*
 * Contract for opening the customer-support screen.
 */
package com.cw.sdk;

public interface SupportOpener {
    void openSupport();
}
