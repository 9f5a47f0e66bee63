/*
 * Runs each MolPayment flow in Robolectric against a local PaymentServer that is seeded per test
 * through its static fields (paid, cards, accounts, wallets, payments). pay builds the order
 * Bundle and picks the flow by channel id: 8 for carrier billing, 4 for PIN card, 5 for wallet,
 * and none for the hosted web page. The tests find SDK views by resource name, press buttons, and
 * pump the main looper with waitFor, because server replies arrive on another thread. The
 * callback's code and Bundle, kept in fields, are checked after the final message dialog is
 * confirmed. A few tests call PaymentResult and PaymentOrder directly.
 */
package com.jalbenex.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalbenex.payment.dialog.MessageDialog;
import com.jalbenex.payment.dialog.PinInputDialog;
import com.jalbenex.payment.model.BaseRequest;
import com.jalbenex.payment.model.PaymentOrder;
import com.jalbenex.payment.model.PaymentResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import paymentserver.PaymentServer;

/** Each flow from the dispatcher, as MolPayManager calls it, to the result it reports (server: the stand-in). */
@RunWith(RobolectricTestRunner.class)
public class MolPaymentTest {
    /**
     * Host activity for the SDK's dialogs, rebuilt for each test.
     */
    private Activity activity;
    /**
     * Written by the callback in pay and read after mol_affirm ends the flow; both stay unset
     * until the SDK reports.
     */
    private Bundle result;
    private int resultCode;

    @Before
    public void setUp() throws Exception {
        // The server is started with the same two ids that pay passes to the MolPayment
        // constructor, though in the opposite argument order.
        PaymentServer.start("app1", "moltest1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** MolPayManager's init and pay: the order Bundle, with the channel that picks the flow. */
    private void pay(int channelId) throws Exception {
        // Test mode is switched on before the MolPayment is built.
        MolPayment.setTestMode(true);
        MolPayment payment = new MolPayment(activity, "moltest1", "app1");
        Bundle bundle = new Bundle();
        bundle.putString("referenceId", "order-1");
        // An amount of 500 is what the wallet test compares points against: 300 points fall short,
        // while 900 pay and leave 400.
        bundle.putLong("amount", 500);
        bundle.putString("currencyCode", "MYR");
        bundle.putString("customerId", "role-1");
        bundle.putString("description", "100 gems");
        // With channelId 0 the Bundle carries no channel at all, which is how openPaymentPage
        // reaches the web page flow.
        if (channelId != 0) {
            bundle.putInt("channelId", channelId);
        }
        payment.pay(activity, bundle, (code, bundleResult) -> {
            resultCode = code;
            result = bundleResult;
        });
    }

    /** Runs the main looper (its clock moving by step) until the condition holds; replies come from another thread. */
    private void waitFor(Duration step, BooleanSupplier condition) throws InterruptedException {
        // Makes at most 1000 rounds, each advancing the looper clock by step and sleeping 10 ms; a
        // step of ZERO only runs tasks already due, while 10-second steps let delayed polling run
        // quickly.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        // The failure message carries the message dialog's text, so a timeout shows which message
        // was on screen instead.
        assertTrue("timed out; on screen: " + message(), condition.getAsBoolean());
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor(Duration.ZERO, condition);
    }

    private View view(Dialog dialog, String name) {
        // Looks ids up by name in the host's package, so the SDK's layouts are reached without
        // referencing its R class.
        return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the message dialog on screen, or "". */
    private String message() {
        Dialog dialog = latest();
        // Anything other than a showing MessageDialog yields "", so waitFor conditions using
        // startsWith stay false until the message is up.
        return dialog instanceof MessageDialog && dialog.isShowing() ? ((TextView) view(dialog, "mol_alter_msg")).getText().toString() : "";
    }

    private void press(String button) {
        // Clicks on whatever dialog is newest and then idles, so a step that replaces the dialog
        // finishes before the next lookup.
        view(latest(), button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void back() {
        // Only the key-down event is sent, straight to the newest dialog.
        latest().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void enter(String field, String text) {
        ((EditText) view(latest(), field)).setText(text);
    }

    private void submitPin(String serial, String pin) {
        enter("mol_serial_no", serial);
        enter("mol_pin_code", pin);
        press("mol_pin_input");
    }

    @Test
    public void carrierBillingSendsTheSmsThenPollsUntilThePaymentExpires() throws Exception {
        // The operator code begins with 502, the country code under which the carrier config is
        // cached, as the next test shows.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator("50212");
        pay(8);
        enter("mol_paytogo_msisdn", "0123456789");
        // This button picks 1000 cents, the amount the server records below, rather than the
        // order's 500.
        press("mol_ten_money");
        press("mol_paytogo_submit");
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        // The SMS goes out only after the server's reply, so waitFor runs until the shadow has
        // recorded one.
        waitFor(() -> sms.getLastSentTextMessageParams() != null);
        assertEquals("the amount picked, in cents", "1000", PaymentServer.payments.values().iterator().next().get("amount"));
        assertEquals(PaymentServer.SHORT_CODE, sms.getLastSentTextMessageParams().getDestinationAddress());
        assertTrue(sms.getLastSentTextMessageParams().getText().startsWith("PAY "));
        // Fires the SMS's sent PendingIntent with RESULT_OK as the radio would, which moves the
        // SDK on to polling the payment's status.
        sms.getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, null);

        // Ten-second looper steps let the repeated status queries run until the server reports the
        // payment expired, which shows the "Sorry" message.
        waitFor(Duration.ofSeconds(10), () -> message().startsWith("Sorry"));
        assertEquals("0123456789", activity.getSharedPreferences("mol_phone_num", 0).getString("mol_phone", ""));
        press("mol_affirm");
        assertEquals(1, resultCode);
        assertEquals("A10006", result.getString("result"));
        assertEquals("order-1", result.getString("referenceId"));
    }

    /** The sample number the carrier billing dialog shows on that network operator, once it is shown. */
    private String sampleNumber(String networkOperator) throws Exception {
        // The sample number's view is taken from the dialog at once but checked only after it
        // becomes visible.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setNetworkOperator(networkOperator);
        pay(8);
        TextView sample = (TextView) view(latest(), "mol_phone_num");
        waitFor(() -> sample.getVisibility() == View.VISIBLE);
        return sample.getText().toString();
    }

    @Test
    public void carrierConfigurationShowsTheSampleNumberForTheMccAndIsCached() throws Exception {
        assertEquals("0123811111", sampleNumber("50212"));
        // The first call fetches the carrier config and caches its json under mol_phone_info,
        // keyed by the operator's first three digits.
        assertTrue(activity.getSharedPreferences("mol_phone_info", 0).getString("json", "").contains("\"502\""));

        pay(8);
        // The second pay reads the cache, so the number is read without waiting.
        assertEquals("from the cache, at once", "0123811111", ((TextView) view(latest(), "mol_phone_num")).getText().toString());
    }

    @Test
    public void carrierBillingWithoutANetworkOperatorShowsTheDefaultSample() throws Exception {
        // An empty operator gives no country code to look up, yet the same sample shows.
        assertEquals("0123811111", sampleNumber(""));
    }

    @Test
    public void pinCardPaysAndItsResultBundleReachesTheCallback() throws Exception {
        PaymentServer.paid = true;
        // Each card entry holds pin and value; a value of 1000 is what the message shows as MYR
        // 10.00 and the result reports as its amount, instead of the ordered 500.
        PaymentServer.cards.put("SN12345", new String[] {"PIN123456", "1000"});
        pay(4);
        submitPin("SN12345", "PIN123456");
        waitFor(() -> message().startsWith("Congratulations!"));
        assertTrue(message().contains("MYR 10.00"));
        press("mol_affirm");
        assertEquals(1, resultCode);
        assertEquals("A10000", result.getString("result"));
        assertEquals(1000, result.getLong("amount"));
        assertEquals("order-1", result.getString("referenceId"));
        assertEquals("role-1", result.getString("customerId"));
        assertNotNull(result.getString("paymentId"));
    }

    @Test
    public void wrongPinOffersRetryAndAnUnpaidCardIsDeclined() throws Exception {
        // PaymentServer.paid is left unset here, which lets the correct PIN still end in a
        // decline.
        PaymentServer.cards.put("SN12345", new String[] {"PIN123456", "1000"});
        pay(4);
        submitPin("SN12345", "PIN999999");
        waitFor(() -> message().startsWith("Invalid serial number and pin"));
        // Confirming the invalid-PIN message brings the PIN dialog back for another try.
        press("mol_affirm");
        assertTrue(latest() instanceof PinInputDialog);
        submitPin("SN12345", "PIN123456");
        waitFor(() -> message().startsWith("Your payment is failed"));
        press("mol_affirm");
        // The decline reports A10007, while a wrong PIN does not end the flow.
        assertEquals("A10007", result.getString("result"));
    }

    @Test
    public void walletLogsInOffersItsWalletsDisablesPayWithoutPointsAndPays() throws Exception {
        PaymentServer.paid = true;
        PaymentServer.accounts.put("player@mail.example", "secret1");
        PaymentServer.wallets.add(new String[] {"MY", "Malaysia", "MYR", "300"});
        PaymentServer.wallets.add(new String[] {"SG", "Singapore", "SGD", "900"});
        pay(5);
        enter("mol_wallet_email", "player@mail.example");
        enter("mol_wallet_pwd", "secret1");
        press("mol_wallet_pay");
        waitFor(() -> latest() != null && view(latest(), "mol_wallet_pays") != null);
        Dialog payDialog = latest();
        assertEquals("Malaysia", ((TextView) view(payDialog, "mol_money_type")).getText().toString());
        // The first wallet, MY, is selected by default; 300 points are below the 500 amount, so
        // the pay button is disabled.
        assertFalse("300 points do not pay 500", view(payDialog, "mol_wallet_pays").isEnabled());

        // mol_isfolder expands the panel that holds mol_other_wallets, which opens the wallet list
        // dialog.
        view(payDialog, "mol_isfolder").performClick();
        view(payDialog, "mol_other_wallets").performClick();
        ListView list = (ListView) view(latest(), "mol_wallet_select_list");
        // Position 1 is the second wallet added, Singapore with 900 points, which covers 500 and
        // enables pay.
        list.performItemClick(null, 1, 1);
        assertEquals("Singapore", ((TextView) view(payDialog, "mol_money_type")).getText().toString());
        assertTrue(view(payDialog, "mol_wallet_pays").isEnabled());

        view(payDialog, "mol_wallet_pays").performClick();
        waitFor(() -> message().startsWith("Congratulations!"));
        // After paying, 900 - 500 leaves 400 points, shown with the SGD 4.00 value the server
        // gives for them.
        assertTrue(message(), message().contains("Remaining balance is 400 MOLPoints/SGD 4.00"));
        press("mol_affirm");
        assertEquals("A10000", result.getString("result"));
    }

    @Test
    public void walletAccountWithoutWalletsCannotPay() throws Exception {
        PaymentServer.accounts.put("player@mail.example", "secret1");
        pay(5);
        enter("mol_wallet_email", "player@mail.example");
        enter("mol_wallet_pwd", "secret1");
        press("mol_wallet_pay");
        waitFor(() -> latest() != null && view(latest(), "mol_wallet_pays") != null);
        // With an empty wallet list, the refusal happens on the main thread at once, so no waiting
        // is needed.
        view(latest(), "mol_wallet_pays").performClick();
        assertTrue(message(), message().startsWith("Unable to pay due to insufficient funds."));
    }

    @Test
    public void serverMessageWhoseInfoHoldsAParenthesisKeepsItsCode() {
        PaymentResult parsed = new PaymentResult("A10002", "");
        // Only the first parenthesised group becomes the code; the later "(wallet MY)" stays
        // inside resultInfo, and the initial A10002 is replaced by 40008.
        parsed.parseMessage("{\"message\":\"(40008) Insufficient funds (wallet MY).\"}");
        assertEquals("40008", parsed.result);
        assertEquals("Insufficient funds (wallet MY).", parsed.resultInfo);
    }

    @Test
    public void virtualCurrencyRateIsSentWithADecimalPointInAnyLocale() {
        Locale locale = Locale.getDefault();
        // The German locale formats decimals with a comma, so the param must still come out as
        // "1.50".
        Locale.setDefault(Locale.GERMANY);
        try {
            Bundle bundle = new Bundle();
            bundle.putFloat("virtualCurrencyRate", 1.5f);
            assertEquals("1.50", new PaymentOrder(new BaseRequest("app1", "moltest1"), bundle, null).toParams().get("virtualCurrencyRate"));
        } finally {
            // Restores the JVM's default locale, which is global and would otherwise leak into
            // later tests.
            Locale.setDefault(locale);
        }
    }

    /** The hosted page's link of that id (the stand-in's page), as the WebView would follow it. */
    private static String pageLink(String url, String id) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // Fetches the page over HTTP and pulls out the href of the anchor with that id, with
            // the id written directly before href.
            Matcher link = Pattern.compile("id=\"" + id + "\" href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            assertTrue(link.find());
            return link.group(1);
        }
    }

    private WebView openPaymentPage() throws Exception {
        pay(0);
        // The page is opened only after the server answers the order, so the test waits for the
        // started intent.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MOLPointsActivity page = Robolectric.buildActivity(MOLPointsActivity.class, intent).setup().get();
        // The WebView is read as the first child of the content frame, since MOLPointsActivity is
        // built here from the SDK's own intent.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webPaymentShowsTheServersPageAndReportsExpiryAfterPendingQueries() throws Exception {
        WebView web = openPaymentPage();
        String url = shadowOf(web).getLastLoadedUrl();
        // The first URL the WebView loads must be the server's pay page.
        assertTrue(url, url.startsWith("http://sandbox.api.payments.example/payout/pay/"));
        // Hands the page's pay link to the WebViewClient as if the user tapped it, which starts
        // the pending status queries that end in the expiry message and A10006.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, pageLink(url, "pay"));
        waitFor(() -> message().startsWith("Payment service is currently unavailable"));
        press("mol_affirm");
        assertEquals("A10006", result.getString("result"));
    }

    @Test
    public void forgedPageResultIsRejected() throws Exception {
        WebView web = openPaymentPage();
        String forged = "{\"resultCode\":\"A10000\",\"resultMes\":\"Paid.\",\"PaymentDate\":\"2026-01-01T00:00:00Z\",\"signature\":\"00\"}";
        // Sends a result JSON in the return URL's result parameter whose signature the server
        // never issued; the flow must report 40103 instead of A10000.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://payment-return.example?result=" + Uri.encode(forged));
        shadowOf(Looper.getMainLooper()).idle();
        press("mol_affirm");
        assertEquals("40103", result.getString("result"));
    }

    @Test
    public void backAsksToCancelThePaymentAndReportsTheCancel() throws Exception {
        pay(4);
        back();
        // Back on the PIN dialog asks for confirmation instead of ending the payment.
        assertEquals("Cancel the payment?", message());
        press("mol_cancel");
        assertTrue("no: back to the PIN dialog", latest() instanceof PinInputDialog);
        // The second back confirms with mol_affirm, and the cancel then reaches the callback as
        // A10002.
        back();
        press("mol_affirm");
        assertEquals(1, resultCode);
        assertEquals("A10002", result.getString("result"));
    }
}
