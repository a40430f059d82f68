/*
 * Drives ProductListActivity, started with searchKey, param and jumpurl extras, for both the
 * search route and the category route. open picks dollars and builds the activity from such an
 * intent, while count reads the total of results shown in text_num. The search test sorts through
 * the sort dialog, filters by price through the filter dialog, resets, and pages to the end. The
 * category test checks the server's title and banner, opens a product, and shows the empty page of
 * a search that finds nothing.
 */
package com.Brivovo.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The product list for a search and for a category, with sort, filter, reset and paging. */
public class ProductListTest extends CatalogTest {

    /**
     * A search passes null as param; a category passes its id and "/explore/category_link".
     */
    ProductListActivity open(String key, String param, String url) {
        SharePerfaceUtils.saveCurrencyChoose("USD", app());
        Intent intent = new Intent(app(), ProductListActivity.class).putExtra("searchKey", key).putExtra("param", param).putExtra("jumpurl", url);
        return Robolectric.buildActivity(ProductListActivity.class, intent).setup().get();
    }

    /**
     * text_num holds the number before a tab: "20\t…" yields "20".
     */
    static String count(ProductListActivity list) {
        return ((TextView) list.findViewById(R.id.text_num)).getText().toString().split("\t")[0];
    }

    @Test
    public void searchSortsFiltersResetsAndPages() throws Exception {
        // the first answer offers the price filter alone, later ones the category filter as well
        int[] answers = {0};
        // Only the first answer loses filterList entry 1; later ones pass unchanged, so after
        // filtering the reopened dialog lists Category as well.
        editAnswers("/search", answer -> {
            if (answers[0]++ > 0) return answer;
            JsonObject json = JsonParser.parseString(answer).getAsJsonObject();
            json.getAsJsonObject("response").getAsJsonArray("filterList").remove(1);
            return json.toString();
        });
        ProductListActivity list = open("", null, "/search");
        RecyclerView products = list.findViewById(R.id.recyclerview_products);
        // The adapter is null until the first answer is bound; 10 of the 20 results fill page 1.
        waitFor("the results", () -> products.getAdapter() != null && products.getAdapter().getItemCount() == 10);
        assertEquals("20", count(list));

        list.findViewById(R.id.text_sortby).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) sort.findViewById(R.id.wheel_sort)).getChildAt(0)).getChildAt(2).performClick();
        // The click above selects the wheel's third sort option, and text_change applies it, which
        // reloads the list cheapest first.
        sort.findViewById(R.id.text_change).performClick();
        waitFor("the cheapest first", () -> texts(products).get(0).equals("Classic Crew T-Shirt"));
        assertEquals("Price: Low to High", ((TextView) list.findViewById(R.id.text_sortby)).getText().toString());
        // Each product contributes four texts, its title, "30" and two prices, so the fifth text
        // is the next product's title.
        assertEquals(List.of("Classic Crew T-Shirt", "30", "$14.99", "$19.99", "Stackable Silver Ring"), texts(products).subList(0, 5));

        // the price filter: under $20
        list.findViewById(R.id.text_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        RecyclerView facets = filter.findViewById(R.id.recyclerview_right);
        View price = facets.getLayoutManager().getChildAt(0);
        assertEquals("Price", ((TextView) price.findViewById(R.id.text_filter_title)).getText().toString());
        // layout_top opens the Price facet; its first range, "$0.00 - $20.00(5)", once tapped
        // narrows the list to 5.
        price.findViewById(R.id.layout_top).performClick();
        RecyclerView ranges = price.findViewById(R.id.recyclerview_filter);
        waitFor("the ranges", () -> texts(ranges).contains("$0.00 - $20.00(5)"));
        tapRow(ranges, 0);
        waitFor("the filtered list", () -> count(list).equals("5"));
        assertEquals(5, products.getAdapter().getItemCount());
        assertEquals("Classic Crew T-Shirt", texts(products).get(0));
        // the reset drops the filter and keeps the sort
        list.findViewById(R.id.text_filter).performClick();
        waitFor("the category filter", () -> texts(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerview_right)).contains("Category"));
        // text_resrt resets the filter and reloads, bringing the total back to 20.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_resrt).performClick();
        waitFor("all again", () -> count(list).equals("20"));

        // paging: 10 a page while page x 10 < total, then "no more"
        assertEquals(View.GONE, list.findViewById(R.id.layout_nomore).getVisibility());
        ((NestedScrollView) products.getParent().getParent()).scrollTo(0, 100000);
        // The scroll view holding the list is moved to its bottom before the pull up. With 10 a
        // page and 20 in all, page 2 gives 2 × 10 = 20, no longer below 20, so "no more" shows.
        pull(list.findViewById(R.id.refreshLayout), false);
        waitFor("page 2", () -> products.getAdapter().getItemCount() == 20);
        assertEquals(View.VISIBLE, list.findViewById(R.id.layout_nomore).getVisibility());
        ((NestedScrollView) products.getParent().getParent()).scrollTo(0, 100000);
        // A further pull adds nothing: the count stays at 20.
        pull(list.findViewById(R.id.refreshLayout), false);
        waitFor("no more", () -> list.findViewById(R.id.layout_nomore).getVisibility() == View.VISIBLE);
        assertEquals(20, products.getAdapter().getItemCount());
        // With four texts per product, size − 4 is the last product's title.
        assertEquals("Quilted Bomber Jacket", texts(products).get(texts(products).size() - 4));
    }

    @Test
    public void categoryListShowsTheServersTitleAndBannerAndAnEmptySearchItsPage() {
        // The category route with param "3"; the title and the banner come from the server's
        // answer.
        ProductListActivity list = open("Jewelry", "3", "/explore/category_link");
        RecyclerView products = list.findViewById(R.id.recyclerview_products);
        waitFor("the jewelry", () -> count(list).equals("9"));
        assertEquals("Jewelry", ((TextView) list.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.banner_list).getVisibility());
        tapRow(products, 1);
        Intent product = shadowOf(list).getNextStartedActivity();
        assertTrue(product.getStringExtra("url").contains("/product/BV3002.html"));
        assertEquals("Heart Locket Necklace", product.getStringExtra("title"));

        // A second activity in the same test: "zzz" matches nothing, so the no-data page shows and
        // the total reads "0".
        ProductListActivity none = open("zzz", null, "/search");
        waitFor("the empty page", () -> none.findViewById(R.id.page_nodata).getVisibility() == View.VISIBLE);
        assertEquals("0", count(none));
    }
}
