/*
 * Robolectric tests of MainActivity's Me tab for a guest and for a signed-in member. Each test
 * calls launch() for the first-launch state, may register a member and seed the server through
 * call() with addresses, bag items, an order or wishlist items, then builds MainActivity with
 * main() and reads the header, the tile list and the pager pages that page() finds. Navigation is
 * checked through the next started intent. Product visits are reported by feeding a bridge URL to
 * ProductDeatilActivity's WebView client, which fills the read list that the recently viewed page
 * shows.
 */
package com.Brivovo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.Brivovo.R;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.OrderListActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.SettingDeatilActivity;
import com.Brivovo.activity.UserInfoActivity;
import com.Brivovo.fragment.MeRecentlyFragment;
import com.Brivovo.fragment.MeRecommendFragment;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The Me tab, its wishlist / recommended tab and its recently viewed tab. */
public class MeTabTest extends MeBase {

    /**
     * Consumes the next started intent, so each call moves on to a later one; it throws
     * NullPointerException when nothing was started.
     */
    private static String next(android.app.Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The shown page of the Me tab's pager of the given kind. */
    private static View page(MainActivity main, Class<? extends Fragment> kind) {
        // Searches the Me fragment's child fragments, so me(main) must already exist, which main()
        // waits for; a page counts only once its view has been created.
        for (Fragment f : me(main).getChildFragmentManager().getFragments()) {
            if (kind.isInstance(f) && f.getView() != null) return f.getView();
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** Moves a product of the member's bag to the wishlist on the stand-in. */
    private void wish(String cid, String sku) throws Exception {
        // The product must be in the bag first, because the move to the wishlist needs the bag
        // item's itemId and the bag's quoteId.
        bag(cid, sku);
        JsonObject cart = call("/cart", cid);
        for (JsonElement e : cart.getAsJsonArray("skuList")) {
            // Every bag line with this sku is moved, each under the same quoteId taken from
            // paypalExpressCheckout.
            if (e.getAsJsonObject().get("sku").getAsString().equals(sku)) {
                call("/wishlist/fromcart", cid, "itemId", e.getAsJsonObject().get("itemId").getAsString(),
                        "quoteId", cart.getAsJsonObject("paypalExpressCheckout").get("quoteId").getAsString());
            }
        }
    }

    @Test
    public void guestHeaderAndTiles() {
        launch();
        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        View me = me(main).getView();
        // With no member saved, the header holds just the sign-in text and no name or email.
        assertEquals(Arrays.asList("Sign In"), texts(me.findViewById(R.id.layout_me_title)));
        View tiles = me.findViewById(R.id.recyclerview_me);
        // A guest gets no Address or Change Password tiles; "USD" is the currency that launch()
        // stored.
        assertEquals(Arrays.asList("Orders", "Support", "Currency", "USD", "FAQ", "Settings"), texts(tiles));
        me.findViewById(R.id.layout_me_title).performClick();
        assertEquals(LoginActivity.class.getName(), next(main));
        row(tiles, "FAQ").performClick();
        Intent faq = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingDeatilActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ link is built from the stored settings, which here point at the server's
        // /page/faqUrl.
        assertEquals(server.baseUrl() + "/page/faqUrl", faq.getStringExtra("url"));
        // before any settings links are stored, the FAQ tile opens nothing
        main.getSharedPreferences("SettingUrlEntity", 0).edit().clear().commit();
        // Pausing and resuming rebuilds the tiles from the preferences that were just cleared.
        mc.pause().resume();
        waitFor("the tiles", () -> texts(me.findViewById(R.id.recyclerview_me)).contains("FAQ"));
        // Clearing the earlier intents means the null check below fails only if the second FAQ tap
        // really starts something.
        shadowOf(main).clearNextStartedActivities();
        row(me.findViewById(R.id.recyclerview_me), "FAQ").performClick();
        assertNull(shadowOf(main).getNextStartedActivity());

        row(tiles, "Support").performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_dialog_nologin)).setText("ann@example");
        // "ann@example" is rejected by the dialog's email check, so a toast appears and the dialog
        // stays open.
        ask.findViewById(R.id.image_nologin_dialog).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        assertTrue(ask.isShowing());
    }

    @Test
    public void memberHeaderTilesOrderBadgeAndPullToRefresh() throws Exception {
        launch();
        String cid = signedIn("ann@example.com").getMemberId();
        // The "1" makes this the default shipping address, which the order below uses as its
        // billing address.
        String home = address(cid, "Ann", "London", "1");
        bag(cid, "BV1001");
        // Placing one order before the tab is built gives the badge count "1" that leads the
        // member's tiles.
        call("/checkout/saveorder", cid, "billingAddress", "{\"addressId\":\"" + home + "\"}",
                "shippingId", "standard", "paymentMethodId", "credit_card");
        MainActivity main = main().get();
        View me = me(main).getView();
        assertEquals(Arrays.asList("Ann", "ann@example.com"), texts(me.findViewById(R.id.layout_me_title)));
        View tiles = me.findViewById(R.id.recyclerview_me);
        // A member has two tiles more than a guest, Address and Change Password, and the badge
        // text comes before "Orders".
        waitFor("the order badge", () -> texts(tiles).equals(Arrays.asList("1", "Orders", "Support", "Address",
                "Currency", "USD", "FAQ", "Change Password", "Settings")));
        me.findViewById(R.id.layout_me_title).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(main));
        row(tiles, "Orders").performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderListActivity.class.getName(), orders.getComponent().getClassName());
        // The Orders tile opens the list with goDetail "no".
        assertEquals("no", orders.getStringExtra("goDetail"));

        waitFor("the empty wishlist", () -> texts(page(main, MeRecommendFragment.class)).contains("Nothing here yet"));
        // The wish is made after the tab is built, so it only shows up once the pull makes the
        // page load the wishlist again.
        wish(cid, "BV2003");
        pull(me.findViewById(R.id.refreshLayout));
        waitFor("the wishlist", () -> texts(page(main, MeRecommendFragment.class)).contains("Denim Trucker Jacket"));
    }

    @Test
    public void memberWishlistOrGoShopping() throws Exception {
        launch();
        String cid = signedIn("ann@example.com").getMemberId();
        wish(cid, "BV1002");
        wish(cid, "BV3004");
        MainActivity main = main().get();
        waitFor("the wishlist", () -> texts(page(main, MeRecommendFragment.class)).contains("Linen Wrap Dress"));
        // The first card's texts in order, followed by the title of the second card.
        assertEquals(Arrays.asList("Engraved Bar Bracelet", "55", "$22.99", "$29.99", "Linen Wrap Dress"),
                texts(page(main, MeRecommendFragment.class)).subList(0, 5));
    }

    @Test
    public void emptyWishlistGoesShopping() throws Exception {
        launch();
        signedIn("ann@example.com");
        MainActivity main = main().get();
        waitFor("the empty wishlist", () -> texts(page(main, MeRecommendFragment.class)).contains("Go Shopping"));
        page(main, MeRecommendFragment.class).findViewById(R.id.text_goshop).performClick();
        // Go Shopping sends the user to tab 0 through the static MainActivity.ChooseTab.
        assertEquals(0, MainActivity.ChooseTab);
    }

    @Test
    public void guestRecommendationsOpenTheProduct() {
        launch();
        MainActivity main = main().get();
        waitFor("the recommendations", () -> texts(page(main, MeRecommendFragment.class)).contains("Satin Slip Dress"));
        assertEquals("Personalized Name Necklace", texts(page(main, MeRecommendFragment.class)).get(0));
        row(page(main, MeRecommendFragment.class).findViewById(R.id.recyclerview_me), "Satin Slip Dress").performClick();
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDeatilActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("Satin Slip Dress", product.getStringExtra("title"));
        // startsWith lets the product URL carry more after the page path.
        assertTrue(product.getStringExtra("url").startsWith(server.baseUrl() + "/product/BV1003.html"));
    }

    /** Opens a product page as the app does and lets its page report the visit over the bridge. */
    private static void visit(MainActivity main, String sku) {
        // The URL host is local; only the sku in its path and the title extra matter here.
        main.startActivity(new Intent(main, ProductDeatilActivity.class).putExtra("title", sku)
                .putExtra("url", "http://127.0.0.1/product/" + sku + ".html"));
        // Reports the visit on the activity that follow() returns for the started intent.
        seen(follow(main, ProductDeatilActivity.class), sku);
    }

    /** The product page's script reports the visit of a product over the bridge. */
    private static void seen(ProductDeatilActivity p, String sku) {
        WebView web = p.findViewById(R.id.webview);
        // Sends the JSON {"sku":...}, URI-encoded in data, as the bridge call v2addVisitHistory
        // with callbackId 1, as if the page had navigated to it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "yy://call/v2addVisitHistory?data=" + Uri.encode("{\"sku\":\"" + sku + "\"}") + "&callbackId=1");
    }

    @Test
    public void recentlyViewedKeepsTheLatestTwenty() {
        launch();
        ProductDeatilActivity p = Robolectric.buildActivity(ProductDeatilActivity.class, new Intent()
                .putExtra("title", "Floral Midi Dress").putExtra("url", "http://127.0.0.1/product/BV1001.html")).setup().get();
        // Reports 22 visits, S1 to S22, on a single product page.
        for (int i = 1; i <= 22; i++) seen(p, "S" + i);
        List<String> read = SharePerfaceUtils.getReadList(app);
        // The list is capped at 20 and the newest visit comes first: S22 is at index 0 and S3 at
        // index 19, so S1 and S2, the oldest, are dropped.
        assertEquals(20, read.size());
        assertEquals("S22", read.get(0));
        assertEquals("S3", read.get(19));
    }

    @Test
    public void recentlyViewedShowsVisitedProductsLatestFirst() {
        launch();
        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        me(main).getView().findViewById(R.id.rb_recently).performClick();
        // Before any visit the recommend layout is shown as the empty state.
        assertEquals(View.VISIBLE, page(main, MeRecentlyFragment.class).findViewById(R.id.layout_recommend).getVisibility());

        // The main screen is stopped while the product pages open, and restarting it afterwards
        // makes the recently viewed page load again.
        mc.pause().stop();
        visit(main, "BV3001");
        visit(main, "BV1003");
        visit(main, "BV3001");
        mc.restart().resume();
        waitFor("the visited products", () -> texts(page(main, MeRecentlyFragment.class)).contains("Satin Slip Dress"));
        View recent = page(main, MeRecentlyFragment.class);
        assertEquals(View.GONE, recent.findViewById(R.id.layout_recommend).getVisibility());
        // The card of the latest visit, BV3001, comes first and Satin Slip Dress from BV1003
        // follows, so the repeat of BV3001 did not leave BV1003 first.
        assertEquals(Arrays.asList("Personalized Name Necklace", "120", "$29.99", "$49.99", "Satin Slip Dress"),
                texts(recent).subList(0, 5));
    }
}
