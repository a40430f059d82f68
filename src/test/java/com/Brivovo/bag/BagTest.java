package com.Brivovo.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.PaymentResultActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.MeFragment;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The bag. */
public class BagTest extends BagBase {

    /**
     * Reads a label under the fragment's root view; getView() is null before the view exists, so
     * this is called only after openBag or startBag.
     */
    private static String bagText(BagFragment bag, int id) {
        return ((TextView) bag.getView().findViewById(id)).getText().toString();
    }

    /**
     * Counts the adapter's items, not laid-out rows, and gives 0 while the list has no adapter so
     * waits can poll it before the first load; unlike BagBase.rows it takes a root view, which
     * suits a fragment.
     */
    private static int count(View root, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /**
     * The i-th cart line as the shop stores it for the current person, in the shop's order, so
     * assertions check what reached the server rather than the screen.
     */
    private JsonObject line(int i) {
        return me().getAsJsonArray("cart").get(i).getAsJsonObject();
    }

    /** Drags the pull-to-refresh layout down by dy pixels and lets go. */
    private static void pull(View layout, float dy) {
        // Sends down, two moves and up at one x, 50 ms apart; with dy = 800 the finger goes from y
        // 100 to 500 and then 900, so a positive dy drags downward.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100 + dy / 2, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 100 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
    }

    @Test
    public void bagLoadsItemsPricesGiftsRecommendationsAndCoupons() throws Exception {
        BagFragment bag = openBag();
        View v = bag.getView();
        // Before any add the guest's bag is empty: the no-data layout shows and the checkout bar
        // is hidden.
        assertTrue(shown(v, R.id.layout_nodata));
        assertFalse(shown(v, R.id.layout_bottom));

        add("1001", 1);
        add("3001", 2);
        // The items are added on the shop side after the bag loaded, so a pull-to-refresh is
        // needed to fetch them.
        pull(v.findViewById(R.id.refreshLayout), 800);
        waitFor("the items", () -> count(v, R.id.recyclerview_cart_items) == 2);
        assertTrue(shown(v, R.id.layout_havedata) && shown(v, R.id.layout_bottom));
        // Row 1 is product 3001 at $29.99 × 2 = $59.98; the checkout count sums quantities, 1 + 2
        // = 3, and the total $99.97 leaves $39.99 for product 1001.
        assertEquals("[Personalized Name Necklace, $29.99, QTY：2, $59.98]",
                texts(row(v, R.id.recyclerview_cart_items, 1)).toString());
        assertEquals("CHECKOUT(3)", bagText(bag, R.id.btn_checkout));
        assertEquals("$99.97", bagText(bag, R.id.text_pirce));
        assertEquals("Choose your free gift", bagText(bag, R.id.text_cart_gift));
        assertTrue(shown(v, R.id.layout_paypal) && shown(v, R.id.layout_need_giftcard));
        // Recommendations and coupons load separately from the items, so they get their own wait.
        waitFor("recommendations and coupons", () -> count(v, R.id.recyclerview_cart_recommend) == 8
                && count(v, R.id.recyclerview_cart_coupon) == 3);
        assertEquals("You may also like", bagText(bag, R.id.text_bag_recommend_title));
        assertEquals("WELCOME10", texts(row(v, R.id.recyclerview_cart_coupon, 0)).get(0));

        // "go shopping" on an empty bag switches to the home tab
        v.findViewById(R.id.btn_goshop).performClick();
        // The tab switch is checked through the static field MainActivity.ChooseTab rather than on
        // screen.
        assertEquals(0, MainActivity.ChooseTab);
    }

    @Test
    public void quantityIsChosenInTheWheel() throws Exception {
        add("1001", 1);
        add("3001", 2);
        BagFragment bag = openBag();
        View v = bag.getView();
        row(v, R.id.recyclerview_cart_items, 1).findViewById(R.id.text_cart_num).performClick();
        tapInDialog(R.id.image_close); // closing the wheel changes nothing
        // Idling the main looper lets work posted by the closed dialog run before the shop's
        // quantity is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(2, line(1).get("qty").getAsInt());

        row(v, R.id.recyclerview_cart_items, 1).findViewById(R.id.text_cart_num).performClick();
        android.view.ViewGroup wheel = (android.view.ViewGroup) ((android.view.ViewGroup)
                ShadowDialog.getLatestDialog().findViewById(R.id.wheel_sort)).getChildAt(0);
        assertEquals("12", ((TextView) wheel.getChildAt(wheel.getChildCount() - 1)).getText()); // 1..12 for qty 2
        wheel.getChildAt(4).performClick(); // "5"
        tapInDialog(R.id.text_change);
        // The change goes to the shop and the bag reloads, so the wait is on the checkout label: 1
        // + 5 = 6 items, and the line shows $29.99 × 5 = $149.95.
        waitFor("qty 5", () -> bagText(bag, R.id.btn_checkout).equals("CHECKOUT(6)"));
        assertEquals(5, line(1).get("qty").getAsInt());
        assertEquals("[Personalized Name Necklace, $29.99, QTY：5, $149.95]",
                texts(row(v, R.id.recyclerview_cart_items, 1)).toString());
    }

    @Test
    public void removeOneLineThenEmptyTheBag() throws Exception {
        add("1001", 1);
        add("3001", 2);
        add("2001", 1);
        BagFragment bag = openBag();
        View v = bag.getView();
        row(v, R.id.recyclerview_cart_items, 0).findViewById(R.id.image_cart_del).performClick();
        tapInDialog(R.id.text_dialog_sure); // labelled Cancel
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The dismissed dialog must leave all three lines on the shop side.
        assertEquals(3, me().getAsJsonArray("cart").size());

        row(v, R.id.recyclerview_cart_items, 0).findViewById(R.id.image_cart_del).performClick();
        // In this dialog text_dialog_cancle is labelled Yes and confirms the removal.
        assertEquals("Yes", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.text_dialog_cancle)).getText().toString());
        tapInDialog(R.id.text_dialog_cancle);
        waitFor("one line less", () -> count(v, R.id.recyclerview_cart_items) == 2);
        // Row 0 was product 1001, so BV3001 now leads and the count is 2 + 1 = 3.
        assertEquals("BV3001", line(0).get("sku").getAsString());
        assertEquals("CHECKOUT(3)", bagText(bag, R.id.btn_checkout));
        // a line already removed elsewhere: the refusal shows and the loader closes
        call("/cart/delete", "itemId", line(0).get("itemId").getAsString());
        row(v, R.id.recyclerview_cart_items, 0).findViewById(R.id.image_cart_del).performClick();
        tapInDialog(R.id.text_dialog_cancle);
        waitFor("the refusal", () -> "This item is no longer in your bag".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Removing all lines empties the shop's cart and brings back the no-data layout without
        // the checkout bar.
        v.findViewById(R.id.image_del_all).performClick();
        tapInDialog(R.id.text_dialog_cancle);
        waitFor("the empty bag", () -> shown(v, R.id.layout_nodata));
        assertEquals(0, me().getAsJsonArray("cart").size());
        assertFalse(shown(v, R.id.layout_bottom));
    }

    @Test
    public void moveToWishlistNeedsSignIn() throws Exception {
        add("1001", 1);
        BagFragment bag = openBag();
        // For a guest the move-to-wishlist button opens the login screen instead of moving
        // anything.
        row(bag.getView(), R.id.recyclerview_cart_items, 0).findViewById(R.id.image_cart_add).performClick();
        Intent login = shadowOf(bag.getActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // After signUp, me() and call act as the member, so the two adds fill the member's own
        // cart.
        signUp("ann@example.com");
        add("1001", 1);
        add("3002", 1);
        // The flag is reset so the final "yes" shows that moving a line set it.
        MeFragment.MeChangeCurrency = "no";
        BagFragment member = openBag();
        View v = member.getView();
        row(v, R.id.recyclerview_cart_items, 1).findViewById(R.id.image_cart_add).performClick();
        tapInDialog(R.id.text_dialog_cancle);
        waitFor("the line moved", () -> count(v, R.id.recyclerview_cart_items) == 1);
        // Row 1 was product 3002: its sku is now the only wishlist entry and BV1001 the only cart
        // line.
        assertEquals("[\"BV3002\"]", me().get("wishlist").toString());
        assertEquals("BV1001", line(0).get("sku").getAsString());
        assertEquals("yes", MeFragment.MeChangeCurrency);
    }

    @Test
    public void recommendedItemAndFreeGiftAreAdded() throws Exception {
        add("1001", 1);
        BagFragment bag = openBag();
        View v = bag.getView();
        waitFor("recommendations", () -> count(v, R.id.recyclerview_cart_recommend) > 0);
        // under the gift threshold the gifts can't be chosen
        v.findViewById(R.id.layout_gift).performClick();
        // With product 1001 alone at $39.99, the $60.00 gift threshold is $20.01 away, and the
        // gift check icons stay hidden.
        assertTrue(bagText(bag, R.id.text_cart_gift).startsWith("Spend $20.01 more"));
        assertEquals(View.GONE, row(v, R.id.recyclerview_cart_gift, 0).findViewById(R.id.image_check_gift).getVisibility());

        row(v, R.id.recyclerview_cart_recommend, 0).findViewById(R.id.image_cart_add).performClick();
        waitFor("the recommended item", () -> count(v, R.id.recyclerview_cart_items) == 2);
        assertEquals("BV1003", line(1).get("sku").getAsString()); // same category first, then by score
        // With BV1003 added the total passes the threshold (1003 alone totals $52.50 in the coupon
        // test, so 39.99 + 52.50 = 92.49), and gifts become choosable.
        assertEquals("Choose your free gift", bagText(bag, R.id.text_cart_gift));

        row(v, R.id.recyclerview_cart_gift, 1).findViewById(R.id.image_check_gift).performClick();
        waitFor("the gift", () -> count(v, R.id.recyclerview_cart_items) == 3);
        // Row 1 of the gift list becomes gift line BV9002, shown as "Free Gift" without a delete
        // button, and still counts in the checkout total of 1 + 1 + 1 = 3.
        assertTrue(line(2).get("gift").getAsBoolean());
        assertEquals("BV9002", line(2).get("sku").getAsString());
        View giftRow = row(v, R.id.recyclerview_cart_items, 2);
        assertEquals("Free Gift", ((TextView) giftRow.findViewById(R.id.text_cart_price)).getText().toString());
        assertFalse(giftRow.findViewById(R.id.image_cart_del).isShown());
        assertEquals("CHECKOUT(3)", bagText(bag, R.id.btn_checkout));

        editAnswers("/cart/add", answer -> REFUSED); // a refused add closes its loader
        row(v, R.id.recyclerview_cart_recommend, 0).findViewById(R.id.image_cart_add).performClick();
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void greetingCardNeedsMessageAndSignatureWithinTheirLimits() throws Exception {
        add("1001", 1);
        BagFragment bag = openBag();
        View v = bag.getView();
        ((Switch) v.findViewById(R.id.switch_cardgift)).setChecked(true);
        assertTrue(shown(v, R.id.layout_gift_card));
        EditText message = v.findViewById(R.id.edit_card_gift_message);
        EditText sign = v.findViewById(R.id.edit_card_gift_signature);
        message.setText("   "); // blanks alone: the shop refuses the card and the loader closes
        sign.setText("Ann");
        v.findViewById(R.id.layout_cardgift_add).performClick();
        waitFor("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
        message.setText("");
        sign.setText("");
        message.append("Happy birthday! ".repeat(25)); // 400 characters
        // The message field keeps only 350 of them, 21 whole copies plus "Happy birthday", so trim
        // removes nothing from its end later.
        assertEquals(350, message.length());
        assertEquals("350/350", bagText(bag, R.id.text_message_number));
        String full = message.getText().toString();
        message.setSelection(10);
        // Inserting at the limit is refused outright rather than pushing out the last character,
        // so the text stays identical.
        message.getText().insert(10, "x"); // typed in the middle at the limit
        assertEquals(full, message.getText().toString());
        v.findViewById(R.id.layout_cardgift_add).performClick();
        // An empty signature is caught on the client: the toast shows and no card reaches the
        // shop.
        assertEquals("Please fill in all the required information", toast());
        assertEquals(1, me().getAsJsonArray("cart").size());

        sign.append("Ann".repeat(20));
        // The signature caps at 50 characters; "Ann" × 20 is 60, so 10 are dropped, and the insert
        // at the start is refused like the message's.
        assertEquals(50, sign.length());
        sign.setSelection(0);
        sign.getText().insert(0, "Dr "); // typed at the start at the limit
        assertEquals("Ann".repeat(20).substring(0, 50), sign.getText().toString());
        assertEquals("50/50", bagText(bag, R.id.text_message_number2));
        v.findViewById(R.id.layout_cardgift_add).performClick();
        // The card joins the cart as line BV9100 carrying the trimmed message and the signature,
        // and the form hides again.
        waitFor("the card", () -> count(v, R.id.recyclerview_cart_items) == 2);
        assertEquals("BV9100", line(1).get("sku").getAsString());
        assertEquals(message.getText().toString().trim(), line(1).get("cardText").getAsString());
        assertEquals("Ann".repeat(20).substring(0, 50), line(1).get("cardSign").getAsString());
        assertFalse(shown(v, R.id.layout_gift_card));
    }

    @Test
    public void couponsApplyFromTheListOrByCodeAndRemove() throws Exception {
        add("1003", 1);
        BagFragment bag = openBag();
        View v = bag.getView();
        // Product 1003 alone totals $52.50 before any coupon.
        waitFor("coupons", () -> count(v, R.id.recyclerview_cart_coupon) == 3);
        row(v, R.id.recyclerview_cart_coupon, 0).performClick();
        // WELCOME10 takes 10 percent, $52.50 × 0.9 = $47.25, and the shop records it as the cart's
        // coupon.
        waitFor("WELCOME10", () -> "$47.25".equals(bagText(bag, R.id.text_pirce)));
        assertEquals("WELCOME10", me().get("coupon").getAsString());
        assertTrue(shown(v, R.id.layout_coupon));
        assertEquals("WELCOME10", bagText(bag, R.id.text_coupon_code));

        v.findViewById(R.id.image_coupon_del).performClick();
        // Removing the coupon restores $52.50, clears it on the shop and brings back the code
        // field.
        waitFor("coupon removed", () -> "$52.50".equals(bagText(bag, R.id.text_pirce)));
        assertEquals("", me().get("coupon").getAsString());
        assertTrue(shown(v, R.id.layout_coupon_edit));

        ((EditText) v.findViewById(R.id.edit_coupon)).setText("EXPIRED20");
        v.findViewById(R.id.image_coupon_sure).performClick();
        // An expired code is refused with the shop's message.
        waitFor("the refusal", () -> "This coupon has expired".equals(toast()));
        ((EditText) v.findViewById(R.id.edit_coupon)).setText("save5");
        v.findViewById(R.id.image_coupon_sure).performClick();
        // The lowercase "save5" is accepted and stored as SAVE5, taking $5 off: $52.50 − $5.00 =
        // $47.50.
        waitFor("SAVE5", () -> "$47.50".equals(bagText(bag, R.id.text_pirce)));
        assertEquals("SAVE5", me().get("coupon").getAsString());
    }

    @Test
    public void payPalExpressOpensTheApprovePageAndItsResult() throws Exception {
        add("1001", 2);
        BagFragment bag = openBag();
        bag.getView().findViewById(R.id.layout_paypal).performClick();
        // The quote id is read from the shop's record of the guest and must reappear in the PayPal
        // page's URL.
        String quote = me().get("quoteId").getAsString();
        waitFor("the PayPal page", () -> shadowOf(bag.getActivity()).peekNextStartedActivity() != null);
        // The bag opens the PayPal page in the in-app web screen with the express URL and the
        // title "PayPal".
        ProductDeatilActivity page = follow(bag.getActivity(), ProductDeatilActivity.class);
        assertEquals(server.baseUrl() + "/paypal/express?quoteId=" + quote + "&navigationTitle=PayPal",
                page.getIntent().getStringExtra("url"));
        assertEquals("PayPal", page.getIntent().getStringExtra("title"));

        // the page's confirm button; billing is declined by default
        PaymentResultActivity result = payOnPayPalPage(page, "quoteId", quote);
        // A declined payment still opens the result screen as failed, shows the shop's reason,
        // marks the bag as changed and leaves a pending order whose id the result screen carries.
        assertEquals("failed", result.getIntent().getStringExtra("result"));
        assertEquals("Payment declined", toast());
        assertEquals(BagFragment.CartChange, "yes");
        List<JsonObject> orders = server.orders();
        assertEquals(orders.get(0).get("orderId").getAsString(), result.getIntent().getStringExtra("orderID"));
        assertEquals("pending", orders.get(0).get("status").getAsString());
    }

    @Test
    public void failedLoadsCloseTheirLoadersAndKeepTheRowsShown() throws Exception {
        add("1001", 1);
        add("3001", 2);
        editAnswers("/cart/recommend", answer -> REFUSED);
        BagFragment bag = openBag(); // the page's loader closes though the recommendations fail
        View v = bag.getView();
        assertEquals(2, count(v, R.id.recyclerview_cart_items));

        editAnswers("/cart", answer -> REFUSED); // the reload after a removal fails: its loader closes, the rows stay
        row(v, R.id.recyclerview_cart_items, 0).findViewById(R.id.image_cart_del).performClick();
        tapInDialog(R.id.text_dialog_cancle);
        waitFor("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The removal itself reached the shop, leaving one line, while the screen keeps its two
        // rows because the reload was refused.
        assertEquals(1, me().getAsJsonArray("cart").size());
        assertEquals(2, count(v, R.id.recyclerview_cart_items));

        pointAt(server.baseUrl());
        ((SmartRefreshLayout) v.findViewById(R.id.refreshLayout)).autoRefresh();
        waitFor("the recommendations", () -> count(v, R.id.recyclerview_cart_recommend) > 0);
        editAnswers("/cart/recommend", answer -> REFUSED); // a refused reload leaves the recommendations shown usable
        row(v, R.id.recyclerview_cart_recommend, 0).findViewById(R.id.image_cart_add).performClick();
        waitFor("the reload", () -> !ShadowDialog.getLatestDialog().isShowing());
        row(v, R.id.recyclerview_cart_recommend, 1).findViewById(R.id.image_cart_add).performClick();
        // Both adds reach the shop, so the cart grows from 1 to 3 lines.
        waitFor("the second item", () -> me().getAsJsonArray("cart").size() == 3);
    }

    @Test
    public void bagShowsTheErrorPageWhenOfflineAndReloads() throws Exception {
        add("1001", 1);
        pointAt("http://127.0.0.1:9"); // nothing listens there
        // startBag is used rather than openBag so the wait below targets the error page directly.
        BagFragment bag = startBag();
        View v = bag.getView();
        waitFor("the failure", () -> {
            // Each poll advances the main looper clock by 100 ms so delayed work, such as the
            // failure callback, can run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return shown(v, R.id.page_network_error);
        });
        // On failure neither the data layout nor the checkout bar shows.
        assertFalse(shown(v, R.id.layout_data) || shown(v, R.id.layout_bottom));
        pointAt(server.baseUrl());
        // After pointing back at the shop, the reload link fetches the bag again and its one line
        // appears.
        v.findViewById(R.id.text_reload).performClick();
        waitFor("the bag", () -> count(v, R.id.recyclerview_cart_items) == 1);
        assertFalse(shown(v, R.id.page_network_error));
    }
}
