/*
 * Callback for an SDK operation that reports completion and carries no result.
 */
package com.cw.sdk.callback;

public interface ApiCallback {

    void onComplete();
}
