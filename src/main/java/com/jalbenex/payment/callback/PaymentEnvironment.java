/*
 * Base for the payment flows. It holds the context, the listener, the result being built and the
 * int state, and it turns HTTP replies and payment status codes into result codes and message
 * dialogs. Subclasses override the DialogCallback methods, call super first, and show dialogs
 * through showErrorDialog, showRetryDialog and showCancelDialog. Each of these sets state before
 * showing, so the next button press can be routed. Static settings choose the sandbox or live host
 * and http or https for every flow.
 */
package com.jalbenex.payment.callback;

import android.content.Context;
import android.text.TextUtils;

import com.android.network.HttpResponse;
import com.jalbenex.payment.dialog.BaseDialog;
import com.jalbenex.payment.dialog.MessageDialog;
import com.jalbenex.payment.model.PaymentResult;
import com.jalbenex.payment.util.DebugLog;

public class PaymentEnvironment
  implements DialogCallback
{
  private static boolean sandbox;
  /**
   * Subclasses set this to 4 for PIN and 8 for carrier billing. At 8, 4xx replies get one generic
   * message.
   */
  protected int channel = 0;
  protected PaymentListener callback;
  protected Context context;
  /**
   * Each step overwrites this result, and the listener receives it when the flow ends. Until then
   * it stands as a user cancel.
   */
  protected PaymentResult errorResult = new PaymentResult("A10002", "User cancel the payment.");
  protected int state;
  /**
   * The request code passed to the listener. At 2, onResponse reports errors straight to the
   * listener instead of showing a dialog.
   */
  protected int callbackCode = 1;
  public static boolean isSandbox()
  {
    return sandbox;
  }
  private static boolean plainHttp;
  private static String baseUrlOverride = "";

  public PaymentEnvironment(Context context, PaymentListener callback) {
    this.callback = callback;
    this.context = context;
  }

  public static void setSandbox(boolean sb) {
    sandbox = sb;
  }

  public static void setTestKey(String key) {
    // Only the key "moltest1" selects plain http. The |= can turn debug logging on but never off.
    plainHttp = !TextUtils.isEmpty(key) ? "moltest1".equals(key) : false;
    DebugLog.enabled |= plainHttp;
  }

  private int getDialogType() {
    return (this instanceof PayToGoCallback) ? BaseDialog.MODE_P2G : BaseDialog.MODE_DEFAULT;
  }

  public static String getBaseUrl() {
    // A non-empty override replaces the whole URL. Otherwise plainHttp picks the scheme and
    // sandbox picks the host.
    if (!TextUtils.isEmpty(baseUrlOverride)) {
      return baseUrlOverride;
    }

    String url = plainHttp ? "http://" : "https://";
    url = url + (sandbox ? "sandbox.api.payments.example/payout/" : "api.payments.example/payout/");
    return url;
  }

  @Override
  public void onStart()
  {
  }

  @Override
  public void onCancel() {
  }

  @Override
  public boolean onResponse(HttpResponse result) {
    // Returns false only for a 200 reply, which leaves the body to the subclass. Every other code
    // records a result and returns true.
    int statusCode = result.statusCode;
    String errorInfo;
    if (this.callbackCode == 2) {
      switch (statusCode) {
      case 408:
        this.errorResult.setResultAndInfo("A10001", "Network timeout.");
        this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
        return true;
      case 404:
      case 400:
      case 401:
        this.errorResult.parseMessage(result.body);
        this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
        return true;
      case 200:
        return false;
      default:
        this.errorResult.setResultAndInfo("A10004", result.body);
        this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
        return true;
      }
    }

    switch (statusCode) {
    case 408:
      this.errorResult.setResultAndInfo("A10001", "Network timeout.");
      showErrorDialog(9, "Network timeout.");
      return true;
    case 404:
    case 400:
    case 401:
      this.errorResult.parseMessage(result.body);
      this.errorResult.normalizeError();
      // Other channels map known codes. For example, 40007 and 40105 offer RETRY in state 10, and
      // 40008 shows the insufficient-funds text with OK in state 7.
      if (this.channel == 8) {
        errorInfo = "Sorry,we are unable to process your request at this time.Please try again later. ";
      }
      else if (this.errorResult.result.equals("40007")) {
        errorInfo = "Invalid serial number and pin combination. Please try again.";
        showRetryDialog(10, errorInfo);
        return true;
      }
      else
      {
        if (this.errorResult.result.equals("40105")) {
          errorInfo = "Invalid email or password. Please try again.";
          showRetryDialog(10, errorInfo);
          return true;
        }if (this.errorResult.result.equals("40008")) {
          errorInfo = "Unable to pay due to insufficient funds.";
        }
        else {
          errorInfo = "Payment service is currently unavailable. Please try again later.";
        }
      }

      showErrorDialog(7, errorInfo);
      return true;
    case 200:
      return false;
    default:
      this.errorResult.setResultAndInfo("A10004", result.body);
      showErrorDialog(9, "Payment service is currently unavailable. Please try again later.");
      return true;
    }
  }

  public final boolean handleStatusCode(String status) {
    // Returns true only for 00. Any other status sets an A1000x result and shows a matching
    // message in state 7, whose OK reports it.
    if (status.equals("00"))
    {
      return true;
    }

    String errorMessage;
    if (status.equals("01"))
    {
      errorMessage = "Your payment is in process.";
      this.errorResult.setResultAndInfo("A10005", 
        "Payment has not complete or in middle of processing"); } else { if (status.equals("02"))
      {
        errorMessage = "Your payment session is expired.";
        this.errorResult.setResultAndInfo("A10006", "Payment has been failed as expired.");
      }
      else {
        errorMessage = "Your payment is failed to proceed.";
        this.errorResult.setResultAndInfo("A10007", "Payment for the given transaction failed.  ");
      }
    }
    showErrorDialog(7, errorMessage);
    return false;
  }

  /**
   * Unlike handleStatusCode, a status other than 00 goes straight to the listener with no dialog.
   * PayToGoCallback overrides this.
   */
  public boolean notifyStatusFailure(String status) {
    String errorInfo;
    if (status.equals("00")) {
      return true;
    }
    if (status.equals("01")) {
      this.errorResult.setResultAndInfo("A10005", 
        "Payment has not complete or in middle of processing");
    }
    else if (status.equals("02")) {
      this.errorResult.setResultAndInfo("A10006", "Payment has been failed as expired.");

    }
    else
    {
      errorInfo = "Payment for the given transaction failed.  ";
      this.errorResult.setResultAndInfo("A10007", errorInfo);
    }

    this.callback.onResult(this.callbackCode, this.errorResult.toBundle());
    return false;
  }

  @Override
  public void submit()
  {
  }

  @Override
  public void onInput(String first, String second)
  {
  }

  protected final void showErrorDialog(int state, String message) {
    this.state = state;
    // In sandbox the result code is appended, for example "Network timeout. (A10001)".
    if (sandbox) {
      message = message + " (" + this.errorResult.result + ")";
    }
    MessageDialog dialog = 
      new MessageDialog(this.context, this, message, 
      MessageDialog.HIDE_CANCEL, 
      getDialogType());

    dialog.lock();
    dialog.setAffirmText("OK");
    dialog.show();
  }

  protected final void showRetryDialog(int state, String message)
  {
    // Unlike showErrorDialog, this dialog is not locked and shows a cancel button, which reaches
    // onStart with this state.
    this.state = state;
    if (sandbox) {
      message = message + "(" + this.errorResult.result + ")";
    }
    MessageDialog dialog = 
      new MessageDialog(this.context, this, message, 
      MessageDialog.SHOW_CANCEL, 
      getDialogType());

    dialog.setAffirmText("RETRY");
    dialog.show();
  }

  protected final void showCancelDialog(int state) {
    // The question's affirm reaches onCancel and its cancel reaches onStart, and both are routed
    // on the state set here.
    this.state = state;

    new MessageDialog(this.context, this, "Cancel the payment?", MessageDialog.SHOW_CANCEL, getDialogType()).show();
  }
}
