/*
 * Checks how the app turns client links into screen starts: a copied share link picked up by
 * PasteCopyService and offered through CopyIntentActivity, the routes
 * JumpUrlManager.JumpToActivity dispatches for the Home, Explorer, Me, Next and Present paths, and
 * coupon links that wait on the server before opening a product. Most tests build a bare host
 * activity, call the routing entry point on it, then pop the host's started-activity queue through
 * StartBase.next, which also asserts the target class. A route that should open nothing is checked
 * by the queue being empty afterwards. Asynchronous answers from the test server are awaited with
 * waitFor or quiet from the base classes.
 */
package com.Brivovo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;

import com.Brivovo.R;
import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.CopyIntentActivity;
import com.Brivovo.activity.CurrencyListActivity;
import com.Brivovo.activity.ExploreListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.OrderDetailActivity;
import com.Brivovo.activity.OrderListActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.activity.UserInfoActivity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.services.PasteCopyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** Copied links and the jump URL routes of JumpUrlManager and JumpUrlManager2. */
public class LinksTest extends StartBase {

    /**
     * Prefix the product routes are expected to build their page URL from; the sku is appended
     * directly, so BV1001 gives WAP + "BV1001".
     */
    private static final String WAP = "https://wap-v2.shop.example/#/en-US/product/";

    /**
     * Each call gives a fresh plain Activity, so the queue of started activities inspected
     * afterwards holds only what this test's routes started.
     */
    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Routes url with an empty third argument and returns the single start it caused, failing if
     * nothing started or the class differs from expected.
     */
    private static Intent jump(Activity host, String url, Class<?> expected) {
        JumpUrlManager.JumpToActivity(host, url, "");
        return next(host, expected);
    }

    /**
     * Joins the string extras for keys with "|" in key order so one assertEquals covers several; a
     * missing extra appears as "null", so "url" and "title" set to u and t give "u|t".
     */
    private static String extras(Intent intent, String... keys) {
        StringBuilder out = new StringBuilder();
        // The separator is left out while the builder is still empty, so no "|" comes before the
        // first value.
        for (String key : keys) out.append(out.length() == 0 ? "" : "|").append(intent.getStringExtra(key));
        return out.toString();
    }

    @Test
    public void copiedAppLinkIsOfferedWhileTheAppIsInFront() {
        // returning() stores the state a completed first launch leaves, so the main screen starts
        // as it does for a returning user.
        returning();
        main(new Intent());
        Intent started;
        // Started services are drained in order until PasteCopyService turns up, skipping any
        // other service and any intent without a component; started ends null if it was never
        // started.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && (started.getComponent() == null
                || !started.getComponent().getClassName().equals(PasteCopyService.class.getName())));
        assertTrue("the clipboard service was not started", started != null);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        // The share link carries the client link, encoded with LaunchIntentsTest.b64, in its
        // JumpUrl parameter.
        String link = "https://m.shop.example/share?JumpUrl=" + LaunchIntentsTest.b64("myclient://Home/SearchResult?searchKey=locket");
        clipboard.setPrimaryClip(ClipData.newPlainText(null, link));
        // The service is driven by hand with the very intent it was started with; startCommand(0,
        // 1) passes no flags and start id 1, after the clip is already set.
        ServiceController<PasteCopyService> service = Robolectric.buildService(PasteCopyService.class, started).create().startCommand(0, 1);

        // The offer carries the whole copied share link under "deeplink", not the client link
        // decoded from it.
        Intent offer = next(service.get(), CopyIntentActivity.class);
        assertEquals(link, offer.getStringExtra("deeplink"));
        CopyIntentActivity copy = Robolectric.buildActivity(CopyIntentActivity.class, offer).setup().get();
        copy.findViewById(R.id.text_ok).performClick();
        // Confirming routes the decoded client link, so the search list gets searchKey "locket"
        // from that link's query.
        assertEquals("locket", next(copy, ProductListActivity.class).getStringExtra("searchKey"));
        assertTrue(copy.isFinishing());

        // another link copied while the service runs is offered too; "later" just closes
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://m.shop.example/s?JumpUrl=" + LaunchIntentsTest.b64("myclient://Cart")));
        CopyIntentActivity later = Robolectric.buildActivity(CopyIntentActivity.class,
                next(service.get(), CopyIntentActivity.class)).setup().get();
        later.findViewById(R.id.text_later).performClick();
        assertTrue(later.isFinishing());
        assertNull(shadowOf(later).getNextStartedActivity());
        // copied plain text is no link
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "see you at 5"));
        // The application's queue is checked, not the service's, since a plain sentence must start
        // nothing anywhere.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Ends the service's lifecycle so it cannot react to clipboard changes in later tests.
        service.destroy();
    }

    @Test
    public void jumpUrlManagerRoutesOpenTheirScreens() {
        Activity host = host();
        // The array index is the tab position MainActivity.ChooseTab must hold after the route;
        // position 2 has no JumpUrlManager constant here and is skipped.
        String[] tabs = {JumpUrlManager.myclient_Home, JumpUrlManager.myclient_Category, null, JumpUrlManager.myclient_Cart, JumpUrlManager.myclient_Me};
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) continue;
            jump(host, tabs[i], MainActivity.class);
            // ChooseTab is a static, so it holds what the last route set.
            assertEquals(i, MainActivity.ChooseTab);
        }
        // A category link becomes a product list with the fixed jumpurl "/explore/category_link",
        // classifyId as "param" and navigationTitle as "searchKey".
        assertEquals("/explore/category_link|21|Necklaces", extras(jump(host, "myclient://Explorer/ClassifyList?classifyId=21&navigationTitle=Necklaces",
                ProductListActivity.class), "jumpurl", "param", "searchKey"));
        // without a title in the link, the list keeps the title it was opened with
        JumpUrlManager.JumpToActivity(host, "myclient://Explorer/ClassifyList?classifyId=21", "Rings");
        assertEquals("Rings", next(host, ProductListActivity.class).getStringExtra("searchKey"));
        // The search route uses jumpurl "/search" and copies searchKey from the query.
        assertEquals("/search|ring", extras(jump(host, "myclient://Home/SearchResult?searchKey=ring", ProductListActivity.class), "jumpurl", "searchKey"));
        assertEquals("77", jump(host, "myclient://Me/OrderDetail?orderId=77", OrderDetailActivity.class).getStringExtra("id"));
        jump(host, JumpUrlManager.myclient_SettingChangeCurrency, CurrencyListActivity.class);

        // The title is percent-encoded in the link; the expected "Floral Midi Dress" shows the
        // route decodes it.
        JumpUrlManager.JumpToActivity(host, "myclient://Explorer/ProductDetail?sku=BV1001&navigationTitle=Floral%20Midi%20Dress", "");
        // This route starts the web page for a result with IntentCodeManager.TO_WEB, so it is read
        // from the for-result queue; the next call pops the same start from the plain queue so
        // later checks on host begin empty.
        ShadowActivity.IntentForResult product = shadowOf(host).getNextStartedActivityForResult();
        shadowOf(host).getNextStartedActivity();
        assertEquals(IntentCodeManager.TO_WEB, product.requestCode);
        assertEquals(WAP + "BV1001|Floral Midi Dress", extras(product.intent, "url", "title"));
        // A plain http link to the test server opens as a web page that keeps the full URL, with
        // navigationTitle "Returns%20%26%20Refunds" decoded to "Returns & Refunds" as its title.
        String page = server.baseUrl() + "/page/returnUrl?navigationTitle=Returns%20%26%20Refunds";
        assertEquals(page + "|Returns & Refunds", extras(jump(host, page, ProductDeatilActivity.class), "url", "title"));
        // a client link with no route opens nothing
        JumpUrlManager.JumpToActivity(host, "myclient://Me/Unknown", "");
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void jumpUrlManager2RoutesOpenTheirScreens() {
        Activity host = host();
        // The Next product route keeps extra query parameters: utm=spring arrives as its own "utm"
        // extra next to url and title.
        assertEquals(WAP + "BV1002|Linen Wrap Dress|spring", extras(jump(host,
                "myclient://Next/ProductDetail?sku=BV1002&utm=spring&navigationTitle=Linen%20Wrap%20Dress", ProductDeatilActivity.class),
                "url", "title", "utm"));
        assertEquals("/explore/category_link|12|Tops", extras(jump(host, "myclient://Next/ClassifyList?classifyId=12&navigationTitle=Tops",
                ProductListActivity.class), "jumpurl", "param", "searchKey"));
        // As with the Explorer route, a link with no navigationTitle falls back to the title
        // passed as the third argument.
        JumpUrlManager.JumpToActivity(host, "myclient://Next/ClassifyList?classifyId=12", "Tops");
        assertEquals("Tops", next(host, ProductListActivity.class).getStringExtra("searchKey"));
        assertEquals("88", jump(host, "myclient://Next/OrderDetail?orderId=88", OrderDetailActivity.class).getStringExtra("id"));
        // an empty value, a bare name, an empty query or a bare anchor still open their screens
        assertEquals("88", jump(host, "myclient://Next/OrderDetail?orderId=88&ref=&from", OrderDetailActivity.class).getStringExtra("id"));
        jump(host, "myclient://Next/OrderList?", OrderListActivity.class);
        jump(host, "myclient://Next/AddressList#cart", AddressListActivity.class);
        // TrendsDetails passes includeId through unchanged under the same key.
        assertEquals("701", jump(host, "myclient://Next/TrendsDetails?includeId=701", ExploreListActivity.class).getStringExtra("includeId"));
        // The anchor is not read as a query, so "choose" is "no" and "address" is empty, giving
        // "no|".
        assertEquals("no|", extras(jump(host, "myclient://Next/AddressList#from=cart", AddressListActivity.class), "choose", "address"));
        jump(host, "myclient://Next/ChangeCurrency", ChangeCurrencyActivity.class);
        jump(host, "myclient://Next/OrderList", OrderListActivity.class);
        jump(host, "myclient://Next/Profile", UserInfoActivity.class);
        // pages the parser names but nothing opens, and a bare "goback"
        for (String none : new String[]{"myclient://Next/WishList", "myclient://Next/Setting", "myclient://goback"}) {
            JumpUrlManager.JumpToActivity(host, none, "");
            // The link itself is the assertion message, so a failure names the entry that opened
            // something.
            assertNull(none, shadowOf(host).getNextStartedActivity());
        }
    }

    @Test
    public void popCouponInfoOpensTheProductWithItsCoupon() {
        Activity host = host();
        // PopCouponInfo asks the server for the product and the coupon before anything opens, so
        // the start arrives later and is polled for.
        JumpUrlManager.JumpToActivity(host, "myclient://Present/PopCouponInfo?sku=BV1001&couponCode=SAVE5", "");
        Intent[] opened = new Intent[1];
        // The one-element array lets the lambda hand back the intent it popped, since a captured
        // local must stay effectively final.
        waitFor("the product page", () -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        // The page URL here comes from the server's product data, with currency USD and the
        // encoded title, not from the WAP prefix the other product routes use.
        assertEquals(server.baseUrl() + "/product/BV1001.html?currency=USD&navigationTitle=Floral%20Midi%20Dress|Floral Midi Dress",
                extras(opened[0], "url", "title"));
        // Code, sale text and info of the coupon are left in statics of ProductDeatilActivity for
        // the product page to read.
        assertEquals("SAVE5|$5.00 OFF|$5 off orders over $30", ProductDeatilActivity.CouponCode + "|"
                + ProductDeatilActivity.CouponSale + "|" + ProductDeatilActivity.CouponInfo);

        // an ended coupon: the product opens without it
        freshStart();
        JumpUrlManager.JumpToActivity(host, "myclient://Present/PopCouponInfo?sku=BV1002&couponCode=EXPIRED20", "");
        waitFor("the product page", () -> (opened[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertTrue(opened[0].getStringExtra("url").contains("/product/BV1002.html"));
        // CouponCode is empty, so the SAVE5 from the first open is not carried over to this
        // product.
        assertEquals("", ProductDeatilActivity.CouponCode);
        // no coupon code: nothing is asked for
        JumpUrlManager.JumpToActivity(host, "myclient://Present/PopCouponInfo?sku=BV1001", "");
        // quiet lets any request finish first, so the empty queue is not merely an answer still in
        // flight.
        quiet();
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
