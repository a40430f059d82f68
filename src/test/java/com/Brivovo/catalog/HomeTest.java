/*
 * Exercises the home tab of MainActivity against the shop server: the top banner, the menu row,
 * the mixed sections of the bottom list with its daily-deal countdown, and the paged best-seller
 * grid. open picks euros and waits until the first best seller is shown before any test reads the
 * feed. The tests check where each tap leads from the intents the activity starts. They also
 * rewrite /home answers to reach the no-data page, and stop the server to reach the network-error
 * page, starting a new one and pointing the app at it before reloading.
 */
package com.Brivovo.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** The home feed, its sections, paging and where each tap goes. */
public class HomeTest extends CatalogTest {

    /**
     * Euros are chosen before setup, so prices read like "€27.59" and product URLs carry
     * currency=EUR.
     */
    MainActivity open() {
        SharePerfaceUtils.saveCurrencyChoose("EUR", app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A best seller being shown means the home answer has been applied.
        waitFor("the home feed", () -> texts(main.findViewById(R.id.recyclerview_best)).contains("Floral Midi Dress"));
        return main;
    }

    @Test
    public void homeFeedShowsEverySectionAndPages() {
        MainActivity main = open();
        RecyclerView bottom = main.findViewById(R.id.recyclerview_bottom), best = main.findViewById(R.id.recyclerview_best);
        // The "-40%" label shows the daily-deal section has been bound; texts read before it could
        // miss that section.
        waitFor("the daily deals", () -> texts(bottom).contains("-40%"));
        List<String> shown = texts(bottom);
        // the daily deal countdown runs to the server's timeDeadline, a day after its start
        String timer = ((android.widget.TextView) bottom.getLayoutManager().getChildAt(3).findViewById(R.id.countdown_time)).getText().toString();
        assertTrue(timer, timer.matches("23:5\\d:\\d\\d"));
        assertEquals(List.of("Dresses", "Tops", "Men", "Necklaces", "Rings"), texts(main.findViewById(R.id.recyclerview_menu)));
        assertTrue(shown.toString(), shown.containsAll(List.of("Shop by category", "View all", "Bracelets", "Daily Deals", "€27.59", "Trending Now")));
        // Child 0 is the section with its own inner list of one entry; child 1 shows its type-2
        // layout.
        assertEquals(1, ((RecyclerView) bottom.getLayoutManager().getChildAt(0).findViewById(R.id.recyclerview_bottom_type1)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, bottom.getLayoutManager().getChildAt(1).findViewById(R.id.layout_type2).getVisibility());
        // Page 1 of the best sellers holds 10 products.
        assertEquals(10, best.getAdapter().getItemCount());
        assertTrue(texts(best).containsAll(List.of("Personalized Name Necklace", "€27.59", "€45.99", "120")));

        // scrolled to the end, a pull up loads the next page of best sellers
        View refresh = main.findViewById(R.id.refreshLayout);
        ((androidx.core.widget.NestedScrollView) main.findViewById(R.id.scrollview)).scrollTo(0, 100000);
        // The scroll view is moved to its bottom first so the pull up is taken as a load-more;
        // page 2 brings the grid to 20.
        pull(refresh, false);
        waitFor("page 2", () -> best.getAdapter().getItemCount() == 20);
        // back at the top, a pull down starts again from page 1
        ((androidx.core.widget.NestedScrollView) main.findViewById(R.id.scrollview)).scrollTo(0, 0);
        // A pull down at the top refreshes and replaces the grid with page 1, so the count drops
        // back to 10 instead of growing.
        pull(refresh, true);
        waitFor("page 1 again", () -> best.getAdapter().getItemCount() == 10);
    }

    @Test
    public void eachTapJumps() {
        MainActivity main = open();
        RecyclerView bottom = main.findViewById(R.id.recyclerview_bottom);
        waitFor("the daily deals", () -> texts(bottom).contains("-40%"));

        // tap sends a down and an up at the banner's centre and then runs the main looper; the
        // first banner opens the Dresses category with param "11".
        tap(main.findViewById(R.id.banner));
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals("/explore/category_link", list.getStringExtra("jumpurl"));
        assertEquals("11", list.getStringExtra("param"));
        assertEquals("Dresses", list.getStringExtra("searchKey"));

        // Row 2 of the menu row is Men, with category id "2".
        tapRow(main.findViewById(R.id.recyclerview_menu), 2);
        list = shadowOf(main).getNextStartedActivity();
        assertEquals("2", list.getStringExtra("param"));
        assertEquals("Men", list.getStringExtra("searchKey"));

        // Row 0 of the first section's inner list leads to a search for "gift".
        tapRow(bottom.getLayoutManager().getChildAt(0).findViewById(R.id.recyclerview_bottom_type1), 0);
        list = shadowOf(main).getNextStartedActivity();
        assertEquals("/search", list.getStringExtra("jumpurl"));
        assertEquals("gift", list.getStringExtra("searchKey"));

        // Row 1 inside the daily-deal section opens product BV1001, its URL carrying the chosen
        // currency EUR.
        tapRow(bottom.getLayoutManager().getChildAt(3).findViewById(R.id.recyclerview_bottom), 1);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertTrue(product.getStringExtra("url"), product.getStringExtra("url").matches("http://127.0.0.1:\\d+/product/BV1001.html\\?currency=EUR.*"));
        assertEquals("Floral Midi Dress", product.getStringExtra("title"));

        // Row 1 of the best sellers is BV3006, opened with its name as the page title.
        tapRow(main.findViewById(R.id.recyclerview_best), 1);
        product = shadowOf(main).getNextStartedActivity();
        assertTrue(product.getStringExtra("url").contains("/product/BV3006.html"));
        assertEquals("Photo Projection Bracelet", product.getStringExtra("title"));

        // "View all" opens the category tab, the floating ad the bag
        bottom.getLayoutManager().getChildAt(2).findViewById(R.id.text_type3_righttitile).performClick();
        // "View all" starts MainActivity again; the tab to show is passed through the static
        // ChooseTab, 1 being the category tab.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, MainActivity.ChooseTab);
        // The floating ad sets ChooseTab to 3.
        main.findViewById(R.id.layout_home_float).performClick();
        assertEquals(3, MainActivity.ChooseTab);
    }

    @Test
    public void noDataPageReloadsAndATopEntryWithoutAnAdTakesNoTap() throws Exception {
        // the first answer has no menus and no best sellers; every one has a top entry without
        // an advertisement and no bottom ads
        int[] answers = {0};
        // Answers without bannerTop pass unchanged. Every other one gets an extra top entry whose
        // Advertisement list is empty, and an empty bannerBottom. Only the first one also loses
        // its menus and best sellers, so the first load shows the no-data page and the reload
        // after text_page_add shows the feed.
        editAnswers("/home", answer -> {
            JsonObject response = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("response");
            if (!response.has("bannerTop")) return answer;
            response.getAsJsonArray("bannerTop").add(JsonParser.parseString("{\"adStyleType\":\"1\",\"Advertisement\":[]}"));
            response.add("bannerBottom", new JsonArray());
            // The post-increment compares with 0 and then counts, so only answer number 0 is
            // emptied.
            if (answers[0]++ == 0) {
                response.add("menusList", new JsonArray());
                response.getAsJsonObject("bestSellers").add("bestSellerList", new JsonArray());
            }
            return "{\"response\":" + response + "}";
        });
        SharePerfaceUtils.saveCurrencyChoose("EUR", app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Index 0 of fragments is the home tab.
        View home = main.fragments.get(0).getView();
        waitFor("the no-data page", () -> home.findViewById(R.id.page_nodata).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.text_page_add).performClick();
        waitFor("the home feed", () -> texts(home.findViewById(R.id.recyclerview_best)).contains("Floral Midi Dress"));
        assertEquals(View.GONE, home.findViewById(R.id.page_nodata).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.page_network_error).getVisibility());
        // Earlier starts are cleared so that the null check sees only what the row-1 tap starts;
        // that row is the entry without an advertisement.
        shadowOf(main).clearNextStartedActivities();
        tapRow(home.findViewById(R.id.recyclerview_banner_top), 1);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void networkErrorPageReloads() throws Exception {
        MainActivity main = open();
        // With the server stopped, the pull down's request fails; load-more being switched off is
        // how the failure shows on the refresh layout.
        server.stop();
        pull(main.findViewById(R.id.refreshLayout), true);
        waitFor("the failure", () -> !((com.scwang.smartrefresh.layout.SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).isEnableLoadMore());
        // Main-looper time is moved 1.6 s ahead so that delayed main-thread work can run before
        // the error page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals(View.VISIBLE, main.findViewById(R.id.page_network_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.scrollview).getVisibility());

        // Port 0 lets the new server take any free port, so its base URL can differ and pointAt
        // has to send the app there before the reload.
        server = shopserver.ShopServer.start(0);
        pointAt(server.baseUrl());
        main.findViewById(R.id.text_reload).performClick();
        waitFor("the feed again", () -> main.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE
                && texts(main.findViewById(R.id.recyclerview_best)).contains("Floral Midi Dress"));
        assertEquals(View.GONE, main.findViewById(R.id.page_network_error).getVisibility());
    }
}
