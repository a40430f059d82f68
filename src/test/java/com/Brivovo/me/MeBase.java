package com.Brivovo.me;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.AppTest;
import com.Brivovo.R;
import com.Brivovo.activity.CountryListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.WelcomeActivity;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Helpers for the Me-area tests: the first launch, a signed-in member, calls to the stand-in. */
public abstract class MeBase extends AppTest {

    protected final Context app = RuntimeEnvironment.getApplication();

    /** The first launch, as the launcher starts it: versions "1.0", currency USD, "nologin". */
    protected WelcomeActivity launch() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return welcome;
    }

    /** Registers a member on the stand-in (currency not chosen yet). */
    protected JsonObject register(String email) throws Exception {
        return call("/passport/register", "", "email", email, "firstName", "Ann", "lastName", "Lee",
                "password", AESUtil.aesEncrypt("secret1", "AES_KEY_16_CHARS", "0000000000000000"))
                .getAsJsonObject("userInfo");
    }

    /** Registers a member and keeps it signed in the way LoginActivity does. */
    protected UserEntity signedIn(String email) throws Exception {
        UserEntity user = JsonUtils.fromJsonObject(register(email).toString(), UserEntity.class);
        user.setCurrency(SharePerfaceUtils.getCurrencyChoose(app));
        SharePerfaceUtils.saveUser(user, app);
        SharePerfaceUtils.saveLoginState("login", app);
        return user;
    }

    protected String deviceId() {
        return OkHttpManager.getInstance(app).getAndroid(app);
    }

    /** A form POST to the stand-in from this device, as a member (cid) or guest; returns "response". */
    protected JsonObject call(String path, String cid, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("cid", cid);
        c.setRequestProperty("deviceId", deviceId());
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("response");
    }

    /** Saves a UK address for a member on the stand-in; returns its addressId. */
    protected String address(String cid, String first, String city, String isDefault) throws Exception {
        return call("/customer/address/edit", cid, "firstName", first, "lastName", "Lee", "street", "1 Main St",
                "city", city, "region", "Kent", "regionId", "", "postcode", "SW1A 1AA", "telephone", "020 7946 0000",
                "fax", "", "countryId", "GB", "isDefaultShipping", isDefault)
                .getAsJsonObject("address").get("addressId").getAsString();
    }

    /** Puts products in this device's (or the member's) bag on the stand-in. */
    protected void bag(String cid, String... skus) throws Exception {
        for (String sku : skus) call("/cart/add", cid, "param", "{\"sku\":\"" + sku + "\"}");
    }

    /** The main screen on the Me tab; returns its controller. */
    protected ActivityController<MainActivity> main() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("the settings", () -> SharePerfaceUtils.getSettingURL(main.get()) != null);
        main.get().SetTabsSelectedImg(4);
        waitFor("the me tab", () -> me(main.get()) != null && me(main.get()).getView() != null
                && me(main.get()).getView().isShown() && ((RecyclerView) me(main.get()).getView().findViewById(R.id.recyclerview_me)).getChildCount() > 0);
        return main;
    }

    protected static MeFragment me(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MeFragment) return (MeFragment) f;
        }
        return null;
    }

    /** The row of a list that shows the text. */
    protected static View row(View list, String text) {
        RecyclerView rv = (RecyclerView) list;
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + texts(rv));
    }

    protected static boolean hasRow(View list, String text) {
        return texts(list).contains(text);
    }

    /** Taps the form's country field, picks the country in CountryListActivity and hands it back. */
    protected static void pickCountry(Activity form, String label) {
        form.findViewById(R.id.edit_add_country).performClick();
        Intent asked = shadowOf(form).getNextStartedActivity();
        assertNotNull(asked);
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, asked).setup().get();
        View rows = list.findViewById(R.id.recyclerview_currency);
        waitFor("the countries", () -> hasRow(rows, label));
        row(rows, label).performClick();
        shadowOf(form).receiveResult(asked, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** Drags a refresh layout down by 400 px and lets go, as a finger would. */
    protected static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 410, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, 410, 0));
    }

    protected static boolean shows(Activity a, String text) {
        return texts(a.getWindow().getDecorView()).contains(text);
    }
}
