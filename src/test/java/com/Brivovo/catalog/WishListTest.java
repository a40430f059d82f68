/*
 * Signs a member in and seeds that member's wishlist through calls to the test shop server, then
 * opens the wishlist screen under Robolectric. Each seeded item goes into the bag and is then
 * moved to the wishlist. The first test checks the empty page and its "go shop" result, then a
 * filled grid, a pull-down refresh and a tap on a product. The second test makes the server refuse
 * the first /wishlist answer. It checks that a pull-up then sends no request and a pull-down
 * fetches page 1.
 */
package com.Brivovo.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.WishListActivity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The wishlist screen, its empty page and "go shop". */
public class WishListTest extends CatalogTest {

    /** Puts a product in the member's bag and moves it to the wishlist, as the bag does. */
    void wish(String cid, String productId) throws Exception {
        post("/cart/add", cid, "param", "{\"productId\":\"" + productId + "\",\"param\":{\"qty\":1}}");
        com.google.gson.JsonObject person = server.person(cid);
        // Index 0 takes the first bag entry, which is expected to be the item just added.
        post("/wishlist/fromcart", cid, "quoteId", person.get("quoteId").getAsString(),
                "itemId", person.getAsJsonArray("cart").get(0).getAsJsonObject().get("itemId").getAsString());
    }

    @Test
    public void wishlistAndItsEmptyPage() throws Exception {
        String cid = signIn("ann@example.com").getMemberId();
        // The member has no wishes yet, so the screen should land on its empty page.
        WishListActivity empty = Robolectric.buildActivity(WishListActivity.class).setup().get();
        waitFor("the empty page", () -> empty.findViewById(R.id.page_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.layout_recommend).getVisibility());
        empty.findViewById(R.id.text_goshop).performClick();
        // "go shop" ends the screen with BACK_MAIN as its result and the cart jump URL, rather
        // than starting a new screen.
        assertEquals(IntentCodeManager.BACK_MAIN, shadowOf(empty).getResultCode());
        assertEquals(JumpUrlManager.myclient_Cart, shadowOf(empty).getResultIntent().getStringExtra("jumpUrl"));
        assertTrue(empty.isFinishing());

        wish(cid, "3001");
        wish(cid, "1001");
        WishListActivity wishes = Robolectric.buildActivity(WishListActivity.class).setup().get();
        RecyclerView grid = wishes.findViewById(R.id.recyclerview_wish);
        waitFor("the wishes", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // texts flattens each card in row order into four strings: title, a count and two prices.
        // Two cards give eight strings.
        assertEquals(List.of("Floral Midi Dress", "18", "$39.99", "$59.99", "Personalized Name Necklace", "120", "$29.99", "$49.99"), texts(grid));
        assertEquals(View.GONE, wishes.findViewById(R.id.page_nodata).getVisibility());
        // With every wish loaded, the no-more footer shows.
        assertEquals(View.VISIBLE, wishes.findViewById(R.id.layout_nomore).getVisibility());
        // a pull down shows what was added since
        wish(cid, "2003");
        // true pulls down; false, as below, pulls up.
        pull(wishes.findViewById(R.id.refreshLayout), true);
        waitFor("the refreshed list", () -> grid.getAdapter().getItemCount() == 3);
        // After the refresh, row 0 is the item wished last (2003), as the URL and title below
        // confirm.
        tapRow(grid, 0);
        Intent product = shadowOf(wishes).getNextStartedActivity();
        assertTrue(product.getStringExtra("url").contains("/product/BV2003.html"));
        assertEquals("Denim Trucker Jacket", product.getStringExtra("title"));
    }

    @Test
    public void aRefusedFirstPageHasNothingToLoadMoreOnto() throws Exception {
        // page 1 is refused once: a pull up adds nothing to the empty page, a pull down loads page 1
        wish(signIn("ann@example.com").getMemberId(), "3001");
        // A one-element array lets the lambda count the /wishlist answers it rewrites.
        int[] answers = {0};
        // Answer 0 fails 0 > 0, so its rspCode is changed to "1" (refused); the counter then
        // becomes 1, and every later answer passes unchanged.
        editAnswers("/wishlist", answer -> answers[0]++ > 0 ? answer : answer.replace("\"rspCode\":\"0\"", "\"rspCode\":\"1\""));
        WishListActivity wishes = Robolectric.buildActivity(WishListActivity.class).setup().get();
        waitFor("the refusal", () -> wishes.findViewById(R.id.page_loading).getVisibility() == View.GONE);
        NestedScrollView scroll = wishes.findViewById(R.id.scrollview);
        // Scrolling to the bottom makes the pull that follows a load-more.
        scroll.scrollTo(0, 100000);
        pull(wishes.findViewById(R.id.refreshLayout), false);
        // Back at the top, the next pull is a refresh.
        scroll.scrollTo(0, 0);
        pull(wishes.findViewById(R.id.refreshLayout), true);
        RecyclerView grid = wishes.findViewById(R.id.recyclerview_wish);
        waitFor("page 1", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 1);
        // Two answers means the pull-up sent no /wishlist request: only the refused first load and
        // the refresh reached the server.
        assertEquals(2, answers[0]);
    }
}
