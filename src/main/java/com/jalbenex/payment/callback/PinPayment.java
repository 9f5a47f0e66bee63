/*
 * Runs a PIN payment. The constructor builds the request and opens the PIN dialog. onInput stores
 * the serial number and PIN, then submits. onResponse verifies the signed reply and shows either
 * success or an error. State values route the dialog buttons: onStart (cancel or back) turns input
 * or retry states into a "Cancel the payment?" question. onCancel (affirm) resubmits, reopens the
 * PIN dialog or reports the stored result. Channel 4 lets the base class map PIN error codes such
 * as 40007 to a retry dialog.
 */
package com.jalbenex.payment.callback;

import android.content.Context;
import android.os.Bundle;

import com.android.network.HttpRequest;
import com.android.network.HttpResponse;
import com.jalbenex.payment.dialog.PinInputDialog;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PaymentStatus;
import com.jalbenex.payment.model.PinPaymentRequest;
import com.jalbenex.payment.util.AmountFormatter;
import com.jalbenex.payment.util.DebugLog;
import com.jalbenex.payment.util.JsonFactory;
import com.jalbenex.payment.util.PasswordHelper;

import java.util.HashMap;

import org.json.JSONObject;

public final class PinPayment extends PaymentEnvironment
{
  private PinPaymentRequest pinRequest;
  private PaymentStatus pinResponse;

  public PinPayment(Context context, BaseRequest baseRequest, Bundle bundle, PaymentListener callback)
  {
    super(context, callback);
    JSONObject json = JsonFactory.create();
    this.pinRequest = new PinPaymentRequest(baseRequest, bundle, json);
    this.pinRequest.putToBundle(this.errorResult.toBundle());
    this.callbackCode = 1;
    this.channel = 4;
    showPinDialog(context);
  }

  private void showPinDialog(Context context) {
    PinInputDialog dialog = new PinInputDialog(context, this, this.pinRequest.getDescription());
    dialog.show();
    // In state 0 the PIN dialog is open, and cancel asks to confirm in state 6.
    this.state = 0;
  }

  @Override
  public final void onStart()
  {
    super.onStart();
    // States 0 and 10 ask before leaving, and cancelling that question (6, 8) reopens the PIN
    // dialog. The no-network retry in state 4 asks in state 5, and cancelling in 5 shows the retry
    // again.
    switch (this.state) {
    case 0:
      showCancelDialog(6);
      return;
    case 4:
      showCancelDialog(5);
      return;
    case 5:
      showRetryDialog(4, 
        "No internet connection. Please open your internet connection and try again.");
      return;
    case 6:
    case 8:
      showPinDialog(this.context);
      return;
    case 10:
      showCancelDialog(8);
      return;
    }
  }

  @Override
  public final void onCancel() {
    super.onCancel();
    // Affirming the cancel question (5, 6, 8) reports a user cancel. RETRY in state 10, after a
    // rejected PIN or credentials, reopens the PIN dialog, and in state 4 it resubmits.
    switch (this.state) {
    case 1:
      this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
      break;
    case 5:
    case 6:
    case 8:
      this.errorResult.setResultAndInfo("A10002", "User cancel the payment.");
      this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
      break;
    case 10:
      showPinDialog(this.context);
      break;
    case 7:
    case 9:
      this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
      break;
    case 4:
      submit();
    }
  }

  @Override
  public final void onInput(String pin, String serialNo) {
    super.onInput(pin, serialNo);
    // The PIN dialog passes the PIN first and the serial number second.
    this.pinRequest.setCodeAndPin(serialNo, pin);
    submit();
  }

  @Override
  public final void submit() {
    super.submit();
    if (PinPaymentRequest.isNetworkAvailable(this.context)) {
      try {
        HashMap data = this.pinRequest.toParams();
        String params = PasswordHelper.sign(data, this.pinRequest.toRequestParams(), BaseRequest.getSecretKey());

        DebugLog.log("====pinpayment====", "pinpay post data  ==== [hidden]");

        HttpRequest request = new HttpRequest(this.context, getBaseUrl() + "payments/pin", this, null, params);

        request.send();
        // State 3 marks the request as sent. onResponse replaces it.
        this.state = 3;
      } catch (Exception e) {
        // Any exception while signing or sending ends the flow with A10019 in state 7.
        this.errorResult.setResultAndInfo("A10019", "The device unSupport." + e.getMessage());
        showErrorDialog(7, 
          "Payment service is currently unavailable. Please try again later.");
      }
    }
    else
    {
      showRetryDialog(4, 
        "No internet connection. Please open your internet connection and try again.");
    }
  }

  @Override
  public final boolean onResponse(HttpResponse result) {
    // Set first, so a dialog shown by the base handler or below replaces it with that dialog's
    // state.
    this.state = 2;
    if (super.onResponse(result)) return true;
    this.pinResponse = new PaymentStatus(result.body);
    String signature = this.pinResponse.getSignature();
    boolean verify = PasswordHelper.verifySignature(this.pinResponse.toParams(), BaseRequest.getSecretKey(), signature);
    if (verify == true) {
      String paymentStatusCode = this.pinResponse.getPaymentStatusCode();
      // handleStatusCode shows the failure dialog itself for any status other than 00.
      if (handleStatusCode(paymentStatusCode)) {
        String content = "Congratulations! You have successfully paid " + this.pinResponse.getCurrencyCode() + " " + AmountFormatter.formatAmount(this.pinResponse.getAmount()) + " with your AcmePoints Pin.";
        this.errorResult.setResultAndInfo("A10000", content);
        this.pinResponse.putToBundle(this.errorResult.toBundle());
        // State 1 makes the OK button report the success bundle through onCancel.
        this.state = 1;
        showErrorDialog(this.state, content);
      }
    } else {
      this.errorResult.setResultAndInfo("40103", "Invalid secret key.");
      showErrorDialog(7, 
        "Payment service is currently unavailable. Please try again later.");
    }

    return true;
  }
}
