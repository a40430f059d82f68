/*
 * Drives the category tab, both inside MainActivity and as a CategoryFragment hosted alone in a
 * plain FragmentActivity, against the shop server: the left list of top categories, the right list
 * of sub-categories, the banner row and the "New In" product grid. Each test builds the activity,
 * waits for the lists to fill, taps rows with tapRow and reads the intents those taps start from
 * the activity's shadow. The paging test rewrites the server's /explore/navProduct answers so that
 * one product fills 60 slots at 24 a page. It then leaves "New In" and comes back, to show that
 * the cached pages stay and the next pull up asks for the page after them.
 */
package com.Brivovo.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.fragment.CategoryFragment;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The category tab with its sub-categories and product grid, and CategoryFragment. */
public class CategoryTest extends CatalogTest {

    @Test
    public void categoryTabShowsSubCategoriesBannersAndTheNewInGrid() {
        // Pounds are chosen before the activity is built, so the grid's prices are formatted in
        // GBP; the later "£31.59" check depends on this.
        SharePerfaceUtils.saveCurrencyChoose("GBP", app());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The category entry of the bottom bar switches MainActivity to its second fragment, and
        // index 1 of fragments is that tab.
        main.findViewById(R.id.linear_category).performClick();
        View cate = main.fragments.get(1).getView();
        RecyclerView left = cate.findViewById(R.id.recyclerview_left), right = cate.findViewById(R.id.recyclerview_right),
                banners = cate.findViewById(R.id.recyclerview_banner);
        // The first category, Women, is selected without a tap, which is why its sub-categories
        // fill the right list next.
        waitFor("the categories", () -> texts(left).equals(List.of("Women", "Men", "Jewelry", "New In")));
        waitFor("Women's sub-categories", () -> texts(right).equals(List.of("Dresses", "Tops", "Skirts")));

        // Row 2 is Jewelry; the right list is rebuilt with its sub-categories.
        tapRow(left, 2);
        waitFor("Jewelry's sub-categories", () -> texts(right).equals(List.of("Necklaces", "Bracelets", "Rings")));
        // Child 2 of the right list is Rings; its click starts ProductListActivity with the
        // sub-category id as param and its name as searchKey.
        right.getLayoutManager().getChildAt(2).findViewById(R.id.layout_cate_right).performClick();
        Intent list = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("33", list.getStringExtra("param"));
        assertEquals("Rings", list.getStringExtra("searchKey"));
        // The first banner also opens a product list, here for param "3".
        tapRow(banners, 0);
        assertEquals("3", shadowOf(main).getNextStartedActivity().getStringExtra("param"));

        // "New In" pages its products from /explore/navProduct
        tapRow(left, 3);
        // With "New In" selected, the right list turns into a product grid; 6 items and a hidden
        // no-data layout show the navProduct answer arrived.
        waitFor("the new products", () -> right.getAdapter().getItemCount() == 6);
        assertEquals(View.GONE, cate.findViewById(R.id.layout_second_nodata).getVisibility());
        assertTrue(texts(right).toString(), texts(right).contains("£31.59"));
        // the last page is in: a pull up asks for no more
        SmartRefreshLayout refresh = cate.findViewById(R.id.refreshLayout);
        // All 6 products fit in one page, so the layout is already marked as having no more data
        // and a pull up starts no load.
        assertTrue(refresh.isNoMoreData());
        pull(refresh, false);
        assertFalse(refresh.isLoading());
        tapRow(right, 0);
        Intent product = shadowOf(main).getNextStartedActivity();
        // A tapped product opens the product page by URL, built from the product's path.
        assertTrue(product.getStringExtra("url"), product.getStringExtra("url").contains("/product/BV"));
    }

    @Test
    public void aProductGridShownFromItsCacheLoadsOnAfterItsLastPage() throws Exception {
        // "New In" has 60 products, 24 a page: its first product over and over
        JsonElement[] product = {null};
        // For page n the rewriter keeps slots 24(n−1) up to min(60, 24n): page 1 gives 24
        // products, page 2 another 24, page 3 only 12, for 60 in all. Every slot repeats page 1's
        // first product, so page 1 has to be answered before any later page.
        editAnswers("/explore/navProduct", answer -> {
            JsonObject response = JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("response");
            int page = response.getAsJsonObject("pageInfo").get("pageNumber").getAsInt();
            if (page == 1) product[0] = response.getAsJsonArray("skuList").get(0);
            response.getAsJsonObject("pageInfo").addProperty("totalCount", "60");
            JsonArray skus = new JsonArray();
            for (int i = 24 * (page - 1); i < Math.min(60, 24 * page); i++) skus.add(product[0]);
            response.add("skuList", skus);
            return "{\"response\":" + response + "}";
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.linear_category).performClick();
        View cate = main.fragments.get(1).getView();
        RecyclerView left = cate.findViewById(R.id.recyclerview_left), right = cate.findViewById(R.id.recyclerview_right);
        SmartRefreshLayout refresh = cate.findViewById(R.id.refreshLayout);
        waitFor("the categories", () -> texts(left).size() == 4);
        tapRow(left, 3);
        // Counting child views means the grid has laid out all 24 rows of page 1.
        waitFor("page 1", () -> right.getChildCount() == 24);
        // The grid is scrolled to its bottom first, so the pull up is taken as a load-more rather
        // than as a scroll of the content.
        toTheEnd(refresh.getChildAt(0));
        pull(refresh, false);
        waitFor("page 2", () -> right.getChildCount() == 48);
        // away and back: the cached pages show, and a pull up brings page 3
        tapRow(left, 0);
        // Women and then "New In" again: 48 rows with no pull means the two loaded pages came back
        // from the cache.
        tapRow(left, 3);
        waitFor("the cached pages", () -> right.getChildCount() == 48);
        toTheEnd(refresh.getChildAt(0));
        pull(refresh, false);
        // This pull must ask for page 3, not page 2 again: 48 + 12 = 60, after which no more data
        // is left.
        waitFor("page 3", () -> right.getAdapter().getItemCount() > 48);
        assertEquals(60, right.getAdapter().getItemCount());
        assertTrue(refresh.isNoMoreData());
    }

    /**
     * Scrolls the grid's container far past its end, repeating inside waitFor until it cannot
     * scroll down any further, since newly laid-out rows can make the content taller between
     * tries.
     */
    static void toTheEnd(View scroll) {
        waitFor("the end of the grid", () -> {
            scroll.scrollTo(0, 100000);
            return !scroll.canScrollVertically(1);
        });
    }

    @Test
    public void categoryFragmentInItsOwnActivity() {
        // commitNow adds the fragment right away, so its views can be looked up on the very next
        // line.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CategoryFragment fragment = new CategoryFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView left = host.findViewById(R.id.recyclerview_left), right = host.findViewById(R.id.recyclerview_right);
        waitFor("the themes", () -> texts(left).equals(List.of("Women", "Men", "Jewelry", "New In")));
        waitFor("Women's children", () -> texts(right).equals(List.of("Dresses", "Tops", "Skirts")));
        tapRow(left, 1);
        waitFor("Men's children", () -> texts(right).equals(List.of("T-Shirts", "Jackets")));
        // Row 1 of Men's children is Jackets; it opens the category list with param "22" and
        // jumpurl "/explore/category_link".
        tapRow(right, 1);
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals("22", list.getStringExtra("param"));
        assertEquals("/explore/category_link", list.getStringExtra("jumpurl"));

        // the view made again loads again, and shows and highlights the first category
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        // Detaching destroys the fragment's view and attaching makes a new one, so the lists are
        // looked up again and must reload from the server with Women selected.
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        RecyclerView left2 = host.findViewById(R.id.recyclerview_left), right2 = host.findViewById(R.id.recyclerview_right);
        waitFor("Women's children again", () -> texts(right2).equals(List.of("Dresses", "Tops", "Skirts")));
        // The selected category's text is drawn in the main pink; here the first row of the new
        // left list carries it.
        assertEquals(app().getResources().getColor(R.color.color_main_pink),
                ((TextView) left2.getLayoutManager().getChildAt(0).findViewById(R.id.text_cate_left)).getCurrentTextColor());
    }
}
