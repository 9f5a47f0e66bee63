/*
 * Forwards each payment result to the callback given to setListener, and drops it when none is
 * set. After every result, including a dropped one, it clears the PIN dialog's cache.
 */
package com.jalbenex.payment.callback;

import android.content.Context;
import android.os.Bundle;

import com.jalbenex.payment.MolPaymentCallback;
import com.jalbenex.payment.dialog.PinInputDialog;

public final class PaymentListener
  implements MolPaymentCallback
{
  private MolPaymentCallback listener;
  private Context context;

  @Override
  public final void onResult(int requestCode, Bundle result)
  {
    if (this.listener != null) {
      this.listener.onResult(requestCode, result);
    }
    PinInputDialog.clearCache();
  }
  public final void setListener(Context context, MolPaymentCallback listener) {
    this.listener = listener;
    this.context = context;
  }
}
