package com.jalbenex.payment.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class SmsResultReceiver extends BroadcastReceiver
{
  final PayToGoCallback payment;

  SmsResultReceiver(PayToGoCallback holder)
  {
    this.payment = holder;
  }
  @Override
  public final void onReceive(Context context, Intent intent) {
    int resultCode = getResultCode();
    Message msg = new Message();
    // -1 is Activity.RESULT_OK; every other result code counts as a failed send. Handling is
    // passed on to the handler's thread.
    if (resultCode != -1) {
      msg.obj = "sms send failed";
      msg.what = 2;
    } else {
      msg.obj = "sms send success";
      msg.what = 1;
    }
    this.payment.handler.sendMessage(msg);
  }
}
