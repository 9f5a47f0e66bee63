/*
 * Pays through carrier billing by SMS. The constructor builds a carrier-billing request and shows
 * the payment dialog, and submit posts it signed. The verified reply supplies a short code and
 * message text, which sendSms sends. After the send, ConfirmHandler polls the payment query with
 * growing delays while the status is 01 and less than five minutes of delay has been scheduled.
 * The int state field names the dialog or request in progress, and it decides what onStart (cancel
 * or back) and onCancel (affirm) do next. handler, smsReceiver, waitDialog and elapsedTime are
 * package fields shared with ConfirmHandler and SmsResultReceiver.
 */
package com.jalbenex.payment.callback;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.android.network.HttpRequest;
import com.android.network.HttpResponse;
import com.jalbenex.payment.dialog.BaseDialog;
import com.jalbenex.payment.dialog.PayToGoDialog;
import com.jalbenex.payment.dialog.WaitDialog;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.CarrierBillingRequest;
import com.jalbenex.payment.model.PaymentInfo;
import com.jalbenex.payment.model.PaymentQueryRequest;
import com.jalbenex.payment.model.SmsPaymentRequest;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.DebugLog;
import com.jalbenex.payment.util.JsonFactory;
import com.jalbenex.payment.util.PasswordHelper;

import java.util.HashMap;

import org.json.JSONObject;

public final class PayToGoCallback extends PaymentEnvironment
{
  /**
   * Total in milliseconds of the poll delays scheduled since the last reset. nextRetryDelay adds
   * to it, and scheduleConfirmRetry gives up once it reaches 300000.
   */
  int elapsedTime = 0;
  /**
   * Action of the broadcast fired by the SMS sent intent. The receiver registered in sendSms
   * filters on the same string.
   */
  private static String smsSentAction = "SENT_SMS_ACTION";
  /**
   * Guards registration so the receiver is registered at most once and unregistered only while
   * registered.
   */
  private boolean receiverRegistered = false;
  /**
   * Created on first use by showWaitDialog and then reused. ConfirmHandler dismisses it before
   * each poll.
   */
  WaitDialog waitDialog;
  /**
   * Handler's no-argument constructor binds it to the Looper of the thread that constructs this
   * object, so delayed messages are handled on that thread.
   */
  Handler handler = new ConfirmHandler(this);
  BroadcastReceiver smsReceiver = new SmsResultReceiver(this);
  private CarrierBillingRequest carrierRequest;
  /**
   * smsResponse is parsed from the carrier-billing reply, and carrierResponse from each poll
   * reply. confirmRequest is rebuilt on every poll.
   */
  private PaymentInfo carrierResponse; private PaymentQueryRequest confirmRequest; private SmsPaymentRequest smsResponse;

  public PayToGoCallback(Context context, BaseRequest baseRequest, Bundle bundle, PaymentListener callback)
  {
    super(context, callback);
    JSONObject json = JsonFactory.create();
    this.carrierRequest = new CarrierBillingRequest(baseRequest, bundle, json);
    this.carrierRequest.setCarrierCode(AmountFormatter.getCarrierCode(context));
    this.carrierRequest.putToBundle(this.errorResult.toBundle());

    // Channel 8 makes PaymentEnvironment.onResponse show one generic message for every 4xx reply.
    this.callbackCode = 1;
    this.channel = 8;
    showPaymentDialog(context);
    DebugLog.log("PayToGoPayment", "start paytogo ");
  }

  private void showPaymentDialog(Context context)
  {
    PayToGoDialog dialog = new PayToGoDialog(context, this, this.carrierRequest);
    dialog.show();
    // In state 17 the payment dialog is open, and its cancel or back press asks to confirm the
    // cancel.
    this.state = 17;
  }

  private void showWaitDialog(Context context) {
    if (this.waitDialog == null) {
      this.waitDialog = new WaitDialog(context, this, BaseDialog.MODE_P2G);
    }
    // Not cancelable, so the back key cannot dismiss it while a poll is scheduled.
    this.waitDialog.setCancelable(false);
    this.waitDialog.lock();
    this.waitDialog.setWaitInfo("Please wait for your telco to confirm.");
    this.waitDialog.show();
  }
  @Override
  public final void onStart() {
    super.onStart();
    // A dialog state first asks "Cancel the payment?" (17 to 6, 18 to 20, 24 to 25). Cancelling
    // that question (6, 20, 25) reopens the dialog it came from.
    switch (this.state) {
    case 17:
      showCancelDialog(6);
      return;
    case 6:
      showPaymentDialog(this.context); break;
    case 18:
      showCancelDialog(20);
      return;
    case 20:
      showRetryDialog(18, 
        "No internet connection. Please open your internet connection and try again.");
      break;
    case 24:
      showCancelDialog(25);
      return;
    case 25:
      showRetryDialog(24, "SMS Messages Fail to Send，Please Retry.");
      break;
    }
  }

  @Override
  public final void onCancel() {
    super.onCancel();
    // In result states 1, 7 and 9 the stored result is reported as it stands. Affirming the cancel
    // question (6, 20, 25) records a user cancel. RETRY resends the SMS in state 24 and resubmits
    // in state 18.
    switch (this.state) {
    case 1:
    case 7:
    case 9:
      this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
      unregisterSmsReceiver(this.context);
      break;
    case 6:
    case 20:
    case 25:
      this.errorResult.setResultAndInfo("A10002", "User cancel the payment.");
      this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
      unregisterSmsReceiver(this.context);
      break;
    case 24:
      sendSms();
      break;
    case 18:
      submit();
    }
  }

  @Override
  public final void onInput(String msisdn, String amount) {
    super.onInput(msisdn, amount);
    submit();
  }

  @Override
  public final boolean onResponse(HttpResponse result) {
    // State 21 means the reply answers the carrier-billing POST. Any other state means it is a
    // confirmation poll reply.
    if (this.state == 21) {
      // The base class fully handles any non-200 reply and returns true, which ends processing
      // here.
      if (super.onResponse(result)) return true;
      this.smsResponse = new SmsPaymentRequest(result.body);
      String signature = this.smsResponse.getSignature();
      // The reply is checked against its signature and the shared secret key before its short code
      // and text are used.
      boolean verify = PasswordHelper.verifySignature(this.smsResponse.toParams(), BaseRequest.getSecretKey(), signature);
      if (verify == true)
      {
        // Test numbers skip the real SMS. Message 5 arrives 5 seconds later and starts polling as
        // though the send had happened.
        if (this.carrierRequest.isTestMsisdn()) {
          this.handler.sendEmptyMessageDelayed(5, 5000L);
          showWaitDialog(this.context);
        }
        else {
          sendSms();
        }
      } else {
        this.errorResult.setResultAndInfo("40103", 
          "Invalid secret key.");
        showErrorDialog(7, 
          "Sorry,we are unable to process your request at this time.Please try again later. ");
      }

      return true;
    }
    // For poll replies, a 200 goes on to the status check, and 400, 401 or 404 end with an error.
    // A timeout or any other code schedules another poll until the five-minute budget is used up.
    switch (result.statusCode)
    {
    default:
      if (!scheduleConfirmRetry())
      {
        this.errorResult.setResultAndInfo("A10004", result.body);
        showErrorDialog(9, 
          "Payment service is currently unavailable. Please try again later.");
      }
      return true;
    case 400:
    case 401:
    case 404:
      this.errorResult.parseMessage(result.body);
      this.errorResult.normalizeError();
      showErrorDialog(7, 
        "Sorry,we are unable to process your request at this time.Please try again later. ");
      return true;
    case 200:
      break;
    case 408:
      if (!scheduleConfirmRetry()) {
        this.errorResult.setResultAndInfo("A10001", "Network timeout.");
        showErrorDialog(9, 
          "Network timeout.");
      }
      return true;
    }

    this.carrierResponse = new PaymentInfo(result.body);
    String signature = this.carrierResponse.getSignature();
    // The status reply is verified the same way before its status code is acted on.
    boolean verify = PasswordHelper.verifySignature(this.carrierResponse.toParams(), BaseRequest.getSecretKey(), signature);
    if (verify == true)
    {
      String paymentStatusCode = this.carrierResponse.getPaymentStatusCode();
      // True only for status 00. For 01 another poll may already be scheduled. Any other status
      // has already shown an error dialog.
      if (notifyStatusFailure(paymentStatusCode)) {
        this.errorResult.setResultAndInfo("A10000", "Congratulations! You have successfully paid ");
        this.carrierResponse.fillBundle(this.errorResult.toBundle());
        // State 1 makes the OK button report the success bundle through onCancel.
        this.state = 1;
        String content = "Thank you. You have successfully paid " + this.carrierResponse.getCurrencyCode() + 
          " " + AmountFormatter.formatAmount(this.carrierResponse.getAmount()) + " using your mobile account.  (OrderID: " + this.smsResponse.getOrderId() + ")";
        showErrorDialog(this.state, content);
      }

      return true;
    }

    this.errorResult.setResultAndInfo("40103", "Invalid secret key.");
    showErrorDialog(7, 
      "Sorry,we are unable to process your request at this time.Please try again later. ");
    return true;
  }

  @Override
  public final boolean notifyStatusFailure(String status)
  {
    if (status.equals("00")) {
      return true;
    }

    // Status 01 means the payment is still processing. Another poll is scheduled while budget
    // remains, and only after that is it recorded as A10005.
    String errorMessage;
    if (status.equals("01")) {
      if (scheduleConfirmRetry()) {
        return false;
      }
      errorMessage = "Payment has not complete or in middle of processing";
      this.errorResult.setResultAndInfo("A10005", errorMessage);
    } else {
      if (status.equals("02")) {
        errorMessage = "Payment has been failed as expired.";
        this.errorResult.setResultAndInfo("A10006", errorMessage); } else {
        errorMessage = "Payment for the given transaction failed.  ";
        this.errorResult.setResultAndInfo("A10007", errorMessage);
      }
    }
    // The dialog always shows the same generic text, and state 7's OK button reports whichever
    // code was set above.
    showErrorDialog(7, 
      "Sorry,we are unable to process your request at this time.Please try again later. ");
    return false;
  }

  @Override
  public final void submit() {
    super.submit();
    if (CarrierBillingRequest.isNetworkAvailable(this.context)) {
      try {
        HashMap data = this.carrierRequest.toParams();
        // sign builds the post body from the parameter map, the request parameters and the secret
        // key.
        String params = PasswordHelper.sign(data, this.carrierRequest.toRequestParams(), BaseRequest.getSecretKey());

        DebugLog.log("PayToGoPayment", "carrierbilling post data ===== " + params);
        HttpRequest request = new HttpRequest(this.context, getBaseUrl() + "payments/carrierbilling", this, null, params);

        request.send("Please wait for your telco to confirm.");
        this.state = 21;
      } catch (Exception e) {
        this.errorResult.setResultAndInfo("A10019", "The device unSupport." + e.getMessage());
        showErrorDialog(7, 
          "Sorry,we are unable to process your request at this time.Please try again later. ");
      }
    }
    else {
      // State 18 makes RETRY call submit again, and cancel asks to confirm in state 20.
      showRetryDialog(18, 
        "No internet connection. Please open your internet connection and try again.");
    }
  }

  public final void requestConfirmation()
  {
    try {
      // Depends on smsResponse from the state-21 reply. Its payment id selects which payment is
      // queried.
      this.confirmRequest = new PaymentQueryRequest(this.smsResponse, this.smsResponse.getPaymentId());
      this.confirmRequest.putToBundle(this.errorResult.toBundle());
      HashMap data = this.confirmRequest.toParams();
      String params = PasswordHelper.sign(data, this.confirmRequest.toRequestParams(), BaseRequest.getSecretKey());

      DebugLog.log("PayToGoPayment", "doConfirmation postdata ====" + params);
      // The signed parameters are appended to the URL as its query string.
      String url = getBaseUrl() + "payments" + '?' + params;
      HttpRequest request = new HttpRequest(this.context, url, this);

      request.send("Please wait for your telco to confirm.");
      // State 19 sends the reply to the poll branch of onResponse.
      this.state = 19;
    } catch (Exception e) {
      this.errorResult.setResultAndInfo("A10019", "The device unSupport." + e.getMessage());
      showErrorDialog(7, 
        "Payment service is currently unavailable. Please try again later.");
    }
  }

  // Polls the confirmation again until five minutes of waiting have passed.
  private boolean scheduleConfirmRetry() {
    // Starting from 0, the twelve delays add up to exactly 300000. After the twelfth poll this
    // returns false, and the caller shows its final error instead.
    if (this.elapsedTime < 300000) {
      this.handler.sendEmptyMessageDelayed(6, nextRetryDelay());
      showWaitDialog(this.context);
      return true; }
    return false;
  }

  // Waits 10s twice, then 20s twice, then 30s between polls.
  private int nextRetryDelay()
  {
    int delay;
    // elapsedTime holds only sums of these delays: 0, 10000, 20000, 40000, 60000, 90000 and so on.
    // Each case therefore matches one step, and every value from 60000 on falls to 30000.
    switch (this.elapsedTime) {
    case 0:
    case 10000:
      delay = 10000;

      break;
    case 20000:
    case 40000:
      delay = 20000;
      break;
    default:
      delay = 30000;
    }

    // The delay is added before it is waited, so elapsedTime counts time already scheduled, not
    // time already passed.
    this.elapsedTime += delay;
    return delay;
  }

  private void sendSms()
  {
    // A reply without a short code or message text ends with A10020 instead of sending.
    if ((TextUtils.isEmpty(this.smsResponse.getShortCode())) || (TextUtils.isEmpty(this.smsResponse.getMoText()))) {
      this.errorResult.setResultAndInfo("A10020", "Acme SDK error.(SMS con is null)");
      showErrorDialog(7, 
        "Payment service is currently unavailable. Please try again later.");
    } else {
      this.state = 23;

      SmsManager smsManager = SmsManager.getDefault();
      Intent intent = new Intent(smsSentAction);
      // The sent intent fires the smsSentAction broadcast, which SmsResultReceiver turns into
      // message 1 or 2.
      PendingIntent sentIntent = PendingIntent.getBroadcast(this.context, 0, 
        intent, 0);
      smsManager.sendTextMessage(this.smsResponse.getShortCode(), null, 
        this.smsResponse.getMoText(), 
        sentIntent, null);
      DebugLog.log("PayToGoPayment", "===send SMS==" + this.smsResponse.getShortCode() + "==" + 
        this.smsResponse.getMoText());
      showWaitDialog(this.context);
      // The reset means a resend after a failed send gets the full five minutes of polls again,
      // with the first poll 10 seconds later.
      this.elapsedTime = 0;
      this.handler.sendEmptyMessageDelayed(6, nextRetryDelay());

      DebugLog.log("PayToGoPayment", "===regist SMSReceiver ==");
      // The flag stops a resend from registering the same receiver twice.
      if (!this.receiverRegistered) {
        this.receiverRegistered = true;
        context.registerReceiver(this.smsReceiver, new IntentFilter(smsSentAction));
        DebugLog.log("PayToGoPayment", "===regist SMSReceiver Success==");
      }
    }
  }

  void unregisterSmsReceiver(Context context) {
    // Returns at once when nothing is registered, so the cancel and result paths can call it
    // whether or not sendSms ever ran.
    if (!this.receiverRegistered) {
      return;
    }
    if (this.smsReceiver != null) {
      context.unregisterReceiver(this.smsReceiver);
    }
    this.receiverRegistered = false;
  }
}
