package com.Brivovo.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.FeedbackActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.SearchActivity;
import com.Brivovo.activity.WishListActivity;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.StarBar;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;
import com.kayako.sdk.android.k5.core.Kayako;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The product page, its web part played through the bridge with the calls the page makes. */
public class ProductPageTest extends CatalogTest {

    /**
     * Counts the bridge calls made in this test; pre-incremented, so the first call uses id 1, and
     * reply accepts only a reply carrying the current id.
     */
    int callbackId;

    /**
     * Before each test the start event is recorded and dollars chosen, so page URLs carry
     * currency=USD.
     */
    @Before
    public void appStarted() {
        // the app's start records the tracker that later events are sent under
        AttributionManager.getInstance().initAnalyticsEvent(app(), "startEvent", "", "0");
        SharePerfaceUtils.saveCurrencyChoose("USD", app());
    }

    /**
     * The title is URI-encoded into the URL: "Floral Midi Dress" becomes "Floral%20Midi%20Dress".
     */
    ProductDeatilActivity open(String sku, String title) {
        Intent intent = new Intent(app(), ProductDeatilActivity.class)
                .putExtra("url", server.baseUrl() + "/product/" + sku + ".html?currency=USD&navigationTitle=" + Uri.encode(title))
                .putExtra("title", title);
        return Robolectric.buildActivity(ProductDeatilActivity.class, intent).setup().get();
    }

    /** The page calls a native handler through the bridge. */
    void call(ProductDeatilActivity page, String handler, String data) {
        BridgeWebView web = page.findViewById(R.id.webview);
        // Handing the URL to shouldOverrideUrlLoading is the bridge's way in from the page. The
        // data is URI-encoded so that its braces and quotes survive the query string.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "yy://call/" + handler + "?data=" + Uri.encode(data) + "&callbackId=" + (++callbackId));
        // Running the looper lets the handler's posted work, and any reply script it evaluates,
        // finish before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The last reply the page got, or null when the current call has none yet. */
    String reply(ProductDeatilActivity page) throws Exception {
        // Only the last evaluated script is kept, so a reply is lost once any later script runs.
        String js = shadowOf((BridgeWebView) page.findViewById(R.id.webview)).getLastEvaluatedJavascript();
        String prefix = "window._yyBridgeReply(\"" + callbackId + "\",";
        // A reply reads like window._yyBridgeReply("3",…,…). The text between the first "(" and
        // the closing ")" is wrapped in [] and parsed as a JSON array, and element 1 is
        // Base64-decoded. A last script for id 2 while callbackId is 3 yields null.
        return js == null || !js.startsWith(prefix) ? null
                : Base64Utils.decodeToString(new JSONArray("[" + js.substring(js.indexOf("(") + 1, js.length() - 1) + "]").getString(1));
    }

    JSONObject awaitReply(ProductDeatilActivity page) throws Exception {
        // The condition cannot throw checked exceptions, so a failure from reply is rethrown as an
        // AssertionError.
        waitFor("the reply", () -> {
            try {
                return reply(page) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The reply is read once more after the wait and parsed as a JSON object.
        return new JSONObject(reply(page));
    }

    @Test
    public void addToCartReachesTheBagAndShowsTheAddedSheet() throws Exception {
        ProductDeatilActivity page = open("BV3001", "Personalized Name Necklace");
        assertEquals("Personalized Name Necklace", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
        // a secure page loads no plain-http content, and the volume keys still reach the system
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, ((BridgeWebView) page.findViewById(R.id.webview)).getSettings().getMixedContentMode());
        // false means the activity does not consume the volume key.
        assertFalse(page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        call(page, "v2getSystemInfo", "");
        // This reply is ready right after call returns, with no wait; the device id is what the
        // server files the guest's cart under.
        String deviceId = new JSONObject(reply(page)).getString("_deviceId");

        // A successful add answers status "0" with rspCode "0", and the server's cart gets one
        // line with qty 2.
        call(page, "v2AddToCart", "{\"sku\":\"BV3001\",\"productId\":\"3001\",\"revenue\":\"29.99\",\"param\":{\"qty\":2}}");
        JSONObject answer = awaitReply(page);
        assertEquals("0", answer.getString("status"));
        assertEquals("0", answer.getJSONObject("data").getJSONObject("header").getString("rspCode"));
        JsonObject line = server.person(deviceId).getAsJsonArray("cart").get(0).getAsJsonObject();
        assertEquals("BV3001", line.get("sku").getAsString());
        assertEquals(2, line.get("qty").getAsInt());
        // a product the shop no longer has is refused
        call(page, "v2AddToCart", "{\"sku\":\"BV0000\",\"productId\":\"0\",\"revenue\":\"1\",\"param\":{\"qty\":1}}");
        // An unknown SKU answers status "1", and the cart still has its single line.
        assertEquals("1", awaitReply(page).getString("status"));
        assertEquals(1, server.person(deviceId).getAsJsonArray("cart").size());

        // v2addCartSuccess shows the added sheet and sets BagFragment.CartChange to "yes";
        // text_change then returns WEB_BACK, starts MainActivity on tab 3 and finishes the page.
        call(page, "v2addCartSuccess", "{\"title\":\"Personalized Name Necklace\",\"sku\":\"BV3001\",\"qty\":2,\"price\":29.99}");
        Dialog added = ShadowDialog.getLatestDialog();
        assertTrue(added.isShowing());
        assertEquals("yes", BagFragment.CartChange);
        added.findViewById(R.id.text_change).performClick();
        assertEquals(IntentCodeManager.WEB_BACK, shadowOf(page).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, MainActivity.ChooseTab);
        assertTrue(page.isFinishing());
    }

    @Test
    public void reviewFormPostsTheChosenStars() throws Exception {
        ProductDeatilActivity page = open("BV3001", "Personalized Name Necklace");
        // baseUrl in the call data tells the form which server to post the review to.
        call(page, "v2callReviewForm", "{\"sku\":\"BV3001\",\"baseUrl\":\"" + server.baseUrl() + "\",\"productUrl\":\"p\",\"imageUrl\":\"i\",\"title\":\"t\",\"desc\":\"d\"}");
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.edit_title)).setText("Lovely");
        ((EditText) form.findViewById(R.id.edit_content)).setText("Nice chain, a bit short.");
        ((EditText) form.findViewById(R.id.edit_name)).setText("Ann");
        // a guest's email is not filled in: the form asks for everything
        form.findViewById(R.id.text_submit).performClick();
        // The email field is still empty here, so the submit is refused with this toast.
        assertEquals("Please fill in all the required information", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.edit_email)).setText("ann@example.com");
        StarBar stars = form.findViewById(R.id.starBar);
        // Star size is taken as the smaller of a sixth of the width and the height. The touch at x
        // = 2.5 × size + size / 2 = 3 × size reads as a mark of 3.
        float size = Math.min(stars.getWidth() / 6f, stars.getHeight());
        long t = SystemClock.uptimeMillis();
        stars.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, size * 2.5f + size / 2, size / 2, 0));
        assertEquals(3f, stars.getStarMark(), 0);
        form.findViewById(R.id.text_submit).performClick();
        // The form closes once the post succeeds, and the server's first stored review carries the
        // score, title and email.
        waitFor("the review", () -> !form.isShowing());
        assertEquals("Successful", ShadowToast.getTextOfLatestToast());
        JsonObject review = server.reviews().get(0);
        assertEquals(3.0, review.get("reviewScore").getAsDouble(), 0);
        assertEquals("Lovely", review.get("reviewTitle").getAsString());
        assertEquals("ann@example.com", review.get("email").getAsString());
    }

    @Test
    public void loginAndUserInfoHandlers() throws Exception {
        ProductDeatilActivity page = open("BV1001", "Floral Midi Dress");
        // As a guest isLogin answers status "0", and its Base64 JSON token has an empty _cid.
        call(page, "v2isLogin", "{\"callbackName\":\"login\"}");
        JSONObject guest = awaitReply(page);
        assertEquals("0", guest.getString("status"));
        assertEquals("", new JSONObject(Base64Utils.decodeToString(guest.getJSONObject("data").getString("token"))).getString("_cid"));
        call(page, "v2getUserInfo", "{\"callbackName\":\"user\"}");
        assertEquals("0", awaitReply(page).getString("status"));

        // the page asks for the token of a guest: the app signs in first, then answers
        String memberId = register("ann@example.com").getString("memberId");
        // For a guest v2getToken does not answer at once: the page starts LoginActivity for a
        // result, so reply is still null.
        call(page, "v2getToken", "{\"callbackName\":\"token\"}");
        assertNull(reply(page));
        // The intent is only peeked at, so it stays queued for follow and can be handed back with
        // the result.
        Intent toLogin = shadowOf(page).peekNextStartedActivityForResult().intent;
        LoginActivity login = follow(page, LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_email)).setText("ann@example.com");
        ((EditText) login.findViewById(R.id.edit_login_password)).setText("secret1");
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the sign-in", () -> login.isFinishing());
        // The sign-in's result reaches the page only through receiveResult; then the token reply
        // comes, with status "1" and the registered member's id as _cid.
        shadowOf(page).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        JSONObject member = awaitReply(page);
        assertEquals("1", member.getString("status"));
        assertEquals(memberId, new JSONObject(Base64Utils.decodeToString(member.getJSONObject("data").getString("token"))).getString("_cid"));
        call(page, "v2isLogin", "{\"callbackName\":\"login\"}");
        assertEquals("1", awaitReply(page).getString("status"));
        call(page, "v2getAllTheUserInfo", "{}");
        assertEquals("1", awaitReply(page).getString("status"));
        // v2startLogin opens LoginActivity directly, without waiting for a token request.
        call(page, "v2startLogin", "");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportShareHistoryWebviewAndMoreMenu() throws Exception {
        ProductDeatilActivity page = open("BV3001", "Personalized Name Necklace");
        // support: a guest gives an email, a mistyped one is refused
        call(page, "v2callSupport", "{}");
        Dialog support = ShadowDialog.getLatestDialog();
        ((EditText) support.findViewById(R.id.edit_dialog_nologin)).setText("ann@");
        // image_nologin_dialog submits the guest's email; "ann@" fails the email check and only a
        // toast is shown.
        support.findViewById(R.id.image_nologin_dialog).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        ((EditText) support.findViewById(R.id.edit_dialog_nologin)).setText("ann@example.com");
        support.findViewById(R.id.image_nologin_dialog).performClick();
        // The accepted email is handed on to Kayako.
        assertEquals("ann@example.com", Kayako.getInstance().getLastEmail());

        String url = server.baseUrl() + "/product/BV3001.html";
        // In the share dialog row 5 copies the product URL to the clipboard, row 6 starts an
        // intent whose data is the URL, and row 1 a tweet link with text and url query parameters.
        call(page, "v2callShare", "{\"title\":\"Name Necklace\",\"productUrl\":\"" + url + "\",\"sku\":\"BV3001\",\"shareType\":\"product\",\"imageList\":[]}");
        RecyclerView targets = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_share);
        tapRow(targets, 5);
        assertEquals(url, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        tapRow(targets, 6);
        assertEquals(url, shadowOf(page).getNextStartedActivity().getDataString());
        tapRow(targets, 1);
        Uri tweet = shadowOf(page).getNextStartedActivity().getData();
        assertEquals("Name Necklace", tweet.getQueryParameter("text"));
        assertEquals(url, tweet.getQueryParameter("url"));
        // a second share on the same page shares its own product
        String other = server.baseUrl() + "/product/BV1001.html";
        // The second share has to copy its own product URL rather than the first share's.
        call(page, "v2callShare", "{\"title\":\"Midi Dress\",\"productUrl\":\"" + other + "\",\"sku\":\"BV1001\",\"shareType\":\"product\",\"imageList\":[]}");
        tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_share), 5);
        assertEquals(other, ((ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        // visit history: the latest first, once each, and an event for the shop
        for (String sku : new String[]{"BV3001", "BV1001", "BV3001"}) call(page, "v2addVisitHistory", "{\"sku\":\"" + sku + "\"}");
        // For visits BV3001, BV1001 and BV3001 the list is [BV3001, BV1001]: a repeat moves to the
        // front instead of being added twice. The same call also sets MeFragment.MeChangeCurrency
        // to "yes".
        assertEquals(List.of("BV3001", "BV1001"), SharePerfaceUtils.getReadList(app()));
        assertEquals("yes", MeFragment.MeChangeCurrency);
        // The visit also sends a theDetailsShowEvent to the server's analytics, which may arrive
        // later, hence the wait.
        waitFor("the event", () -> server.analytics().stream().anyMatch(e -> e.has("eventType")
                && e.get("eventType").getAsString().equals("theDetailsShowEvent")));

        // The link is passed Base64-encoded; its classifyId 31 becomes the param of the category
        // list it opens.
        call(page, "v2callWebview", "{\"url\":\"" + Base64Utils.encodeToString(
                "myclient://Explorer/ClassifyList?classifyId=31&navigationTitle=Necklaces".getBytes(), "UTF-8") + "\",\"title\":\"Necklaces\"}");
        assertEquals("31", shadowOf(page).getNextStartedActivity().getStringExtra("param"));

        // the "more" menu of the page's header
        call(page, "v2updateHeaderStyle", "{\"opacity\":\"1\",\"title\":\"Name Necklace\"}");
        // v2updateHeaderStyle writes the page's title into the native header.
        assertEquals("Name Necklace", ((TextView) page.findViewById(R.id.text_title_detail)).getText().toString());
        page.findViewById(R.id.image_more).performClick();
        // The more menu is a popup window, found through the application's shadow rather than the
        // activity's views.
        RecyclerView menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.recyclerview_popwindow);
        // Rows 1 to 4 open these activities in this order; row 0 is checked afterwards because it
        // also finishes the page.
        Class<?>[] opens = {SearchActivity.class, WishListActivity.class, WishListActivity.class, FeedbackActivity.class};
        for (int i = 1; i <= 4; i++) {
            tapRow(menu, i);
            assertEquals(opens[i - 1].getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        tapRow(menu, 0);
        assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
    }

    @Test
    public void couponPopupOpensTheProductWithItsCode() throws Exception {
        ProductDeatilActivity page = open("BV1001", "Floral Midi Dress");
        // The coupon code is appended to this link; the popup is only meant for a code that is
        // still running.
        String link = "myclient://Present/PopCouponInfo?sku=BV3001&couponCode=";
        call(page, "v2callWebview", "{\"url\":\"" + Base64Utils.encodeToString((link + "EXPIRED20").getBytes(), "UTF-8") + "\",\"title\":\"\"}");
        // The product page is not started at once, so the test waits until a started intent is
        // queued.
        waitFor("the product", () -> shadowOf(page).peekNextStartedActivity() != null);
        // an ended coupon opens the product without the popup
        assertTrue(follow(page, ProductDeatilActivity.class).getIntent().getStringExtra("url").contains("/product/BV3001.html"));
        // EXPIRED20 opens BV3001 with no dialog shown.
        assertNull(ShadowDialog.getLatestDialog());

        call(page, "v2callWebview", "{\"url\":\"" + Base64Utils.encodeToString((link + "WELCOME10").getBytes(), "UTF-8") + "\",\"title\":\"\"}");
        waitFor("the product", () -> shadowOf(page).peekNextStartedActivity() != null);
        // With WELCOME10 the newly opened product page shows the coupon dialog with the code and
        // its description.
        ProductDeatilActivity product = follow(page, ProductDeatilActivity.class);
        assertTrue(product.getIntent().getStringExtra("url").contains("/product/BV3001.html"));
        Dialog coupon = ShadowDialog.getLatestDialog();
        assertEquals("Code: WELCOME10", ((TextView) coupon.findViewById(R.id.text_coupon_code)).getText().toString());
        assertEquals("10% off your first order", ((TextView) coupon.findViewById(R.id.text_coupon_info)).getText().toString());
        // The copy button puts the bare code, without the "Code: " prefix, on the clipboard.
        coupon.findViewById(R.id.image_product_copy).performClick();
        assertEquals("WELCOME10", ((ClipboardManager) product.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
    }
}
