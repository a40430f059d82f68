/*
 * Runs Robolectric tests that drive the checkout screen from a filled bag to a placed order, using
 * the server object and helpers inherited from BagBase to seed bags, accounts and addresses. Each
 * test opens checkout and moves through the child screens by following the intent each screen
 * starts. It feeds their results back with returnTo, then checks the shown totals, toasts and
 * dialogs, along with the orders, events and preferences the flow leaves behind. lastOrder reads
 * the order the server recorded most recently, so it must be called after an order is placed.
 */
package com.Brivovo.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.CheckOutActivity;
import com.Brivovo.activity.CountryListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.NewAddressActivity;
import com.Brivovo.activity.PaymentFormCheckActivity;
import com.Brivovo.activity.PaymentResultActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Checkout, placing the order, the payment codes and the result screens. */
public class CheckoutTest extends BagBase {

    /**
     * Casts straight to TextView, so an id that is missing or names another view type fails the
     * test with an exception rather than a wrong value.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setText fires the field's TextWatchers, so formatting and validation run as they would for
     * typed input.
     */
    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Hands the callee's result back to the activity that started it. */
    private static void returnTo(Activity caller, Activity callee) {
        // Requiring the callee to be finishing first makes a screen that refused to close fail
        // here, instead of passing an empty result on.
        assertTrue(callee.isFinishing());
        // Robolectric matches the callee's starting intent against the caller's started-for-result
        // records to recover the request code, so the caller's onActivityResult runs as on a
        // device.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Reads the window's private pre-draw listener list by reflection and returns its size, so a
     * test can notice listeners piling up when views are bound again.
     */
    private static int preDrawListeners(Activity a) {
        Object list = ReflectionHelpers.getField(a.getWindow().getDecorView().getViewTreeObserver(), "mOnPreDrawListeners");
        return ReflectionHelpers.<Integer>callInstanceMethod(list, "size");
    }

    private JsonObject lastOrder() {
        List<JsonObject> orders = server.orders();
        // Takes the last element; with no recorded orders this throws IndexOutOfBoundsException.
        return orders.get(orders.size() - 1);
    }

    @Test
    public void guestEntersAnAddressChoosesAndPlacesACardOrder() throws Exception {
        // Two items make the 74.98 subtotal behind every total in this test.
        add("1001", 1);
        add("3002", 1);
        CheckOutActivity c = checkout();
        // With no saved address and no login, checkout shows the address prompt and the guest
        // section.
        assertTrue(shown(c.getWindow().getDecorView(), R.id.layout_no_address));
        assertTrue(shown(c.getWindow().getDecorView(), R.id.layout_check_nologin));
        // Continuing before any method exists is refused with the shipping-method toast.
        c.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please choose a shipping method", toast());

        // a new address: GB from the country list, then the fields
        c.findViewById(R.id.layout_no_address).performClick();
        NewAddressActivity a = follow(c, NewAddressActivity.class);
        a.findViewById(R.id.edit_add_country).performClick();
        CountryListActivity countries = follow(a, CountryListActivity.class);
        // The country list fills in asynchronously, so the tap waits for rows.
        waitFor("the countries", () -> rows(countries, R.id.recyclerview_currency) > 0);
        tapRow(countries.getWindow().getDecorView(), R.id.recyclerview_currency, "United Kingdom");
        // Hands the chosen country back to the address form before its fields are filled.
        returnTo(a, countries);
        type(a, R.id.edit_add_state, "Greater London");
        type(a, R.id.edit_add_city, "London");
        type(a, R.id.edit_add_street, "221B Baker Street");
        type(a, R.id.edit_add_postcode, "NW1 6XE");
        type(a, R.id.edit_add_fristname, "Ann");
        type(a, R.id.edit_add_lastname, "Lee");
        type(a, R.id.edit_add_phone, "02079460000");
        // Saving finishes the form, which is what returnTo then requires.
        a.findViewById(R.id.image_sure).performClick();
        returnTo(c, a);
        // The saved address makes checkout fetch methods; three shipping and three payment rows
        // mark the end of that load.
        waitFor("the methods", () -> rows(c, R.id.recyclerview_shipping) == 3 && rows(c, R.id.recyclerview_peyment) == 3);
        // The road line joins first name, last name and postcode with two spaces each.
        assertEquals("Ann  Lee  NW1 6XE", text(c, R.id.text_address_road));
        assertEquals("GB", SharePerfaceUtils.getAddress(app).getCountryId());
        assertFalse(c.mClickLoadingDialog.isShowing());

        // totals: $74.98 subtotal, free standard shipping, insurance $1.99 while the switch is on
        assertEquals("$76.97", text(c, R.id.text_order_total));
        // Worked total: 74.98 + 9.99 shipping + 1.99 insurance = 86.96, as the next asserts show.
        row(c.getWindow().getDecorView(), R.id.recyclerview_shipping, 1).performClick(); // expedited $9.99
        assertEquals("$9.99", text(c, R.id.text_order_handling));
        assertEquals("$86.96", text(c, R.id.text_order_total));
        // The count is taken before the row is fetched again, so the comparison measures only the
        // rebinding.
        int listeners = preDrawListeners(c);
        row(c.getWindow().getDecorView(), R.id.recyclerview_shipping, 1); // cards bound anew add no listener
        assertEquals(listeners, preDrawListeners(c));
        Switch insurance = c.findViewById(R.id.switch_check);
        insurance.setChecked(false);
        // Turning insurance off drops 1.99: 86.96 - 1.99 = 84.97.
        assertEquals("$84.97", text(c, R.id.text_order_total));
        // editing the address reloads the methods; the choices and the total stay
        c.findViewById(R.id.layout_address).performClick();
        NewAddressActivity edit = follow(c, NewAddressActivity.class);
        // Tapping an existing address opens the editor in edit mode, marked by the "yes1" extra.
        assertEquals("yes1", edit.getIntent().getStringExtra("edit"));
        type(edit, R.id.edit_add_city, "Westminster");
        edit.findViewById(R.id.image_sure).performClick();
        returnTo(c, edit);
        // The loading dialog closing marks the end of the method reload.
        waitFor("the reload", () -> !c.mClickLoadingDialog.isShowing());
        assertEquals("Westminster", SharePerfaceUtils.getAddress(app).getCity());
        // The expedited choice and the switched-off insurance both survive the reload, still
        // giving 74.98 + 9.99 = 84.97.
        assertEquals("$9.99", text(c, R.id.text_order_handling));
        assertEquals("$84.97", text(c, R.id.text_order_total));
        row(c.getWindow().getDecorView(), R.id.recyclerview_shipping, 0).performClick(); // standard, free
        // Standard shipping is free and insurance is off, so the total equals the subtotal;
        // switching insurance back on gives 76.97.
        assertEquals("$74.98", text(c, R.id.text_order_total));
        insurance.setChecked(true);
        assertEquals("$76.97", text(c, R.id.text_order_total));

        // cash on delivery can't be had in GB: its tip instead of a choice
        row(c.getWindow().getDecorView(), R.id.recyclerview_peyment, 2).performClick();
        // For a GB address the cash-on-delivery row opens a dialog whose title is the tip, and the
        // choice does not change.
        assertEquals("Cash on Delivery is not available for this address",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_title)).getText().toString());
        tapInDialog(R.id.image_close);
        row(c.getWindow().getDecorView(), R.id.recyclerview_peyment, 1).performClick(); // card
        c.findViewById(R.id.btn_continue).performClick();
        // Validation runs in order: the email is checked before the Privacy Policy agreement.
        assertEquals("Please enter a valid email address", toast());
        type(c, R.id.edit_checkout, "guest@example.com");
        c.findViewById(R.id.btn_continue).performClick();
        assertEquals("Please agree to the Privacy Policy first", toast());
        ((CheckBox) c.findViewById(R.id.checkbox_agree)).setChecked(true);
        c.findViewById(R.id.btn_continue).performClick();

        // Placing the order is asynchronous, so the test waits until the next screen has been
        // started.
        waitFor("the card form", () -> shadowOf(c).peekNextStartedActivity() != null);
        PaymentFormCheckActivity form = follow(c, PaymentFormCheckActivity.class);
        // The card form gets the placed order as a serializable "check_payment" extra, whose id
        // must match the server's newest order.
        CheckoutPaymentEntity pay = (CheckoutPaymentEntity) form.getIntent().getSerializableExtra("check_payment");
        JsonObject order = lastOrder();
        assertEquals(order.get("orderId").getAsString(), pay.getOrderId());
        assertEquals("credit_card", order.get("paymentId").getAsString());
        assertEquals("guest@example.com", order.get("email").getAsString());
        // The server recorded 74.98 + 0 + 1.99 = 76.97, compared within 0.001.
        assertEquals(76.97, order.get("grandTotal").getAsDouble(), 0.001);
        assertEquals("$76.97", text(form, R.id.text_pay_total));
        // The guest's email and agreement are stored locally for later checkouts.
        assertEquals("guest@example.com", SharePerfaceUtils.getNologinEmail(app));
        assertEquals("agree", SharePerfaceUtils.getNologinAgree(app));
        // The server bag is emptied by the order, and BagFragment.CartChange is set to "yes".
        assertEquals(0, me().getAsJsonArray("cart").size());
        assertEquals("yes", BagFragment.CartChange);
    }

    @Test
    public void memberPicksAnAddressAndPaysCashOnDelivery() throws Exception {
        // The US address is added first and is the one checkout shows; the SA address is added
        // second and is chosen later.
        signUp("ann@example.com");
        call("/customer/address/edit", "firstName", "Ann", "lastName", "Lee", "street", "1 Main Street", "city", "Austin",
                "region", "Texas", "postcode", "73301", "telephone", "5125550100", "countryId", "US");
        call("/customer/address/edit", "firstName", "Ann", "lastName", "Lee", "street", "King Fahd Road",
                "city", "Riyadh", "region", "Riyadh", "postcode", "12211", "telephone", "0501234567", "countryId", "SA");
        add("2003", 1);
        CheckOutActivity c = checkout();
        View root = c.getWindow().getDecorView();
        waitFor("the methods", () -> rows(c, R.id.recyclerview_peyment) == 3);
        assertEquals("Ann  Lee  73301", text(c, R.id.text_address_road));
        // A member sees neither the guest section nor the agreement box.
        assertFalse(shown(root, R.id.layout_check_nologin) || shown(root, R.id.layout_agree));
        row(root, R.id.recyclerview_peyment, 2).performClick();
        // Cash on delivery for the US address opens the tip dialog instead of being chosen.
        assertNotNull(ShadowDialog.getLatestDialog()); // not offered in the US

        c.findViewById(R.id.layout_address).performClick();
        AddressListActivity list = follow(c, AddressListActivity.class);
        // The address list is opened in choose mode, marked by the "choose" extra.
        assertEquals("yes", list.getIntent().getStringExtra("choose"));
        waitFor("the addresses", () -> rows(list, R.id.recyclerview_address) == 2);
        // Row 1 is the second address, the Riyadh one; its layout_all area is the tap target for
        // choosing.
        row(list.getWindow().getDecorView(), R.id.recyclerview_address, 1).findViewById(R.id.layout_all).performClick();
        returnTo(c, list);
        // The chosen address comes back asynchronously; the country line starting with its city
        // marks the arrival.
        waitFor("Riyadh", () -> text(c, R.id.text_address_country).startsWith("Riyadh"));
        // The methods reload for the new address, and this time cash on delivery can be chosen.
        waitFor("cash on delivery offered", () -> !c.mClickLoadingDialog.isShowing());
        row(root, R.id.recyclerview_shipping, 2).performClick(); // express $19.99
        row(root, R.id.recyclerview_peyment, 2).performClick();
        assertEquals("$86.97", text(c, R.id.text_order_total));
        c.findViewById(R.id.btn_continue).performClick();

        // Cash on delivery needs no payment page, so checkout goes straight to the result screen.
        waitFor("the result", () -> shadowOf(c).peekNextStartedActivity() != null);
        PaymentResultActivity done = follow(c, PaymentResultActivity.class);
        JsonObject order = lastOrder();
        assertEquals("success", done.getIntent().getStringExtra("result"));
        assertEquals(order.get("orderId").getAsString(), done.getIntent().getStringExtra("orderID"));
        // The revenue extra is the bare amount with no currency sign.
        assertEquals("86.97", done.getIntent().getStringExtra("revenue"));
        assertEquals("cashondelivery", order.get("paymentId").getAsString());
        // The orderEvent payload is Base64-encoded JSON; decoding it must show the placed order's
        // id.
        assertTrue(new String(java.util.Base64.getDecoder().decode(event("orderEvent").get("overheadInformation").getAsString()))
                .contains("\"orderId\":\"" + order.get("orderId").getAsString() + "\""));
        // The order is still pending because no payment has been taken.
        assertEquals("pending", order.get("status").getAsString());
        // The server's shipping address confirms that the chosen Riyadh address went with the
        // order.
        assertEquals("Riyadh", call("/order/detail", "orderId", order.get("orderId").getAsString())
                .getJSONObject("shippingAddress").getString("city"));
        assertTrue(c.isFinishing());
    }

    @Test
    public void payPalPagePaysAndTheSuccessScreenShowsTheFirstPurchaseDialog() throws Exception {
        // Tells the server to accept the payment, so the result is a success.
        server.setPaymentsAccepted(true);
        signUp("ann@example.com");
        call("/customer/address/edit", "firstName", "Ann", "lastName", "Lee", "street", "1 Main Street", "city", "Austin",
                "region", "Texas", "postcode", "73301", "telephone", "5125550100", "countryId", "US");
        add("3006", 1);
        CheckOutActivity c = checkout();
        waitFor("the methods", () -> rows(c, R.id.recyclerview_peyment) == 3);
        // Row 0 is standard shipping and row 0 of the payments is PayPal.
        row(c.getWindow().getDecorView(), R.id.recyclerview_shipping, 0).performClick();
        row(c.getWindow().getDecorView(), R.id.recyclerview_peyment, 0).performClick();
        c.findViewById(R.id.btn_continue).performClick();
        waitFor("the PayPal page", () -> shadowOf(c).peekNextStartedActivity() != null);
        // The PayPal approval page opens in ProductDeatilActivity with a URL built from the base
        // URL, the order id and a navigation title.
        ProductDeatilActivity page = follow(c, ProductDeatilActivity.class);
        String orderId = lastOrder().get("orderId").getAsString();
        assertEquals(server.baseUrl() + "/paypal/approve?orderId=" + orderId + "&navigationTitle=PayPal",
                page.getIntent().getStringExtra("url"));
        // Checkout closes once the PayPal page is started.
        assertTrue(c.isFinishing());

        PaymentResultActivity done = payOnPayPalPage(page, "orderId", orderId);
        // An accepted payment moves the order from pending to processing.
        assertEquals("processing", lastOrder().get("status").getAsString());
        assertEquals("45.98", done.getIntent().getStringExtra("revenue")); // 39.00 + shipping 4.99 + insurance 1.99
        assertEquals("Payment Successful", text(done, R.id.text_title));
        // The payEvent earnings match the revenue extra.
        assertEquals("45.98", event("payEvent").get("earnings").getAsString());
        // the first purchase asks for a rating once
        assertEquals("no", SharePerfaceUtils.getFristBuy(app));
        // The first-purchase dialog is on screen; after its confirm button is clicked, the button
        // reads "OK".
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_sure);
        dialog.performClick();
        assertEquals("OK", ((TextView) dialog).getText().toString());
        // Going shopping opens MainActivity on tab 0.
        done.findViewById(R.id.text_goshop).performClick();
        follow(done, MainActivity.class);
        assertEquals(0, MainActivity.ChooseTab);
    }

    @Test
    public void checkoutOfABagEmptiedElsewhereSaysSoAndClosesItsLoader() throws Exception {
        add("1001", 1);
        BagFragment bag = openBag();
        // The server bag is emptied after the bag fragment has drawn its row, so the fragment
        // still offers checkout.
        call("/cart/delete/all");
        bag.getView().findViewById(R.id.btn_checkout).performClick();
        CheckOutActivity c = follow(bag.getActivity(), CheckOutActivity.class);
        // Checkout learns the bag is empty from the server, shows a toast and hides its full-page
        // loader.
        waitFor("the refusal", () -> "Your bag is empty".equals(toast()));
        assertFalse(shown(c.getWindow().getDecorView(), R.id.page_loading));
    }

    @Test
    public void guestSignsInAtCheckoutAndTheBagsMerge() throws Exception {
        signUp("ann@example.com");
        call("/customer/address/edit", "firstName", "Ann", "lastName", "Lee", "street", "1 Main Street", "city", "Austin",
                "region", "Texas", "postcode", "73301", "telephone", "5125550100", "countryId", "US");
        // Clearing the user and setting "nologin" makes the app act as a guest while the account
        // still exists on the server.
        SharePerfaceUtils.clearUser(app);
        SharePerfaceUtils.saveLoginState("nologin", app);
        add("1001", 1);
        CheckOutActivity c = checkout();
        // Signing in from checkout opens LoginActivity for a result.
        c.findViewById(R.id.text_checkout_signin).performClick();
        com.Brivovo.activity.LoginActivity login = follow(c, com.Brivovo.activity.LoginActivity.class);
        type(login, R.id.edit_login_email, "ann@example.com");
        type(login, R.id.edit_login_password, "secret12");
        login.findViewById(R.id.btn_login).performClick();
        // Login finishes only after the sign-in succeeds, and returnTo needs that.
        waitFor("signed in", login::isFinishing);
        returnTo(c, login);
        // After login, checkout reloads with the member's saved address.
        waitFor("the member's address", () -> text(c, R.id.text_address_road).equals("Ann  Lee  73301"));
        // A dialog reports that the guest bag was merged into the member's bag.
        assertEquals("The items in your guest bag were added to your bag.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_title)).getText().toString());
        assertFalse(shown(c.getWindow().getDecorView(), R.id.layout_check_nologin));
        assertEquals("$41.98", text(c, R.id.text_order_total)); // 39.99 + insurance 1.99
    }
}
