/*
 * Drives MainActivity and ADWelcomeActivity against the test server to check start-up behaviour:
 * the welcome ad being fetched, cached and shown with its countdown, optional and forced update
 * dialogs chosen by comparing the installed version name, the Firebase push token being reported,
 * the bag and order badges, tab switching with back-to-exit, and the member refresh with the
 * channel coupon dialog. Timed steps advance the paused main looper with idleFor; network answers
 * are awaited with waitFor or quiet. Several checks read statics such as MainActivity.ChooseTab
 * and BAG_NUMBER, so they see whatever the last call set. The text check walks the view tree and
 * relies on native graphics to measure real layouts.
 */
package com.Brivovo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.Brivovo.R;
import com.Brivovo.activity.ADWelcomeActivity;
import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.WelADEntity;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.BottomDialog;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;

/** The splash ad, the update prompt, the push token, badges, tabs and MainActivity's public calls. */
public class MainScreenTest extends StartBase {

    /**
     * Moves the paused main looper's clock forward by ms and runs every task posted for that span,
     * which is how countdowns pass without real waiting.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Reads a TextView's text by id; a missing id or a view of another type makes it throw instead
     * of returning.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void splashAdIsCachedThenShownOnTheNextStartAndAsItsOwnScreen() {
        returning();
        // On the first start the ad is only downloaded and stored, so the overlay stays hidden.
        MainActivity first = main(new Intent());
        assertEquals(View.GONE, first.findViewById(R.id.layout_ad_wel).getVisibility());
        waitFor("the cached ad", () -> SharePerfaceUtils.getWelAD(app) != null);
        WelADEntity ad = SharePerfaceUtils.getWelAD(app);
        assertEquals(server.baseUrl() + "/img/launch.png", ad.getImage());

        // With the ad now cached, the next MainActivity shows the overlay at once.
        MainActivity second = main(new Intent());
        View overlay = second.findViewById(R.id.layout_ad_wel);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        idleFor(1000);
        // After 1 s the label reads "Skip  2s" or "Skip  1s", with two spaces, allowing one tick
        // of slack in when the countdown began.
        assertTrue(text(second.getWindow().getDecorView(), R.id.text_welad_time).matches("Skip  [12]s"));
        second.findViewById(R.id.image_adwelcome).performClick();
        // A tap on the ad follows its link, here a search for "necklace".
        assertEquals("necklace", next(second, ProductListActivity.class).getStringExtra("searchKey"));
        // Another 2.1 s takes the total to 3.1 s, past the point where the overlay hides by
        // itself.
        idleFor(2100);
        assertEquals(View.GONE, overlay.getVisibility());

        // the same ad as a screen of its own: after 3 s a first launch goes on to the currency choice
        ADWelcomeActivity launch = Robolectric.buildActivity(ADWelcomeActivity.class, new Intent().putExtra("frist", true)).setup().get();
        idleFor(3100);
        next(launch, ChangeCurrencyActivity.class);
        assertTrue(launch.isFinishing());
        // left during the countdown, it starts nothing
        ActivityController<ADWelcomeActivity> left = Robolectric.buildActivity(ADWelcomeActivity.class, new Intent()).setup();
        // The activity is destroyed well before 3 s, so its pending timeout must start nothing
        // afterwards.
        left.pause().stop().destroy();
        idleFor(3100);
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // without an ad a tap does nothing; skip goes to the main screen
        ADWelcomeActivity plain = Robolectric.buildActivity(ADWelcomeActivity.class, new Intent()).setup().get();
        plain.findViewById(R.id.image_adwelcome).performClick();
        assertNull(shadowOf(plain).getNextStartedActivity());
        plain.findViewById(R.id.text_welad_time).performClick();
        next(plain, MainActivity.class);
        // with the ad, a tap follows its link
        ADWelcomeActivity screen = Robolectric.buildActivity(ADWelcomeActivity.class, new Intent().putExtra("welad", ad)).setup().get();
        screen.findViewById(R.id.image_adwelcome).performClick();
        assertEquals("necklace", next(screen, ProductListActivity.class).getStringExtra("searchKey"));
    }

    @Test
    public void updatePromptIsOptionalOrForcedByVersion() {
        returning();
        // The mutable PackageInfo lets each MainActivity start read a different installed version
        // name.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // 2.5.0 is above the forced 2.0.0 seen further on, so this prompt can be put off and
        // nothing is stored as forced.
        info.versionName = "2.5.0";
        MainActivity optional = main(new Intent());
        waitFor("the update prompt", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The same start also saved the settings URLs, checked here while they are at hand.
        assertEquals("Sign up and get 10% off your first order", SharePerfaceUtils.getSettingURL(app).getRegisterDiscountTip());
        assertEquals(server.baseUrl() + "/page/faqUrl", SharePerfaceUtils.getSettingURL(app).getFaqUrl());
        assertEquals("Bug fixes and performance improvements.", text(dialog.getWindow().getDecorView(), R.id.text_updata_info));
        dialog.findViewById(R.id.text_updata).performClick();
        Intent store = shadowOf(optional).getNextStartedActivity();
        // Update opens a market: details URI aimed at the com.android.vending package; data and
        // package are joined with a space for one comparison.
        assertEquals("market://details?id=com.Brivovo com.android.vending", store.getDataString() + " " + store.getPackage());
        dialog.findViewById(R.id.text_later).performClick();
        assertFalse(dialog.isShowing());
        assertNull(SharePerfaceUtils.getForceUpdate(app));

        // 1.9.0 is below the forced 2.0.0, so the update is stored as forced, its later button is
        // hidden and the dialog cannot be cancelled.
        info.versionName = "1.9.0";
        main(new Intent());
        waitFor("the forced update", () -> SharePerfaceUtils.getForceUpdate(app) != null);
        assertEquals("2.0.0", SharePerfaceUtils.getForceUpdate(app).getUpdateVersion());
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.text_later).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        // the next start shows it from the cache, with no answer from the server
        pointAt("http://127.0.0.1:1");
        main(new Intent());
        // A different dialog object that is showing proves it was made on this start, not left
        // over from the last one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != forced && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // 10.0.0 is newer than the forced 2.0.0, though it sorts before it as text
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        info.versionName = "10.0.0";
        main(new Intent());
        // The latest dialog is still the earlier one, so no prompt appeared; as plain strings
        // "10.0.0" would sort below "2.0.0" and prompt.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == shown);
    }

    /** Sets or removes the token in Firebase's own store (a static of the library), as a registered device has it. */
    private static void firebaseToken(String token) throws Exception {
        // Calling getInstance first makes the library create its static store before it is read by
        // reflection.
        FirebaseInstanceId.getInstance();
        Field field = FirebaseInstanceId.class.getDeclaredField("store");
        field.setAccessible(true);
        Object store = field.get(null);
        // deleteToken takes three strings and saveToken five, so the method is looked up with the
        // arity of the action wanted.
        Method method = token == null ? store.getClass().getMethod("deleteToken", String.class, String.class, String.class)
                : store.getClass().getMethod("saveToken", String.class, String.class, String.class, String.class, String.class);
        method.setAccessible(true);
        // Both branches pass the same first three arguments, so the saved and the deleted entry
        // are the same one.
        if (token == null) method.invoke(store, "", "000000000000", "*");
        else method.invoke(store, "", "000000000000", "*", token, "113");
    }

    @Test
    public void pushTokenIsReportedWhenFirebaseHasOne() throws Exception {
        returning();
        firebaseToken(null);
        main(new Intent());
        // With no token stored, this task completes unsuccessfully, which confirms the store is
        // empty before the report is checked.
        Task<InstanceIdResult> none = FirebaseInstanceId.getInstance().getInstanceId();
        waitFor("Firebase's answer", none::isComplete);
        assertFalse(none.isSuccessful());
        quiet();
        // Without a token the device is still reported under its id, with an empty fcmToken.
        assertEquals("", server.person(deviceId()).get("fcmToken").getAsString());

        firebaseToken("tok-7");
        // Signing up after saving tok-7 makes the next report carry the member id, so the server's
        // users are searched by both memberId and token.
        String member = signUp("push@example.com");
        main(new Intent());
        waitFor("the member's token", () -> server.users().stream().anyMatch(u ->
                u.get("memberId").getAsString().equals(member) && u.get("fcmToken").getAsString().equals("tok-7")));
    }

    @Test
    public void badgesShowTheBagCountAndHideAtZero() throws Exception {
        returning();
        // one order placed and not paid yet, then three items in the bag
        call("/cart/add", 1, "", "productId", "2001");
        // rspCode "0" confirms the order was saved; it stays unpaid and feeds the Me badge.
        assertEquals("0", call("/checkout/saveorder", 1, "", "shippingId", "standard", "paymentMethodId", "paypal_rest",
                "email", "guest@example.com", "billingAddress", "{\"countryId\":\"US\",\"region\":\"New York\",\"firstName\":\"Ana\","
                        + "\"lastName\":\"Lee\",\"street\":\"1 Main St\",\"city\":\"New York\",\"postcode\":\"10001\","
                        + "\"telephone\":\"2125550100\"}").getJSONObject("header").getString("rspCode"));
        // After the order, the bag holds 1001 once and 1003 twice when the main screen opens.
        call("/cart/add", 1, "", "productId", "1001");
        call("/cart/add", 1, "", "productId", "1003", "param", "{\"qty\":\"2\"}");
        // The controller is kept so the screen can later be paused and resumed, which makes it
        // query the counts again.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        TextView bag = c.get().findViewById(R.id.text_bag_count);
        TextView me = c.get().findViewById(R.id.text_me_count);
        waitFor("the bag badge", () -> bag.getVisibility() == View.VISIBLE && bag.getText().toString().equals("3"));
        // The Me badge shows 1 for the one unpaid order.
        assertEquals(View.VISIBLE + " 1", me.getVisibility() + " " + me.getText());
        call("/cart/delete/all", 1, "");
        // After the cart is emptied, pause then resume refreshes the badge; at zero it hides and
        // the static BAG_NUMBER is 0.
        c.pause().resume();
        waitFor("no bag badge", () -> bag.getVisibility() == View.GONE);
        assertEquals(0, MainActivity.BAG_NUMBER);
    }

    @Test
    public void tabsSwitchDoubleTapRefreshesAndBackTwiceExits() {
        returning();
        // an ad whose time is over covers nothing
        SharePerfaceUtils.saveWelAD(JsonUtils.fromJsonObject("{\"image\":\"x\",\"endTime\":\"1000\"}", WelADEntity.class), app);
        MainActivity main = main(new Intent());
        assertEquals(View.GONE, main.findViewById(R.id.layout_ad_wel).getVisibility());
        ViewPager2 pager = main.findViewById(R.id.vp_tabs);
        assertEquals(5, pager.getAdapter().getItemCount());
        int[] tabs = {R.id.linear_home, R.id.linear_category, R.id.linear_explore, R.id.linear_bag, R.id.linear_me};
        // Taps run from the last tab down, so each one changes the page and index i must match
        // both the pager and ChooseTab.
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(i, MainActivity.ChooseTab);
        }
        // Tapping Home while Home is shown starts a feed refresh instead of a switch.
        main.findViewById(R.id.linear_home).performClick();
        assertTrue(HomeFragment.getInstance().mRefreshLayout.isRefreshing());
        waitFor("the refreshed feed", () -> !HomeFragment.getInstance().mRefreshLayout.isRefreshing());

        // right after a tab tap, one back press only warns; a second one within 2 s exits
        SecurityManager before = System.getSecurityManager();
        // This manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so the exit can be asserted without ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The tab tap marks the moment from which the two-press window is timed.
            main.findViewById(R.id.linear_bag).performClick();
            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
            assertEquals(main.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            // The second press inside the window calls System.exit(0), seen here as the message
            // "exit 0".
            assertEquals("exit 0", assertThrows(SecurityException.class, () -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)).getMessage());
        } finally {
            // The previous manager is restored even when an assertion above fails.
            System.setSecurityManager(before);
        }
        // finish() ran before the exit call, as isFinishing shows.
        assertTrue(main.isFinishing());
    }

    /** Every text shown under the view is whole: lines end between words, nothing clipped or transparent. */
    private static void readsWhole(View view) {
        // Children are visited first and recursively, so every TextView in the subtree is reached.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) readsWhole(((ViewGroup) view).getChildAt(i));
        }
        // Views that are not TextViews or not shown are skipped, so only what the user sees is
        // checked.
        if (!(view instanceof TextView) || !view.isShown()) return;
        TextView t = (TextView) view;
        String s = t.getText().toString();
        Layout lines = t.getLayout();
        for (int i = 0; i < lines.getLineCount(); i++) {
            // Each line but the last must end just after a space; "Claim now" wrapped after "Claim
            // " passes, a break inside "Claim" fails.
            assertTrue(s + " breaks inside a word", i == lines.getLineCount() - 1 || s.charAt(lines.getLineEnd(i) - 1) == ' ');
            // Each line's width must fit the width left after the compound padding on both sides.
            assertTrue(s + " is wider than its view", lines.getLineWidth(i) <= t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight());
        }
        Rect shown = new Rect();
        // The visible rect must match the full view size, so no parent clips it, and the laid-out
        // text must not be taller than the view.
        assertTrue(s + " is cut off", t.getGlobalVisibleRect(shown) && shown.width() == t.getWidth()
                && shown.height() == t.getHeight() && lines.getHeight() <= t.getHeight());
        // A fully transparent colour would pass every other check while showing nothing.
        assertTrue(s + " is transparent", Color.alpha(t.getCurrentTextColor()) > 0);
    }

    /**
     * Native graphics mode measures real glyphs, which the line and width checks in readsWhole
     * depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userDetailIsRefreshedAndChannelCouponsAreClaimed() throws Exception {
        returning();
        String member = signUp("coupon@example.com");
        // A stored user with only memberId and currency lets the detail refresh be seen filling in
        // the rest.
        SharePerfaceUtils.saveUser(JsonUtils.fromJsonObject("{\"memberId\":\"" + member + "\",\"currency\":\"USD\"}", UserEntity.class), app);
        MainActivity main = main(new Intent());
        main.intiGetUserDeatil();
        waitFor("the user's details", () -> "coupon@example.com".equals(SharePerfaceUtils.getUser(app).getEmail()));
        assertEquals("Ana", SharePerfaceUtils.getUser(app).getFirstName());

        // Coupons for channel "fb" arrive from the server and are offered in a BottomDialog.
        main.intiCouponsListSoap("fb");
        waitFor("the coupon dialog", () -> ShadowDialog.getLatestDialog() instanceof BottomDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertEquals("A gift from our Facebook page|Claim your coupons before they are gone|Claim now",
                text(root, R.id.text_dialog_title) + "|" + text(root, R.id.text_dialog_noclick_info) + "|" + text(root, R.id.text_dialog_noclick));
        root.findViewById(R.id.text_dialog_noclick).performClick();
        waitFor("the claimed state", () -> texts(root).contains("Coupons claimed!"));
        // The server recorded both coupons of the channel against the member, in this order.
        assertEquals("[\"FB15\",\"FB8OFF\"]", server.person(member).get("claimedCoupons").toString());
        assertEquals("Shop now", text(root, R.id.text_dialog_click));
        // After claiming, the same button reads "Shop now" and switches the dialog to the list of
        // coupons.
        root.findViewById(R.id.text_dialog_click).performClick();
        waitFor("the coupon list", () -> texts(root).contains("15%") && texts(root).contains("8.00"));
        // both cards read whole in their half-width cells, the percent coupon's upright "OFF" too
        ViewGroup cards = root.findViewById(R.id.recycler_dialog);
        // A short idle lets the list lay out its cards before they are counted and measured.
        idleFor(100);
        assertEquals(2, cards.getChildCount());
        readsWhole(cards);
        assertTrue(cards.getChildAt(0).findViewById(R.id.text_dialog_off2).isShown());

        // claimed coupons are not offered again; an unknown channel gets no dialog
        int shown = ShadowDialog.getShownDialogs().size();
        main.intiCouponsListSoap("fb");
        main.intiCouponsListSoap("tiktok");
        quiet();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
