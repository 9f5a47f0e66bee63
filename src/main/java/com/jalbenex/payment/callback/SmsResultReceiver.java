package com.jalbenex.payment.callback;

import android.app.Activity;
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
    // Every result code but RESULT_OK counts as a failed send. Handling is
    // passed on to the handler's thread.
    if (resultCode != Activity.RESULT_OK) {
      msg.obj = "sms send failed";
      msg.what = 2;
    } else {
      msg.obj = "sms send success";
      msg.what = 1;
    }
    this.payment.handler.sendMessage(msg);
  }
}
