package com.Brivovo.bag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.AppTest;
import com.Brivovo.activity.CheckOutActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.PaymentResultActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.moudle.TrackerIDEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

/** Shared steps of the bag, checkout and order tests. */
public abstract class BagBase extends AppTest {

    protected final Context app = RuntimeEnvironment.getApplication();

    /** A refusal, as the shop answers one. */
    protected static final String REFUSED = "{\"response\":{\"header\":{\"rspCode\":\"1\",\"rspDesc\":\"Busy\"}}}";

    /** What the launch stores (as WelcomeActivity does): a guest, USD, versions 1.0, the tracker id. */
    @Before
    public void firstLaunch() {
        SharePerfaceUtils.saveLoginState("nologin", app);
        SharePerfaceUtils.saveCurrencyChoose("USD", app);
        VersionEntity versions = new VersionEntity();
        versions.setCurrencyVersion("1.0");
        versions.setFontsVersion("1.0");
        versions.setCountryVersion("1.0");
        SharePerfaceUtils.saveVersion(versions, app);
        TrackerIDEntity tracker = new TrackerIDEntity();
        tracker.setDeviceID("test-device");
        tracker.setTime("1700000000");
        SharePerfaceUtils.saveTrackerID(tracker, app);
    }

    /** Sends a request through the app's own network layer as the stored user (or the guest device). */
    protected JSONObject call(String path, String... kv) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        HeaderEntity header = new HeaderEntity();
        UserEntity user = SharePerfaceUtils.getUser(app);
        header.setCid(user == null ? "" : user.getMemberId());
        header.setCurrency(user == null ? "" : user.getCurrency());
        String[] body = new String[1];
        OkHttpManager.getInstance(app).requestAsyn(path, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            public void onReqSuccess(String result) {
                body[0] = result;
            }

            public void onReqFailed(String errorMsg) {
                body[0] = "{\"response\":{\"failed\":\"" + errorMsg + "\"}}";
            }
        });
        waitFor(path, () -> body[0] != null);
        return new JSONObject(body[0]).getJSONObject("response");
    }

    /** Puts qty of a product into the bag, as the product page's add does. */
    protected void add(String productId, int qty) throws Exception {
        JSONObject r = call("/cart/add", "productId", productId, "param", "{\"qty\":\"" + qty + "\"}");
        assertEquals(r.toString(), "0", r.getJSONObject("header").getString("rspCode"));
    }

    /** Registers a member and stores it the way LoginActivity does after a sign-in. */
    protected UserEntity signUp(String email) throws Exception {
        JSONObject r = call("/passport/register", "email", email, "firstName", "Ann", "lastName", "Lee",
                "password", AESUtil.aesEncrypt("secret12", "AES_KEY_16_CHARS", "0000000000000000"));
        UserEntity user = JsonUtils.fromJsonObject(r.getJSONObject("userInfo").toString(), UserEntity.class);
        SharePerfaceUtils.saveUser(user, app);
        SharePerfaceUtils.saveLoginState("login", app);
        return user;
    }

    /** The member's id, or this device's id for a guest: the key of ShopServer.person. */
    protected JsonObject me() {
        UserEntity user = SharePerfaceUtils.getUser(app);
        return server.person(user != null ? user.getMemberId() : OkHttpManager.getInstance(app).getAndroid(app));
    }

    /** Opens the main screen on the bag tab and waits for the bag to load. */
    protected BagFragment openBag() {
        BagFragment bag = startBag();
        waitFor("the bag", () -> !shown(bag.getView(), com.Brivovo.R.id.page_loading));
        return bag;
    }

    /** Opens the main screen on the bag tab. */
    protected BagFragment startBag() {
        MainActivity.ChooseTab = 3;
        BagFragment.CartChange = "no";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BagFragment[] bag = new BagFragment[1];
        waitFor("the bag tab", () -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof BagFragment && f.getView() != null) bag[0] = (BagFragment) f;
            }
            return bag[0] != null;
        });
        return bag[0];
    }

    /**
     * Plays the PayPal page (the stand-in's /paypal/approve or /paypal/express): its pay button posts
     * field=value to /paypal/confirm, then the page reports the answer through the bridge handler
     * v2PayPalCheckResult. Returns the result screen the app opens.
     */
    protected PaymentResultActivity payOnPayPalPage(ProductDeatilActivity page, String field, String value) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/paypal/confirm").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write((field + "=" + value).getBytes(StandardCharsets.UTF_8));
        JSONObject r = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        JSONObject h = r.getJSONObject("header");
        JSONObject d = new JSONObject().put("status", h.getString("rspCode").equals("0") ? "1" : "0")
                .put("orderID", r.optString("orderId")).put("callbackName", "").put("Revenue", r.optString("revenue"))
                .put("errDescription", h.getString("rspDesc"));
        BridgeWebView web = page.findViewById(com.Brivovo.R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "yy://call/v2PayPalCheckResult?data="
                + URLEncoder.encode(d.toString(), "UTF-8").replace("+", "%20") + "&callbackId=1");
        return follow(page, PaymentResultActivity.class);
    }

    /** Opens the bag and taps checkout; waits for the checkout screen to load. */
    protected CheckOutActivity checkout() {
        BagFragment bag = openBag();
        bag.getView().findViewById(com.Brivovo.R.id.btn_checkout).performClick();
        CheckOutActivity c = follow(bag.getActivity(), CheckOutActivity.class);
        waitFor("the checkout", () -> !shown(c.getWindow().getDecorView(), com.Brivovo.R.id.page_loading));
        return c;
    }

    protected static int rows(Activity a, int listId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) a.findViewById(listId)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    protected static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Row pos of a list, laid out. */
    protected static View row(View root, int listId, int pos) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1 << 20, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(pos);
        assertTrue("no row " + pos, holder != null);
        return holder.itemView;
    }

    /** Taps the first row of a list that shows the text. */
    protected static void tapRow(View root, int listId, String text) {
        RecyclerView list = root.findViewById(listId);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(root, listId, i);
            if (texts(row).contains(text)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Taps a view inside the latest dialog. */
    protected static void tapInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog open", d != null && d.isShowing());
        d.findViewById(id).performClick();
    }

    /** The analytics event of that type the stand-in got last, waiting for it. */
    protected JsonObject event(String type) {
        JsonObject[] found = new JsonObject[1];
        waitFor(type, () -> {
            for (JsonObject e : server.analytics()) if (e.has("eventType") && e.get("eventType").getAsString().equals(type)) found[0] = e;
            return found[0] != null;
        });
        return found[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
