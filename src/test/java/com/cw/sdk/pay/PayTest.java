/*
 * Tests PayManager.startPay from an order shaped like Unity's through the confirm dialog and pay
 * list to each payer and on to the game's listener, with the local SdkServer and PaymentServer
 * answering. Static flags on BillingService, PayPal and SdkServer decide whether a purchase,
 * approval or charge succeeds, so tearDown resets them along with stopping the server. setUp
 * clears the PayManager singleton, initialises the SDK on a bare activity and records each
 * onPayResult in paid and each onResult type in results. Tests build an order with order, get past
 * the confirm dialog with payAccepted, then tap the dialog that appears, and use waitFor whenever
 * a server answer comes from another thread.
 */
package com.cw.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.braintreepayments.api.PayPal;
import com.cw.sdk.CwSdk;
import com.cw.sdk.DefaultSdkListener;
import com.cw.sdk.PayManager;
import com.cw.sdk.PayParams;
import com.cw.sdk.PayResult;
import com.cw.sdk.SdkConfig;
import com.cw.sdk.R;
import com.cw.sdk.view.WebViewDialog;
import com.cw.sdk.view.agreement.AgreementContentWebViewDialog;
import com.cw.sdk.view.pay.CreditCardDialog;
import com.cw.sdk.view.pay.PayListDialog;
import com.jalbenex.payment.MOLPointsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import billing.BillingService;
import paymentserver.PaymentServer;
import sdkserver.SdkServer;

/** From PayManager.startPay with the order as Unity's Pay builds it, through the pay list, to each payer's result
 *  (the APK and PaymentWall ways also start from a Unity order in UnityHostTest). */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private Activity activity;
    /**
     * Each PayResult the game receives, oldest first.
     */
    private final List<PayResult> paid = new ArrayList<>();
    /**
     * The type of each onResult call in arrival order; tests compare it with List.of.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkServer.start();
        // The second argument matches the mol_secret_key that
        // molFailingWithThePhoneStateGrantedReportsTheFailure configures.
        PaymentServer.start("app1", "moltest1");
        // Nulling the static instance makes getInstance build a fresh PayManager, so fields such
        // as lastPayTime do not carry over from an earlier test.
        Field instance = PayManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CwSdk.getInstance().init(activity);
        CwSdk.getInstance().setSdkListener(new DefaultSdkListener() {
            @Override
            public void onPayResult(PayResult payResult) {
                paid.add(payResult);
            }

            @Override
            public void onResult(int type, String msg) {
                results.add(type);
            }
        });
        // Initialised after CwSdk.init and the listener, with the config CwSdk holds.
        PayManager.getInstance().init(CwSdk.getInstance().getSdkConfig());
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        // Static flags outlive the test instance, so each is put back to false.
        SdkServer.paid = false;
        BillingService.paid = false;
        PayPal.approved = false;
    }

    /** The order as MainActivity.Pay builds it; ways: the pay list's items (id:name). */
    private static PayParams order(boolean show, String... ways) {
        StringBuilder list = new StringBuilder();
        for (String way : ways) {
            String[] w = way.split(":");
            // Each way "id:name" becomes one item; "6:Card" gives
            // {"id":"6","name":"Card","productId":"gem100"}, and items after the first are
            // preceded by a comma.
            list.append(list.length() == 0 ? "" : ",").append("{\"id\":\"").append(w[0]).append("\",\"name\":\"")
                    .append(w[1]).append("\",\"productId\":\"gem100\"}");
        }
        PayParams params = new PayParams();
        // The whole order travels as JSON in productId; with show true and only "6:Card" the list
        // holds that single item.
        params.setProductId("{\"productId\":\"gem100\",\"level\":1,\"show\":" + show + ",\"list\":[" + list + "]}");
        params.setProductName("100 gems");
        // 1999 is shown as "19.99" on the confirm and card dialogs.
        params.setPrice(1999);
        params.setServerId("1");
        params.setServerName("S1");
        params.setRoleId("role-1");
        params.setRoleName("Hero");
        params.setRoleLevel(10);
        params.setVip(0);
        // nanoTime keeps the order ids of one run distinct.
        params.setOrderID("order-" + System.nanoTime());
        params.setCurrencyCode("USD");
        params.setCpOrderID("goods-1");
        params.setExtension("ext");
        return params;
    }

    /** A colour that shows on the white dialogs. */
    private static boolean dark(int colour) {
        // Luminance runs from 0 for black to 1 for white; below 0.5 counts as dark.
        return Color.luminance(colour) < 0.5f;
    }

    private static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of idling plus a 10 ms sleep, about 5 s; unlike the sign-in tests it
        // never advances the fake clock.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** startPay, then the confirm dialog with the accept box ticked and Buy. */
    private void payAccepted(PayParams params) {
        PayManager.getInstance().startPay(params);
        idle();
        // The newest dialog is taken as the confirm; nothing waits after Buy, so callers expecting
        // a server answer use waitFor.
        Dialog confirm = latest();
        ((CheckBox) confirm.findViewById(R.id.check_pay_confirm_accept)).setChecked(true);
        click(confirm, R.id.btn_pay_confirm_buy);
    }

    @Test
    public void confirmNeedsTheAcceptBoxThenTheListHandsTheTappedWayToItsPayer() {
        // Three ways; list position 1 is "6:Card".
        PayManager.getInstance().startPay(order(true, "1:Google", "6:Card", "51:T-money"));
        idle();
        Dialog confirm = latest();
        assertEquals("19.99", ((TextView) confirm.findViewById(R.id.text_pay_confirm_amount)).getText().toString());
        assertEquals("USD", ((TextView) confirm.findViewById(R.id.text_pay_confirm_unit)).getText().toString());
        // The text link opens the privacy page in the agreement dialog.
        click(confirm, R.id.text_pay_confirm_ds);
        assertTrue(latest() instanceof AgreementContentWebViewDialog);
        assertEquals("https://www.sdk-portal.example/a/Privacy",
                shadowOf((WebView) latest().findViewById(R.id.web_agreement)).getLastLoadedUrl());
        // Dismissing the page returns the checks to the confirm dialog.
        latest().dismiss();
        CheckBox accept = confirm.findViewById(R.id.check_pay_confirm_accept);
        // colorControlNormal from the box's theme is the colour of an unticked box, which must be
        // dark.
        assertTrue("the unticked box shows on the white dialog", dark(accept.getContext().obtainStyledAttributes(
                new int[]{android.R.attr.colorControlNormal}).getColorStateList(0).getDefaultColor()));
        // Without the tick, Buy only toasts and the confirm stays open.
        click(confirm, R.id.btn_pay_confirm_buy);
        assertEquals("Please accept protocol", ShadowToast.getTextOfLatestToast());
        assertTrue(confirm.isShowing());
        accept.setChecked(true);
        click(confirm, R.id.btn_pay_confirm_buy);
        Dialog list = latest();
        assertTrue(list instanceof PayListDialog && list.isShowing());
        RecyclerView recycler = list.findViewById(R.id.recycler_pay_list);
        // A RecyclerView that was never measured and laid out has no view holders, so
        // findViewHolderForAdapterPosition would return null.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 600, 600);
        assertEquals(3, recycler.getAdapter().getItemCount());
        // Tapping position 1, the card way, closes the list and opens the card form.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertFalse(list.isShowing());
        assertTrue(latest() instanceof CreditCardDialog);
    }

    @Test
    public void googlePlayBillingAnswersUnpaid() {
        // With show false and no ways, a result arrives after one idle without any confirm being
        // tapped; as BillingService.paid is false the listener gets type 11 and no PayResult.
        PayManager.getInstance().startPay(order(false));
        idle();
        assertEquals(List.of(11), results);
        assertTrue(paid.isEmpty());
    }

    @Test
    public void googlePlayPurchaseCheckedByTheServerReachesTheGame() throws Exception {
        // The purchase succeeds and the server accepts its check; that check answers
        // asynchronously, hence the wait.
        BillingService.paid = true;
        SdkServer.paid = true;
        PayManager.getInstance().startPay(order(false));
        waitFor(() -> !results.isEmpty());
        assertEquals(List.of(10), results);
        assertEquals("gem100", paid.get(0).getProductID());
    }

    @Test
    public void molOpensThePaymentSdksPageAndItsFailureReachesTheGame() throws Exception {
        payAccepted(order(true, "3:MOL"));
        // The payer starts its page as an activity from the host rather than showing a dialog.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MOLPointsActivity.class.getName(), intent.getComponent().getClassName());
        MOLPointsActivity page = Robolectric.buildActivity(MOLPointsActivity.class, intent).setup().get();
        // The page's WebView is the first child of its content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String unsigned = "{\"resultCode\":\"A10000\",\"resultMes\":\"Paid.\",\"signature\":\"00\"}";
        // Simulates the page redirecting to its return URL with the JSON above, URL-encoded in the
        // result parameter.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://payment-return.example?result=" + Uri.encode(unsigned));
        idle();
        // The affirm button belongs to the payment library's resources, so its id is looked up by
        // name instead of through R.
        click(latest(), activity.getResources().getIdentifier("mol_affirm", "id", activity.getPackageName()));
        assertEquals(List.of(11), results);
        assertTrue(paid.isEmpty());
    }

    @Test
    public void molFailingWithThePhoneStateGrantedReportsTheFailure() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A config without an application code, used in place of the one from setUp.
        SdkConfig noApplicationCode = new SdkConfig();
        noApplicationCode.put("mol_test_mode", "true");
        noApplicationCode.put("mol_secret_key", "moltest1");
        MolPayManager.getInstance().init(noApplicationCode);
        payAccepted(order(true, "3:MOL"));
        // The failure is reported by the time payAccepted returns, so no waitFor is needed.
        assertEquals(List.of(11), results);
    }

    @Test
    public void paymentWallPageStaysWhenOneOfItsPartsFailsAndTakesNoPlainContent() throws Exception {
        payAccepted(order(true, "51:T-money"));
        waitFor(() -> latest() instanceof WebViewDialog);
        WebView web = latest().findViewById(R.id.web_payment_wall);
        // The page must refuse plain-http content inside secure pages.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        // A failed subresource (isForMainFrame false) for an http image; the page must remain
        // attached to its dialog.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1:30093/server/img/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, null);
        assertNotNull("the page stays in its dialog", web.getParent());
    }

    @Test
    public void paymentWallServerErrorReachesTheGame() throws Exception {
        // With the server down the payment wall request fails, and the listener still receives
        // type 11.
        SdkServer.stop();
        payAccepted(order(true, "51:T-money"));
        waitFor(() -> results.contains(11));
    }

    @Test
    public void anEmptyPayListIsShownToBeClosed() {
        // No ways: the list still opens, empty, and its cancel button closes it.
        payAccepted(order(true));
        Dialog list = latest();
        assertTrue(list instanceof PayListDialog && list.isShowing());
        click(list, R.id.image_pay_cancel);
        assertFalse(list.isShowing());
    }

    @Test
    public void aRecreatedHostShowsThePayListOnItself() throws Exception {
        payAccepted(order(true, "1:Google", "6:Card"));
        latest().dismiss();
        Activity recreated = Robolectric.buildActivity(Activity.class).setup().get();
        // Re-initialising with a new activity simulates the host being recreated.
        CwSdk.getInstance().init(recreated);
        Field lastPayTime = PayManager.class.getDeclaredField("lastPayTime");
        lastPayTime.setAccessible(true);
        // Zeroing lastPayTime keeps the second startPay from being measured against the first
        // one's time.
        lastPayTime.set(PayManager.getInstance(), 0L);
        payAccepted(order(true, "1:Google", "6:Card"));
        assertTrue(latest() instanceof PayListDialog && latest().isShowing());
        // The list's context must wrap the new activity, not the one it replaced.
        assertEquals(recreated, ((ContextWrapper) latest().getContext()).getBaseContext());
    }

    @Test
    public void payPalNonceIsChargedByTheServer() throws Exception {
        PayPal.approved = true;
        SdkServer.paid = true;
        payAccepted(order(true, "5:PayPal"));
        waitFor(() -> !paid.isEmpty());
        assertEquals("100 gems", paid.get(0).getProductName());
    }

    @Test
    public void payPalChargeDeclinedShowsTheFailure() throws Exception {
        // The approval succeeds but SdkServer.paid is false, so the server declines and an
        // AlertDialog shows "declined".
        PayPal.approved = true;
        payAccepted(order(true, "5:PayPal"));
        waitFor(() -> latest() instanceof AlertDialog && latest().isShowing());
        assertEquals("declined", shadowOf((AlertDialog) latest()).getMessage().toString());
        assertTrue(paid.isEmpty());
    }

    private static void submitCard(Dialog card, String number) {
        ((EditText) card.findViewById(R.id.edit_card_number)).setText(number);
        ((EditText) card.findViewById(R.id.edit_card_month)).setText("12");
        ((EditText) card.findViewById(R.id.edit_card_year)).setText("2099");
        ((EditText) card.findViewById(R.id.edit_card_cvc)).setText("123");
        click(card, R.id.btn_card_pay);
    }

    @Test
    public void stripeCardTokenIsChargedByTheServer() throws Exception {
        // The server accepts the charge, so a PayResult arrives and the form closes.
        SdkServer.paid = true;
        payAccepted(order(true, "6:Card"));
        Dialog card = latest();
        assertTrue(card instanceof CreditCardDialog);
        assertEquals("19.99 USD", ((TextView) card.findViewById(R.id.text_card_amount)).getText().toString());
        submitCard(card, "4242424242424242");
        assertTrue("typed digits show on the white form", dark(((EditText) card.findViewById(R.id.edit_card_number)).getCurrentTextColor()));
        waitFor(() -> !paid.isEmpty());
        assertFalse(card.isShowing());
    }

    @Test
    public void stripeRefusedCardAndDeclinedChargeToastTheFailure() throws Exception {
        payAccepted(order(true, "6:Card"));
        Dialog card = latest();
        // Only the last digit differs from the accepted number; the card client rejects it before
        // any charge and its reason is toasted.
        submitCard(card, "4242424242424241");
        assertEquals("the card client's reason", "Your card's details are invalid.", ShadowToast.getTextOfLatestToast());
        // A valid number, but SdkServer.paid is false, so the charge is declined; the form stays
        // open for another try.
        submitCard(card, "4242424242424242");
        waitFor(() -> "Card payment failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(card.isShowing());
        assertTrue(paid.isEmpty());
    }

    @Test
    public void creditCardAltOpensTheCardForm() {
        // Way id 9 leads to the same card form as id 6.
        payAccepted(order(true, "9:Card"));
        assertTrue(latest() instanceof CreditCardDialog && latest().isShowing());
    }
}
