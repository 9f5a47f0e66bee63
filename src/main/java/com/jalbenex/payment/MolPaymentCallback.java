package com.jalbenex.payment;

import android.os.Bundle;

/**
 * Receives a payment's result: the request code and a Bundle with "result" (A10000 when paid),
 * "resultInfo" and the order fields.
 */
public interface MolPaymentCallback {
	void onResult(int requestCode, Bundle result);
}
