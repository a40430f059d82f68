/*
 * Drives SettingActivity and the screens it opens, with settings() first storing the links from
 * /other/version. The tests check several behaviours: each info row opens SettingDeatilActivity on
 * the matching "/page/" link, rating opens the store and is absorbed when no activity can take the
 * intent, and clearing the cache asks first and then removes cache files and cookies. They also
 * check that the promo email switch and the privacy policy screen keep the stored user's flag and
 * the server record in step, including when requests fail. Tests that sign up read the server's
 * first user through account().
 */
package com.Brivovo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.CookieManager;
import android.widget.Switch;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.activity.MoreSettingActivity;
import com.Brivovo.activity.PrivacyPolicyActivity;
import com.Brivovo.activity.SettingActivity;
import com.Brivovo.activity.SettingDeatilActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** Info pages, rating the app, clearing the cache, promo email opt-out and the privacy policy. */
public class SettingsTest extends AccountBase {

    private static SettingActivity settings() {
        saveSettings();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void infoRowsOpenTheirPagesWithTitles() {
        // before the settings are first stored, the screen opens and a row opens nothing
        SettingActivity bare = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The shipping row is tried before anything is stored.
        tap(bare, R.id.layout_setting_ship);
        assertNull(shadowOf(bare).getNextStartedActivity());
        SettingActivity settings = settings();
        assertEquals("Version 2.8.4", ((TextView) settings.findViewById(R.id.text_version)).getText().toString());
        assertEquals("Sign up and get 10% off your first order", ((TextView) settings.findViewById(R.id.text_sale)).getText().toString());
        // Each pair is a row id and the title its page must show; pages[i] is the link key for the
        // same index, so the two arrays must stay in the same order.
        int[][] rows = {{R.id.layout_setting_ship, R.string.setting_ship}, {R.id.layout_setting_return, R.string.setting_90},
                {R.id.layout_setting_privacy, R.string.setting_privacy}, {R.id.layout_setting_terms, R.string.setting_terms},
                {R.id.layout_setting_about, R.string.setting_about}};
        String[] pages = {"shippingInfoUrl", "returnUrl", "policyUrl", "conditionsUrl", "aboutUsUrl"};
        for (int i = 0; i < rows.length; i++) {
            tap(settings, rows[i][0]);
            // follow yields the SettingDeatilActivity the tap started, so its title and web view
            // can be checked.
            SettingDeatilActivity page = follow(settings, SettingDeatilActivity.class);
            assertEquals(settings.getString(rows[i][1]), ((TextView) page.findViewById(R.id.text_title)).getText().toString());
            // The expected link is the server's base URL, "/page/" and the key: the first row
            // loads baseUrl + "/page/shippingInfoUrl".
            assertEquals(server.baseUrl() + "/page/" + pages[i], shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        }
    }

    @Test
    public void rateTheAppOpensThePlayStorePage() {
        SettingActivity settings = settings();
        tap(settings, R.id.layout_setting_rate);
        // The rate intent is ACTION_VIEW on a market: URI, pinned to the com.android.vending
        // package.
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.Brivovo", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // no Play store on the device: the tap does nothing
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, Robolectric refuses to start an intent that no declared
        // activity resolves, so this tap must be absorbed by the screen, which stays open.
        tap(settings, R.id.layout_setting_rate);
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }

    @Test
    public void clearCacheAsksThenClearsCookiesAndFiles() throws Exception {
        SettingActivity settings = settings();
        // A cache file and a cookie are set up first so both removals can be checked.
        File cached = new File(settings.getCacheDir(), "page.html");
        assertTrue(cached.createNewFile());
        CookieManager.getInstance().setCookie(server.baseUrl(), "session=1");

        tap(settings, R.id.layout_setting_clear);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.clear_cache_info), ((TextView) ask.findViewById(R.id.text_dialog_title)).getText().toString());
        ask.findViewById(R.id.text_dialog_sure).performClick(); // labelled "cancel"
        // Declining leaves the cache file in place.
        assertTrue(cached.exists());

        tap(settings, R.id.layout_setting_clear);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_cancle).performClick(); // labelled "sure"
        // Confirming removes the file and the cookie while the loading dialog is still up.
        assertFalse(cached.exists());
        assertNull(CookieManager.getInstance().getCookie(server.baseUrl()));
        assertTrue(settings.mClickLoadingDialog.isShowing());
        // The dialog is hidden only after main-looper time passes; idling 5 s lets that run and
        // show the "Cleared OK " toast, trailing space included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(settings.mClickLoadingDialog.isShowing());
        assertEquals("Cleared OK ", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Each test here that calls this signs up one user, so index 0 is that user.
     */
    private JsonObject account() {
        return server.users().get(0);
    }

    @Test
    public void promoEmailOffThenOnThroughThePrivacyPolicy() {
        signUp("jane@example.com", "secret1");
        SettingActivity settings = settings();
        tap(settings, R.id.layout_setting_more);
        MoreSettingActivity more = follow(settings, MoreSettingActivity.class);
        Switch promo = more.findViewById(R.id.switch_setting);
        // The switch starts on for a newly signed-up user.
        assertTrue(promo.isChecked());

        // setChecked fires the switch's listener as a tap would; turning it off is saved as "0"
        // both in the stored user and on the server.
        promo.setChecked(false);
        toast(more.getString(R.string.successful));
        assertEquals("0", user().getIsAgreePrivacyPolicy());
        assertEquals("0", account().get("isagreePromoEmail").getAsString());

        // A new screen reads the stored "0", so the switch starts off.
        more = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        assertFalse(((Switch) more.findViewById(R.id.switch_setting)).isChecked());
        ((Switch) more.findViewById(R.id.switch_setting)).setChecked(true);
        // Turning it back on finishes the screen and opens PrivacyPolicyActivity, and the flag
        // stays "0" until the policy is agreed to.
        assertTrue(more.isFinishing());
        PrivacyPolicyActivity policy = follow(more, PrivacyPolicyActivity.class);
        // The policy is shown from the stored user's text through loadDataWithBaseURL, not from a
        // link.
        assertEquals(user().getPrivacyPolicy(), shadowOf((android.webkit.WebView) policy.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data);
        assertTrue(user().getPrivacyPolicy().contains("Privacy Policy"));
        assertEquals("0", account().get("isagreePromoEmail").getAsString());
        // The earlier "successful" toast is still the latest, so without the reset toast() below
        // would pass before the agree request returns.
        ShadowToast.reset();
        tap(policy, R.id.text_agree);
        toast(policy.getString(R.string.successful));
        assertTrue(policy.isFinishing());
        assertEquals("1", user().getIsAgreePrivacyPolicy());
        assertEquals("1", account().get("isagreePromoEmail").getAsString());
    }

    @Test
    public void promoEmailAndPolicyKeepTheFlagWhenTheServerIsDown() {
        signUp("kate@example.com", "secret1");
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class).setup().get();
        // From here requests go to an address where no server answers.
        pointAt("http://127.0.0.1:9");
        ((Switch) more.findViewById(R.id.switch_setting)).setChecked(false);
        // The failure shows only as the loading dialog closing, and the stored flag keeps "1".
        waitFor("failure", () -> !more.myLoadingDialog.isShowing());
        assertEquals("1", user().getIsAgreePrivacyPolicy());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        tap(policy, R.id.text_agree);
        // With no server, agreeing shows the network error toast and the screen stays open.
        toast(policy.getString(R.string.network_error_toast));
        assertFalse(policy.isFinishing());
        tap(policy, R.id.text_disagree);
        // Disagree closes the screen even so; the server record keeps "1" since neither change
        // reached it.
        assertTrue(policy.isFinishing());
        assertEquals("1", account().get("isagreePromoEmail").getAsString());
    }
}
