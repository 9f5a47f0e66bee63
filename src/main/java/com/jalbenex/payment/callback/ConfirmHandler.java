/*
 * Runs the timed and broadcast-driven steps of one PayToGoCallback's pay-by-SMS flow on the
 * handler's thread. SmsResultReceiver posts message 1 or 2 once a send result arrives.
 * PayToGoCallback posts 6 as a delayed confirmation poll, and 5 as a simulated send for test
 * numbers. Each case works through the payment's package fields: context, handler, waitDialog and
 * elapsedTime.
 */
package com.jalbenex.payment.callback;

import android.os.Handler;
import android.os.Message;

import com.jalbenex.payment.util.DebugLog;

final class ConfirmHandler extends Handler
{
  final PayToGoCallback payment;

  ConfirmHandler(PayToGoCallback holder)
  {
    this.payment = holder;
  }

  @Override
  public final void handleMessage(Message message) {
    synchronized (this) {
      super.handleMessage(message);
      switch (message.what) {
      case 1:
        DebugLog.log("PayToGoPayment", "===send SMS Success==");
        // A successful send only stops listening for send results. The poll that sendSms already
        // scheduled as message 6 stays queued and still runs.
        this.payment.unregisterSmsReceiver(this.payment.context);
        break;
      case 2:
        DebugLog.log("PayToGoPayment", "===send SMS Failed==");

        // Drops the pending poll so that no payment is queried when its SMS never went out. The
        // retry dialog sets state 24, and its RETRY button reaches onCancel, which calls sendSms
        // again.
        this.payment.handler.removeMessages(6);
        this.payment.unregisterSmsReceiver(this.payment.context);
        if ((this.payment.waitDialog != null) && (this.payment.waitDialog.isShowing())) {
          this.payment.waitDialog.dismiss();
        }
        this.payment.showRetryDialog(24, "SMS Messages Fail to Send，Please Retry.");
        break;
      case 6:
        DebugLog.log("PayToGoPayment", "===SMS_ReConfirm1==" + this.payment.elapsedTime);
        if ((this.payment.waitDialog != null) && (this.payment.waitDialog.isShowing())) {
          this.payment.waitDialog.dismiss();
        }
        this.payment.requestConfirmation();
        break;
      case 5:
        DebugLog.log("PayToGoPayment", "===receive SMS_Simulate_Sending==");
        if ((this.payment.waitDialog != null) && (this.payment.waitDialog.isShowing())) {
          this.payment.waitDialog.dismiss();
        }
        // Restarts the back-off count, since this test path never passes through sendSms, which
        // normally resets it. A later scheduleConfirmRetry then begins again with a 10-second
        // delay.
        this.payment.elapsedTime = 0;
        this.payment.requestConfirmation();
      }
    }
  }
}
