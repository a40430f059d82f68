/*
 * Drives the search screen under Robolectric through its three ways of picking a word: the
 * hot-word grid, the suggestions shown while typing, and the "search all" action on the typed
 * text. Each pick is checked with opened(), which takes the next launched screen and expects the
 * product list with that word. The picks are also stored in the history kept by SharePerfaceUtils.
 * After the screen is paused and resumed, the test checks that history's label, its stored order
 * and a pick made from it.
 */
package com.Brivovo.catalog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.activity.SearchActivity;
import com.Brivovo.utils.SharePerfaceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Hot words, suggestions while typing and the search history; each pick opens the list. */
public class SearchTest extends CatalogTest {

    static void opened(SearchActivity search, String key) {
        // getNextStartedActivity removes the intent it returns, so successive calls check launches
        // in the order they happened; with no launch pending it returns null and getComponent
        // fails.
        Intent list = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(key, list.getStringExtra("searchKey"));
        assertEquals("/search", list.getStringExtra("jumpurl"));
    }

    @Test
    public void hotWordsSuggestionsAndHistory() {
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
        SearchActivity search = controller.get();
        RecyclerView hot = search.findViewById(R.id.recyclerview_search_hot), tips = search.findViewById(R.id.recyclerview_search_tips);
        // The whole list is compared, so both the count and the order of the hot words must match.
        waitFor("the hot words", () -> texts(hot).equals(List.of("necklace", "dress", "bracelet", "ring", "jacket", "gift")));
        // Before any pick, the history label is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.text_history).getVisibility());

        EditText box = search.findViewById(R.id.edit_search);
        box.setText("nec");
        waitFor("the suggestions", () -> texts(tips).equals(List.of("necklace", "Personalized Name Necklace", "Heart Locket Necklace")));
        // Row 1 is the second suggestion, so the key sent is that row's text, not the typed "nec".
        tapRow(tips, 1);
        opened(search, "Personalized Name Necklace");
        // Row 3 of the hot words above is "ring" (necklace 0, dress 1, bracelet 2, ring 3).
        tapRow(hot, 3);
        opened(search, "ring");
        box.setText("silver");
        search.findViewById(R.id.text_search_all).performClick();
        opened(search, "silver");
        // an emptied box hides the suggestions
        box.setText("");
        assertEquals(View.GONE, tips.getVisibility());

        // back on the screen, the history shows the latest first; picking from it keeps its order
        controller.pause().resume();
        assertEquals(View.VISIBLE, search.findViewById(R.id.text_history).getVisibility());
        // Three picks give three entries, the latest first: "silver" was searched last.
        assertEquals(List.of("silver", "ring", "Personalized Name Necklace"), SharePerfaceUtils.getSearchList(app()));
        RecyclerView history = search.findViewById(R.id.recyclerview_search_history);
        // The history needs at least two rows before row 1 can be tapped.
        waitFor("the history", () -> texts(history).size() > 1 && texts(history).get(0).equals("silver"));
        tapRow(history, 1);
        opened(search, "ring");
        // Picking "ring" again from the history leaves the stored order unchanged, so a repeat is
        // not moved to the front.
        assertEquals(List.of("silver", "ring", "Personalized Name Necklace"), SharePerfaceUtils.getSearchList(app()));
    }
}
