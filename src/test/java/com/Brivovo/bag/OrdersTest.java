/*
 * Runs Robolectric tests for the screens that follow an order: the card form, the paged order
 * list, the cash-on-delivery tip, order detail actions and the handling of PayPal SDK results.
 * Each test places its orders directly through call(), posting a shipping address and then
 * saveorder. It then opens the screen under test with Robolectric.buildActivity and one string
 * extra, and checks what the screen shows against server.orders() and further server calls. Orders
 * are indexed in the order they were placed, so order(0) is the oldest.
 */
package com.Brivovo.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.activity.NewAddressActivity;
import com.Brivovo.activity.OrderDetailActivity;
import com.Brivovo.activity.OrderListActivity;
import com.Brivovo.activity.PaymentFormCheckActivity;
import com.Brivovo.activity.PaymentResultActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.net.IntentCodeManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;
import com.paypal.android.sdk.payments.ProofOfPayment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;

/** The card form, the order list, order detail and the PayPal SDK confirmation. */
public class OrdersTest extends BagBase {

    /**
     * A JSON address sent as both shipping and billing address; other tests derive variants from
     * it by string replacement.
     */
    static final String LONDON = "{\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"street\":\"221B Baker Street\",\"city\":\"London\","
            + "\"region\":\"Greater London\",\"postcode\":\"NW1 6XE\",\"telephone\":\"02079460000\",\"countryId\":\"GB\"}";

    /**
     * Casts straight to TextView, so a missing or non-text view fails with an exception.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A pending order of one dress paid by paymentId, to London, placed through the stand-in. */
    private String order(String paymentId) throws Exception {
        add("1001", 1);
        call("/checkout/shipping", "address", LONDON);
        return call("/checkout/saveorder", "billingAddress", LONDON, "shippingId", "standard",
                "paymentMethodId", paymentId, "isChoiceShippingInsurance", "1", "email", "guest@example.com").getString("orderId");
    }

    /**
     * Indexes the server's orders in placement order; an index past the end throws.
     */
    private JsonObject order(int i) {
        return server.orders().get(i);
    }

    /**
     * setup() drives the activity through create, start and resume, so it is on screen when
     * returned.
     */
    private <T extends Activity> T open(Class<T> type, String key, String value) {
        return Robolectric.buildActivity(type, new Intent(app, type).putExtra(key, value)).setup().get();
    }

    /**
     * Waits for the full-page loader to hide, which marks the order detail as loaded.
     */
    private OrderDetailActivity detail(String id) {
        OrderDetailActivity d = open(OrderDetailActivity.class, "id", id);
        waitFor("the order", () -> !shown(d.getWindow().getDecorView(), R.id.page_loading));
        return d;
    }

    @Test
    public void cardFormChecksChangesTheBillingAddressAndPays() throws Exception {
        String id = order("credit_card");
        // The list is opened with "goDetail" set to "no".
        OrderListActivity list = open(OrderListActivity.class, "goDetail", "no");
        waitFor("the list", () -> rows(list, R.id.recyclerview_order) == 1);
        // layout_paypal is the row's pay button, which opens the card form for a card order.
        row(list.getWindow().getDecorView(), R.id.recyclerview_order, 0).findViewById(R.id.layout_paypal).performClick();
        waitFor("the card form", () -> shadowOf(list).peekNextStartedActivity() != null);
        PaymentFormCheckActivity form = follow(list, PaymentFormCheckActivity.class);
        // Order numbers are shown as "#100" followed by the server id.
        assertEquals("#100" + id, text(form, R.id.text_pay_order));
        assertEquals("$46.97", text(form, R.id.text_pay_total)); // 39.99 + 4.99 + 1.99
        // The card form offers four payment-type rows.
        assertEquals(4, rows(form, R.id.recyclerview_payment_type));

        ((EditText) form.findViewById(R.id.edit_card_number)).setText("4111111111111111");
        // The number is regrouped into blocks of four as it is set: 16 digits give four groups.
        assertEquals("4111 1111 1111 1111", text(form, R.id.edit_card_number));
        ((EditText) form.findViewById(R.id.edit_expire_date)).setText("1230");
        // "1230" is shown as "12/30".
        assertEquals("12/30", text(form, R.id.edit_expire_date));
        ((EditText) form.findViewById(R.id.edit_cvv)).setText("12");
        // A two-digit CVV shows the cvv_error message.
        assertEquals(form.getString(R.string.cvv_error), text(form, R.id.text_cvv));
        form.findViewById(R.id.btn_pay).performClick();
        // Paying with the CVV invalid and the name empty is refused with a toast.
        assertEquals("Please fill in all the required information", toast());

        // a new billing address, sent with the order
        form.findViewById(R.id.layout_billing_address).performClick();
        NewAddressActivity a = follow(form, NewAddressActivity.class);
        // The billing address editor opens in edit mode, marked by "yes1".
        assertEquals("yes1", a.getIntent().getStringExtra("edit"));
        ((EditText) a.findViewById(R.id.edit_add_street)).setText("10 Downing Street");
        ((EditText) a.findViewById(R.id.edit_add_postcode)).setText("SW1A 2AA");
        a.findViewById(R.id.image_sure).performClick();
        // Hands the editor's result back as returnTo does, without first checking that the editor
        // is finishing.
        shadowOf(form).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The billing line joins street and postcode with one space.
        assertEquals("10 Downing Street SW1A 2AA", text(form, R.id.text_billing_2));
        // The new billing address is saved to the order on the server; the dialog closing marks
        // the end of that save.
        waitFor("the billing address saved", () -> !form.mClickLoadingDialog.isShowing());
        assertEquals("10 Downing Street", call("/order/detail", "orderId", id).getJSONObject("billingAddress").getString("street"));

        ((EditText) form.findViewById(R.id.edit_cvv)).setText("123");
        ((EditText) form.findViewById(R.id.edit_card_name)).setText("Ann Lee");
        // A valid CVV and a name let the payment go through. This server has not been set to
        // accept payments, so the result is a decline.
        form.findViewById(R.id.btn_pay).performClick();
        waitFor("the result", () -> shadowOf(form).peekNextStartedActivity() != null);
        PaymentResultActivity failed = follow(form, PaymentResultActivity.class);
        assertEquals("Payment declined", text(failed, R.id.failed_info));
        // The declined payment is still recorded, with the card masked to its last four digits.
        assertEquals("**** 1111", order(0).getAsJsonArray("payments").get(0).getAsJsonObject().get("reference").getAsString());
        assertEquals("pending", order(0).get("status").getAsString());
        // Only the first 12 digits and their spacing are kept locally.
        assertEquals("4111 1111 1111 ", com.Brivovo.utils.SharePerfaceUtils.getCardNumber(app)); // remembered but the last 4
        // the failed result: a guest asking for support is asked for an email
        failed.findViewById(R.id.text_goshop).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_dialog_nologin)).setText("guest@");
        tapInDialog(R.id.image_nologin_dialog);
        assertEquals("Please enter a valid email address", toast());
        // The view-order link opens the detail screen for the same order id.
        failed.findViewById(R.id.text_vieworder).performClick();
        assertEquals(id, follow(failed, OrderDetailActivity.class).getIntent().getStringExtra("id"));
    }

    /** Drags the list's pull-to-refresh layout up and lets go. */
    private static void pullUp(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void orderListPagesAndPaysPendingOrders() throws Exception {
        signUp("ann@example.com");
        // Twenty card orders plus the PayPal order make 21, one more than the first page holds.
        for (int i = 0; i < 20; i++) order("credit_card");
        // The two oldest orders are canceled; with newest first, order(1) becomes row 19 on page 1
        // and order(0) the only row on page 2.
        call("/order/cancel", "orderId", order(0).get("orderId").getAsString(), "reasonId", "1");
        call("/order/cancel", "orderId", order(1).get("orderId").getAsString(), "reasonId", "1"); // page 1's last row
        String paypal = order("paypal_rest");
        OrderListActivity list = open(OrderListActivity.class, "goDetail", "no");
        // Page 1 holds 20 rows, and the no-more footer stays hidden while more can load.
        waitFor("page 1", () -> rows(list, R.id.recyclerview_order) == 20);
        assertFalse(shown(list.getWindow().getDecorView(), R.id.layout_nomore));
        View first = row(list.getWindow().getDecorView(), R.id.recyclerview_order, 0);
        assertEquals("Pending Payment", ((TextView) first.findViewById(R.id.text_order_type)).getText().toString());
        // The newest order, the PayPal one, is listed first and still waits for payment.
        assertEquals("#100" + paypal, ((TextView) first.findViewById(R.id.text_order_number)).getText().toString());
        assertEquals("Ann Lee", ((TextView) first.findViewById(R.id.text_order_ship)).getText().toString());

        // Scrolling far past the end puts the list at its bottom, so the pull-up asks for the next
        // page.
        list.findViewById(R.id.scrollview).scrollTo(0, 100000); // to the end, then pull up
        pullUp(list.findViewById(R.id.refreshLayout));
        // Page 2 adds one row, 20 + 1 = 21, and the no-more footer appears.
        waitFor("page 2", () -> rows(list, R.id.recyclerview_order) == 21);
        assertTrue(shown(list.getWindow().getDecorView(), R.id.layout_nomore));
        View canceled = row(list.getWindow().getDecorView(), R.id.recyclerview_order, 20);
        assertEquals("Canceled", ((TextView) canceled.findViewById(R.id.text_order_type)).getText().toString());
        // A canceled order hides its pay button.
        assertEquals(View.GONE, canceled.findViewById(R.id.layout_paypal).getVisibility());
        for (int i = 0; i < 19; i++) { // rows rebound from the canceled row's view still offer to pay
            assertEquals(View.VISIBLE, row(list.getWindow().getDecorView(), R.id.recyclerview_order, i).findViewById(R.id.layout_paypal).getVisibility());
        }

        // Paying a PayPal order from the list opens the approval page and closes the list.
        row(list.getWindow().getDecorView(), R.id.recyclerview_order, 0).findViewById(R.id.layout_paypal).performClick();
        waitFor("the PayPal page", () -> shadowOf(list).peekNextStartedActivity() != null);
        ProductDeatilActivity page = follow(list, ProductDeatilActivity.class);
        assertEquals(server.baseUrl() + "/paypal/approve?orderId=" + paypal + "&navigationTitle=PayPal",
                page.getIntent().getStringExtra("url"));
        assertTrue(list.isFinishing());
    }

    @Test
    public void cashOnDeliveryOrderOnlyShowsItsTips() throws Exception {
        add("1001", 1);
        // replace also changes "Greater London" in the region, giving "Greater Riyadh", and the
        // country id becomes SA; no insurance flag is sent.
        String riyadh = LONDON.replace("London", "Riyadh").replace("\"GB\"", "\"SA\"");
        call("/checkout/shipping", "address", riyadh);
        call("/checkout/saveorder", "billingAddress", riyadh, "shippingId", "standard", "paymentMethodId", "cashondelivery",
                "email", "guest@example.com");
        OrderListActivity list = open(OrderListActivity.class, "goDetail", "no");
        waitFor("the list", () -> rows(list, R.id.recyclerview_order) == 1);
        row(list.getWindow().getDecorView(), R.id.recyclerview_order, 0).findViewById(R.id.layout_paypal).performClick();
        // The row's pay button only shows the cash-on-delivery tip, and no screen is started.
        assertEquals("Please have the amount ready when your parcel arrives.", toast());
        assertTrue(shadowOf(list).peekNextStartedActivity() == null);
    }

    @Test
    public void orderDetailChangesPaymentCopiesReordersAndCancels() throws Exception {
        String id = order("paypal_rest");
        OrderDetailActivity d = detail(id);
        // The detail screen shows the number as "Order#100" followed by the id.
        assertEquals("Order#100" + id, text(d, R.id.text_order_number));
        // 39.99 item + 4.99 standard shipping + 1.99 insurance = 46.97.
        assertEquals("$46.97", text(d, R.id.text_order_total));
        assertEquals("Standard Shipping", text(d, R.id.text_method));
        assertEquals(1, rows(d, R.id.recyclerview_order_type));
        // A PayPal order shows the PayPal logo.
        assertTrue(d.findViewById(R.id.image_paylogo).isShown());

        d.findViewById(R.id.text_editpayment).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The change-payment sheet lists two methods; row 1 is the card.
        assertEquals(2, ((androidx.recyclerview.widget.RecyclerView) sheet.findViewById(R.id.recyclerview_pay)).getAdapter().getItemCount());
        row(sheet, R.id.recyclerview_pay, 1).performClick(); // card
        tapInDialog(R.id.text_change);
        // The card label appearing marks the switch, which the server records as credit_card.
        waitFor("card payment", () -> d.findViewById(R.id.text_card).isShown());
        assertEquals("credit_card", order(0).get("paymentId").getAsString());
        d.findViewById(R.id.layout_paytype).performClick();
        waitFor("the card form", () -> shadowOf(d).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so later waits on started
        // activities begin empty.
        assertEquals(PaymentFormCheckActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

        d.findViewById(R.id.text_order_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the shown order number without "Order#".
        assertEquals("100" + id, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", toast());

        d.findViewById(R.id.image_reorder).performClick();
        tapInDialog(R.id.text_dialog_sure);
        waitFor("reordered", () -> "Added to bag successfully".equals(toast()));
        // Reordering puts the order's item back in the server bag, as SKU BV1001.
        assertEquals("BV1001", me().getAsJsonArray("cart").get(0).getAsJsonObject().get("sku").getAsString());

        d.findViewById(R.id.text_order_cancle).performClick();
        waitFor("the reasons", () -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_reason) != null);
        // With no reason chosen, confirming leaves the order pending.
        tapInDialog(R.id.text_sure); // no reason chosen: nothing is sent
        assertEquals("pending", order(0).get("status").getAsString());
        d.findViewById(R.id.text_order_cancle).performClick();
        waitFor("the reasons", () -> ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_reason) != null);
        row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.recyclerview_reason, 2).performClick();
        tapInDialog(R.id.text_sure);
        waitFor("canceled", () -> "Canceled".equals(text(d, R.id.text_order_type)));
        // Reason row 2 becomes the order's cancelReason text.
        assertEquals("I found a better price elsewhere", order(0).get("cancelReason").getAsString());
        // A canceled order hides both its cancel button and its payment section.
        assertFalse(d.findViewById(R.id.text_order_cancle).isShown() || d.findViewById(R.id.layout_payment).isShown());

        // the canceled order's detail arriving without a countdown still shows
        editAnswers("/order/detail", answer -> {
            JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
            json.getAsJsonObject("response").addProperty("countDown", "");
            return json.toString();
        });
        // A freshly opened detail screen must still load and show Canceled with that empty
        // countdown.
        assertEquals("Canceled", text(detail(id), R.id.text_order_type));
    }

    /** The PayPal SDK's answer for an approved payment, as PaymentActivity returns it. */
    private static Intent approved(String paymentId) throws Exception {
        // ProofOfPayment and PaymentConfirmation are built through their non-public constructors
        // made accessible by reflection.
        Constructor<ProofOfPayment> proof = ProofOfPayment.class.getDeclaredConstructor(
                String.class, String.class, String.class, String.class, String.class);
        proof.setAccessible(true);
        Constructor<PaymentConfirmation> c = PaymentConfirmation.class.getDeclaredConstructor(
                String.class, PayPalPayment.class, ProofOfPayment.class);
        c.setAccessible(true);
        // The confirmation carries a 46.97 USD sale and a proof in the approved state that holds
        // the given payment id.
        PaymentConfirmation confirmation = c.newInstance("mock",
                new PayPalPayment(new BigDecimal("46.97"), "USD", "Order", PayPalPayment.PAYMENT_INTENT_SALE),
                proof.newInstance("approved", paymentId, "2024-01-01T00:00:00Z", "sale", null));
        // The confirmation goes under the SDK's result-confirmation key, which is where the detail
        // screen reads it.
        return new Intent().putExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION, confirmation);
    }

    @Test
    public void payPalSdkResultIsConfirmedOnceWithTheServer() throws Exception {
        String id = order("paypal_rest");
        OrderDetailActivity d = detail(id);
        // A canceled result and an OK result with no confirmation are both ignored.
        shadowOf(d).callOnActivityResult(IntentCodeManager.TO_WEB, Activity.RESULT_CANCELED, null);
        shadowOf(d).callOnActivityResult(IntentCodeManager.TO_WEB, Activity.RESULT_OK, new Intent()); // no confirmation
        // Running everything queued on the main looper shows that neither result posted a payment
        // later.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, order(0).getAsJsonArray("payments").size());

        // The PAY-1 approval is posted to the server, which declines it by default; one payment is
        // recorded.
        shadowOf(d).callOnActivityResult(IntentCodeManager.TO_WEB, Activity.RESULT_OK, approved("PAY-1"));
        waitFor("the result", () -> shadowOf(d).peekNextStartedActivity() != null);
        PaymentResultActivity failed = follow(d, PaymentResultActivity.class);
        assertEquals("Payment declined", failed.getIntent().getStringExtra("rspDesc"));
        assertEquals(1, order(0).getAsJsonArray("payments").size());

        // With payments now accepted, a new detail screen sends PAY-2, which succeeds and sets the
        // order to processing.
        server.setPaymentsAccepted(true);
        OrderDetailActivity again = detail(id);
        shadowOf(again).callOnActivityResult(IntentCodeManager.TO_WEB, Activity.RESULT_OK, approved("PAY-2"));
        waitFor("the result", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals("success", follow(again, PaymentResultActivity.class).getIntent().getStringExtra("result"));
        assertEquals("processing", order(0).get("status").getAsString());
        // Each approval adds exactly one payment, so there are two in all, and the second carries
        // the PAY-2 reference.
        assertEquals(2, order(0).getAsJsonArray("payments").size());
        assertEquals("PAY-2", order(0).getAsJsonArray("payments").get(1).getAsJsonObject().get("reference").getAsString());
    }
}
