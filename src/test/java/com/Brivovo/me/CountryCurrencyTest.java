/*
 * Robolectric tests of CountryListActivity, CurrencyListActivity and ChangeCurrencyActivity
 * against the test server. They check the results returned, the values kept by SharePerfaceUtils,
 * the users stored on the server, and the prices shown on home and in the bag. A guest's currency
 * is kept locally as the currency choice, while a member's is written to the saved user and to the
 * server. The helpers countries, touchLetter, pick, wheel and currencyScreen drive the screens;
 * currencyScreen waits for the stored currency version "2.0" before a test goes on.
 */
package com.Brivovo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.CountryListActivity;
import com.Brivovo.activity.CurrencyListActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.moudle.CountryEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.SharePerfaceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The country list, the currency list, and the currency choice at launch and after sign-in. */
public class CountryCurrencyTest extends MeBase {

    /**
     * Waits until at least one country row is laid out, which is how callers know the list has
     * loaded.
     */
    private static CountryListActivity countries() {
        CountryListActivity c = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        waitFor("the countries", () -> ((RecyclerView) c.findViewById(R.id.recyclerview_currency)).getChildCount() > 0);
        return c;
    }

    /**
     * Touches the middle of one letter slot: the bar's height inside its padding is split into 27
     * equal slots, and y = paddingTop + slot height × (index + 0.5). For example, with a 270-pixel
     * inner height and no padding, index 2 gives 10 × 2.5 = 25. A down and an up 10 ms apart are
     * sent at x 10.
     */
    private static void touchLetter(View bar, int index) {
        float y = bar.getPaddingTop() + (bar.getHeight() - bar.getPaddingTop() - bar.getPaddingBottom()) / 27f * (index + 0.5f);
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /**
     * Adapter position of the topmost visible row, used to tell whether a letter touch scrolled
     * the list.
     */
    private static int firstShown(RecyclerView rows) {
        return ((LinearLayoutManager) rows.getLayoutManager()).findFirstVisibleItemPosition();
    }

    @Test
    @Config(qualifiers = "h300dp")
    public void countryListJumpsByLetterReturnsThePickAndKeepsItByVersion() {
        launch();
        CountryListActivity c = countries();
        RecyclerView rows = c.findViewById(R.id.recyclerview_currency);
        // Three countries are listed ahead of the rest, which puts Canada, the first country under
        // C, at position 3.
        assertEquals(Arrays.asList("United Kingdom", "United States", "Australia"), texts(rows).subList(0, 3));
        View bar = c.findViewById(R.id.bar_list);
        touchLetter(bar, 2); // C
        waitFor("Canada on top", () -> firstShown(rows) == 3);
        touchLetter(bar, 1); // B: no country starts with it, the list stays
        // The test waits for a layout pass before asserting, so that a scroll the touch might have
        // caused would already show.
        waitFor("a layout pass", () -> !rows.isLayoutRequested());
        assertEquals(3, firstShown(rows));

        row(rows, "Canada").performClick();
        // Picking a country returns result code 1001 with the full CountryEntity as "result",
        // including its four subs and the postcode rule's alert text.
        assertEquals(1001, shadowOf(c).getResultCode());
        CountryEntity ca = (CountryEntity) shadowOf(c).getResultIntent().getSerializableExtra("result");
        assertEquals("CA", ca.getValue());
        assertEquals(4, ca.getSubs().size());
        assertEquals("Please enter a valid postal code, e.g. K1A 0B1", ca.getAddressRule().getPostcode().getAlertText());

        // Saved with the server's version; while the version holds, the saved list is shown.
        assertEquals("2.0", SharePerfaceUtils.getVersion(app).getCountryVersion());
        List<CountryEntity> saved = SharePerfaceUtils.getCountry(app);
        // The saved list holds 8 countries. Replacing it with entries 5 and 6 and reopening shows
        // only those two, which proves the saved list is used instead of a new fetch while the
        // version stays "2.0".
        assertEquals(8, saved.size());
        SharePerfaceUtils.saveCountry(saved.subList(5, 7), app);
        assertEquals(Arrays.asList("Germany", "Saudi Arabia"), texts(countries().findViewById(R.id.recyclerview_currency)));
    }

    @Test
    public void offlineListsShowWhatIsSavedOrTheErrorPage() {
        launch();
        pointAt("http://127.0.0.1:1");
        CurrencyListActivity cur = Robolectric.buildActivity(CurrencyListActivity.class).setup().get();
        waitFor("the error page", () -> cur.findViewById(R.id.page_network_error).getVisibility() == View.VISIBLE);
        CountryListActivity none = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        waitFor("the error page", () -> none.findViewById(R.id.page_network_error).getVisibility() == View.VISIBLE);

        pointAt(server.baseUrl());
        // The reload link refetches once the server is reachable again.
        cur.findViewById(R.id.text_reload).performClick();
        waitFor("the currencies", () -> hasRow(cur.findViewById(R.id.recyclerview_currency), "EUR"));
        // Loading the countries once online saves them, so the offline reopen that follows shows
        // the saved list without the error page.
        countries();
        pointAt("http://127.0.0.1:1");
        assertEquals(View.GONE, countries().findViewById(R.id.page_network_error).getVisibility());
    }

    /**
     * Restarting and then resuming replays the return of a stopped MainActivity to the front,
     * which is when it picks up a changed currency.
     */
    private void resume(ActivityController<MainActivity> main) {
        main.restart().resume();
    }

    @Test
    public void guestCurrencyIsKeptLocallyAndRepricesHome() throws Exception {
        launch();
        // The Me tile starts the list with a plain intent.
        CurrencyListActivity list = Robolectric.buildActivity(CurrencyListActivity.class).setup().get();
        View rows = list.findViewById(R.id.recyclerview_currency);
        waitFor("the currencies", () -> hasRow(rows, "AUD"));
        assertEquals(Arrays.asList("USD", "EUR", "GBP", "CAD", "AUD"), texts(rows));
        // A guest's tap finishes the list at once and stores EUR locally; no user is created on
        // the server.
        row(rows, "EUR").performClick();
        assertTrue(list.isFinishing());
        assertEquals("EUR", SharePerfaceUtils.getCurrencyChoose(app));
        assertEquals(0, server.users().size());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home prices then show in euros, for example €27.59.
        waitFor("home in euros", () -> texts(main.findViewById(R.id.recyclerview_best)).contains("€27.59"));
    }

    @Test
    public void memberCurrencyIsSavedOnTheServer() throws Exception {
        launch();
        UserEntity user = signedIn("ann@example.com");
        // The bag item gives the bag a price to check in pounds later.
        bag(user.getMemberId(), "BV1001");
        ActivityController<MainActivity> mc = main();
        MainActivity main = mc.get();
        row(me(main).getView().findViewById(R.id.recyclerview_me), "Currency").performClick();
        CurrencyListActivity list = follow(main, CurrencyListActivity.class);
        View rows = list.findViewById(R.id.recyclerview_currency);
        waitFor("the currencies", () -> hasRow(rows, "GBP"));
        // MainActivity is paused and stopped before the tap, so the change lands while it is in
        // the background.
        mc.pause().stop();
        row(rows, "GBP").performClick();
        waitFor("the answer", list::isFinishing);
        // For a member the list waits for the server, then shows "Set Up OK !", and both the saved
        // user and the server's user hold GBP.
        assertEquals("Set Up OK !", ShadowToast.getTextOfLatestToast());
        assertEquals("GBP", SharePerfaceUtils.getUser(app).getCurrency());
        assertEquals("GBP", server.users().get(0).get("currency").getAsString());

        resume(mc);
        waitFor("me in pounds", () -> texts(row(me(main).getView().findViewById(R.id.recyclerview_me), "Currency")).contains("GBP"));
        // The bag's refresh that the change asks for reads the saved user: pounds before the tab opens.
        waitFor("the bag in pounds", () -> texts(BagFragment.getInstance().getView()).contains("£31.59"));
        // Tab 3 is the bag and tab 0 is home; each must show pounds once it is on screen.
        main.SetTabsSelectedImg(3);
        waitFor("the bag tab", () -> BagFragment.getInstance().isResumed() && !BagFragment.getInstance().mRefreshLayout.isRefreshing());
        assertTrue(texts(BagFragment.getInstance().getView()).contains("£31.59"));
        main.SetTabsSelectedImg(0);
        waitFor("home in pounds", () -> texts(main.findViewById(R.id.recyclerview_best)).contains("£23.69"));
    }

    @Test
    public void currencyRefusedByTheServerKeepsTheScreenAndTheCurrency() throws Exception {
        launch();
        // A saved, logged-in user with member id "404", which the server refuses.
        UserEntity gone = new UserEntity();
        gone.setMemberId("404");
        gone.setCurrency("USD");
        SharePerfaceUtils.saveUser(gone, app);
        SharePerfaceUtils.saveLoginState("login", app);
        CurrencyListActivity list = Robolectric.buildActivity(CurrencyListActivity.class).setup().get();
        View rows = list.findViewById(R.id.recyclerview_currency);
        waitFor("the currencies", () -> hasRow(rows, "CAD"));
        row(rows, "CAD").performClick();
        // After the refusal the list stays open, the saved currency is still USD, and
        // HomeFragment.HomeChangeCurrency stays "no", so home is not asked to reprice.
        waitFor("the refusal", () -> "Please sign in first".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(list.isFinishing());
        assertEquals("USD", SharePerfaceUtils.getUser(app).getCurrency());
        assertEquals("no", HomeFragment.HomeChangeCurrency);
    }

    /** Opens the wheel and picks the label. */
    private static Dialog pick(Activity a, String label) {
        // Opens the wheel dialog, clicks every child of the wheel's first column whose text equals
        // the label, and returns the dialog without confirming.
        a.findViewById(R.id.layout_currency).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ViewGroup column = (ViewGroup) ((ViewGroup) d.findViewById(R.id.wheel_sort)).getChildAt(0);
        for (int i = 0; i < column.getChildCount(); i++) {
            if (((TextView) column.getChildAt(i)).getText().toString().equals(label)) column.getChildAt(i).performClick();
        }
        return d;
    }

    /** Opens the wheel, picks the label and confirms it. */
    private static void wheel(Activity a, String label) {
        // text_change confirms the pick, and only then does text_currency_info show the label.
        pick(a, label).findViewById(R.id.text_change).performClick();
        assertEquals(label, ((TextView) a.findViewById(R.id.text_currency_info)).getText().toString());
    }

    private ChangeCurrencyActivity currencyScreen(Activity from) {
        ChangeCurrencyActivity c = follow(from, ChangeCurrencyActivity.class);
        // The stored currency version turning "2.0" is the sign that the currency list has been
        // fetched and saved.
        waitFor("the currencies", () -> "2.0".equals(SharePerfaceUtils.getVersion(app).getCurrencyVersion()));
        return c;
    }

    @Test
    public void firstLaunchCurrencyGoesToAHomeInThatCurrency() {
        // On first launch, launch hands over to the currency screen; the screen shows USD, and
        // btn_change stores the confirmed EUR and opens MainActivity.
        ChangeCurrencyActivity c = currencyScreen(launch());
        assertEquals("USD", ((TextView) c.findViewById(R.id.text_currency_info)).getText().toString());
        wheel(c, "EUR");
        c.findViewById(R.id.btn_change).performClick();
        assertEquals("EUR", SharePerfaceUtils.getCurrencyChoose(app));
        MainActivity main = follow(c, MainActivity.class);
        waitFor("home in euros", () -> texts(main.findViewById(R.id.recyclerview_best)).contains("€27.59"));
    }

    @Test
    public void theScreenShowsAndKeepsTheStoredCurrency() {
        currencyScreen(launch());
        SharePerfaceUtils.saveCurrencyChoose("EUR", app);
        ChangeCurrencyActivity c = Robolectric.buildActivity(ChangeCurrencyActivity.class).setup().get();
        waitFor("the currencies", () -> !c.myLoadingDialog.isShowing());
        assertEquals("EUR", ((TextView) c.findViewById(R.id.text_currency_info)).getText().toString());
        // The AUD pick is closed with image_close without being confirmed, so btn_change keeps the
        // stored EUR.
        pick(c, "AUD").findViewById(R.id.image_close).performClick(); // not confirmed
        c.findViewById(R.id.btn_change).performClick();
        assertEquals("EUR", SharePerfaceUtils.getCurrencyChoose(app));
    }

    @Test
    public void backLeavesTheStoredCurrency() {
        ChangeCurrencyActivity c = currencyScreen(launch());
        wheel(c, "AUD");
        // Back leaves the stored USD unchanged even though AUD was confirmed on the wheel, and
        // still goes on to MainActivity.
        c.findViewById(R.id.image_back).performClick();
        assertEquals("USD", SharePerfaceUtils.getCurrencyChoose(app));
        assertEquals(MainActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void currencyAfterSignInIsSavedForTheMember() throws Exception {
        launch();
        register("bo@example.com");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_email)).setText("bo@example.com");
        ((EditText) login.findViewById(R.id.edit_login_password)).setText("secret1");
        // A successful sign-in finishes LoginActivity and starts the currency screen, where the
        // confirmed CAD is saved both for the member and on the server.
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the sign-in", login::isFinishing);
        ChangeCurrencyActivity c = currencyScreen(login);
        wheel(c, "CAD");
        c.findViewById(R.id.btn_change).performClick();
        waitFor("the answer", c::isFinishing);
        assertEquals("CAD", SharePerfaceUtils.getUser(app).getCurrency());
        assertEquals("CAD", server.users().get(0).get("currency").getAsString());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home then prices in Canadian dollars, for example C$40.79.
        waitFor("home in dollars", () -> texts(main.findViewById(R.id.recyclerview_best)).contains("C$40.79"));
    }
}
