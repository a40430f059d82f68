/*
 * Follows app starts through WelcomeActivity, using StartBase's launch, which starts a screen, and
 * next, which returns the intent that screen started. b64 encodes the internal myclient links that
 * JumpUrl parameters carry, and installRecords counts install records by their isCoverInstall
 * value. The tests cover the first start's saved defaults, later starts, deep links in several
 * shapes delivered to a running MainActivity, and notification taps on both a cold and a warm
 * start.
 */
package com.Brivovo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.activity.WelcomeActivity;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.SharePerfaceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Cold start, deep links and push taps, from the launcher's WelcomeActivity on. */
public class LaunchIntentsTest extends StartBase {

    /**
     * NO_WRAP keeps line breaks out of the result, so it can go straight into a URL; getBytes uses
     * the platform's default charset. AttributionTest uses this too.
     */
    static String b64(String s) {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    /**
     * "0" selects records of a fresh install and "1" records of an update.
     */
    private long installRecords(String cover) {
        return server.analytics().stream().filter(r -> r.get("path").getAsString().equals("/theInstallationRecords")
                && r.get("isCoverInstall").getAsString().equals(cover)).count();
    }

    @Test
    public void coldStartSavesDefaultsAndLaterStartsOpenMain() {
        // With no saved state, the first start goes to ChangeCurrencyActivity and finishes the
        // welcome screen.
        WelcomeActivity first = launch(new Intent(Intent.ACTION_MAIN));
        next(first, ChangeCurrencyActivity.class);
        assertTrue(first.isFinishing());
        assertEquals("1.0 1.0 1.0", SharePerfaceUtils.getVersion(app).getCurrencyVersion() + " "
                + SharePerfaceUtils.getVersion(app).getFontsVersion() + " " + SharePerfaceUtils.getVersion(app).getCountryVersion());
        assertEquals("USD", SharePerfaceUtils.getCurrencyChoose(app));
        assertEquals("nofirst", SharePerfaceUtils.getFirst(app));
        assertEquals("nologin", SharePerfaceUtils.getLoginState(app));
        assertEquals("2.8.4", SharePerfaceUtils.getAppVersionName(app));
        // A fresh install sends one install record with isCoverInstall "0".
        waitFor("the install record", () -> installRecords("0") > 0);

        // On the second start the saved "nofirst" sends the user to MainActivity with an empty
        // deeplink. The version has not changed, so no update record is sent.
        Intent toMain = next(launch(new Intent(Intent.ACTION_MAIN)), MainActivity.class);
        assertEquals("", toMain.getStringExtra("deeplink"));
        assertEquals(0, installRecords("1"));
        // the launcher only bringing the running task to the front: this screen just closes
        Intent front = new Intent(Intent.ACTION_MAIN).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        assertTrue(Robolectric.buildActivity(WelcomeActivity.class, front).setup().get().isFinishing());
    }

    @Test
    public void deepLinksFromLaunchDataAndDynamicLinksOpenTheirScreens() {
        returning();
        String link = "https://m.shop.example/share?JumpUrl=" + b64("myclient://Explorer/ClassifyList?classifyId=12&navigationTitle=Tops");
        Intent toMain = next(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link))), MainActivity.class);
        // WelcomeActivity passes the whole link on unchanged; MainActivity decodes its JumpUrl.
        assertEquals(link, toMain.getStringExtra("deeplink"));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent list = next(c.get(), ProductListActivity.class);
        // classifyId arrives as param, navigationTitle as searchKey, and jumpurl is the fixed
        // category path.
        assertEquals("12 Tops /explore/category_link", list.getStringExtra("param") + " "
                + list.getStringExtra("searchKey") + " " + list.getStringExtra("jumpurl"));

        // a dynamic link while the main screen runs: its deep link, not the link itself, is followed
        String deep = "https://m.shop.example/p?JumpUrl="
                + b64("myclient://Explorer/ProductDetail?sku=BV1002&navigationTitle=Linen%20Wrap%20Dress");
        String dynamic = "https://shop.page.link/?apn=com.Brivovo&link=" + Uri.encode(deep);
        // newIntent hands the intent for MainActivity to the activity that is already running, as
        // a second launch would.
        c.newIntent(next(launch(new Intent(Intent.ACTION_VIEW, Uri.parse(dynamic))), MainActivity.class));
        Intent product = next(c.get(), ProductDeatilActivity.class);
        assertTrue(product.getStringExtra("url").endsWith("/product/BV1002"));
        // The %20 in the navigation title arrives decoded as a space.
        assertEquals("Linen Wrap Dress", product.getStringExtra("title"));

        // a later jump back to the main screen's bag tab opens no deep link again
        JumpUrlManager.JumpToActivity(c.get(), JumpUrlManager.myclient_Cart, "");
        c.newIntent(next(c.get(), MainActivity.class)).pause().resume();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        // Tab index 3 is the one the cart jump selects.
        assertEquals(3, MainActivity.ChooseTab);

        // a link in the app's own scheme from a browser resolves to the launcher screen and is followed
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("soufeelapp://JumpUrl=" + b64("myclient://Home/SearchResult?searchKey=ring")))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // This checks that the manifest's browsable filter for that scheme resolves to
        // WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        c.newIntent(next(launch(view), MainActivity.class));
        assertEquals("ring", next(c.get(), ProductListActivity.class).getStringExtra("searchKey"));

        // a link whose JumpUrl is not Base64: DeepLink catches it and stays put
        c.newIntent(next(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/p?JumpUrl=%25%25"))),
                MainActivity.class));
        // "%25%25" decodes to "%%", which is not valid Base64, so no screen is started.
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void pushTapUrlOpensItsScreenColdAndWarm() {
        // a first launch from a notification goes straight to the main screen
        WelcomeActivity welcome = launch(new Intent(Intent.ACTION_MAIN).putExtra("url", "myclient://Home/SearchResult?searchKey=ring"));
        Intent toMain = next(welcome, MainActivity.class);
        // A start from a notification still stores "nofirst", even though it skips the currency
        // screen.
        assertEquals("nofirst", SharePerfaceUtils.getFirst(app));
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        Intent list = next(c.get(), ProductListActivity.class);
        assertEquals("ring /search", list.getStringExtra("searchKey") + " " + list.getStringExtra("jumpurl"));

        String page = server.baseUrl() + "/page/faqUrl?navigationTitle=FAQ";
        // A jumpUrl extra on a new intent to the running activity opens an http page in
        // ProductDeatilActivity. The url is passed unchanged, query included, and navigationTitle
        // becomes the title.
        c.newIntent(new Intent().putExtra("jumpUrl", page));
        Intent web = next(c.get(), ProductDeatilActivity.class);
        assertEquals(page + " FAQ", web.getStringExtra("url") + " " + web.getStringExtra("title"));
        // The tap must also be logged to the analytics event log under FB_FCM, with the page as
        // its url parameter.
        assertTrue(MyApplication.mFirebaseAnalytics.getLoggedEvents().stream().anyMatch(e ->
                e.first.equals(GAUtils.FB_FCM) && page.equals(e.second.getString("url"))));

        // an empty url extra is no push tap: the usual start
        assertNull(next(launch(new Intent(Intent.ACTION_MAIN).putExtra("url", "")), MainActivity.class).getStringExtra("jumpUrl"));
    }
}
