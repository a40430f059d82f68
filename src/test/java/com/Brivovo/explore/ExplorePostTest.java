/*
 * Robolectric tests that drive the explore feed against a local test server: each test opens a
 * feed through helpers inherited from ExploreBase, taps views inside rows of the feed's
 * RecyclerView, waits for the UI to change, and then checks server state through call. The static
 * helpers list, icon, started, sheet, drain and tap are shared by the share test. They read the
 * feed's Robolectric shadow to find the activities it started. Before each share tap, drain
 * empties the record of earlier hand-offs, so started returns only the one caused by that tap.
 */
package com.Brivovo.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.ExploreCommonListActivity;
import com.Brivovo.activity.ExploreListActivity;
import com.Brivovo.activity.ExploreTagDetailActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.fragment.ExploreFragment;
import com.Brivovo.moudle.ExploreEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.facebook.FacebookActivity;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Likes, inline comments, the comments page, sharing, posts by tag and a post's related product. */
public class ExplorePostTest extends ExploreBase {

    /**
     * Posts are looked up in this RecyclerView by adapter position through row, so row 0 is the
     * first post in the feed.
     */
    static RecyclerView list(Activity feed) {
        return feed.findViewById(R.id.recycler_explore);
    }

    /**
     * Returns the resource id that the row image's drawable was created from, read through the
     * Robolectric drawable shadow. This lets a test compare the like state with
     * R.mipmap.like_press instead of comparing drawable instances.
     */
    static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** isThumb of the server's first post as the member sees it. */
    String likedOnServer(UserEntity user) throws Exception {
        // Fetches the video explore list as the given member and reads isThumb of the first entry
        // as a string; the tests compare it with "0" (not liked) and "1" (liked).
        return call("/explore/celebrity/videoexplore", user.getMemberId()).getAsJsonArray("trendsList")
                .get(0).getAsJsonObject().get("isThumb").getAsString();
    }

    /** A guest's like asks for sign-in first; signed in, like and unlike reach the server; the tab then shows the like. */
    @Test
    public void likeAsksAGuestToSignInThenToggles() throws Exception {
        UserEntity user = member("Kate", false);
        // Storing the login state as "nologin" makes the app treat the user as a guest even though
        // the member exists on the server, so a like tap has to route to LoginActivity.
        SharePerfaceUtils.saveLoginState("nologin", RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ExploreListActivity feed = open(tab(main), 0);
        row(list(feed), 0).findViewById(R.id.image_item_explore_like).performClick();
        // getNextStartedActivityForResult takes the started intent off the shadow's record; the
        // request code must be TO_LOGIN for the feed's result handling to match it.
        IntentForResult ask = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(IntentCodeManager.TO_LOGIN, ask.requestCode);
        // The guest tap must not reach the server, so isThumb is still "0".
        assertEquals("0", likedOnServer(user));

        // A real LoginActivity is built from the same intent and its result code and intent are
        // handed back to the feed by hand, because separately built Robolectric activities do not
        // deliver results to each other.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, ask.intent).setup().get();
        ((EditText) login.findViewById(R.id.edit_login_email)).setText("Kate@mail.com");
        ((EditText) login.findViewById(R.id.edit_login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor("the sign-in", login::isFinishing);
        shadowOf(feed).receiveResult(ask.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // The three taps toggle the like each time: the count goes 129, 128, 129. That starts from
        // 128 and ends liked after an odd number of taps, which the icon check and the server's
        // "1" then confirm.
        for (String count : new String[]{"129", "128", "129"}) {
            row(list(feed), 0).findViewById(R.id.image_item_explore_like).performClick();
            waitFor("likes " + count, () -> texts(row(list(feed), 0)).contains(count));
        }
        assertEquals(R.mipmap.like_press, icon(row(list(feed), 0), R.id.image_item_explore_like));
        assertEquals("1", likedOnServer(user));

        // the tab made before the sign-in shows the member's like once refreshed
        RecyclerView grid = tab(main);
        // Pulling the tab's refresh layout makes the tab refetch, which is how the like made in
        // the feed reaches the tab's first row.
        pullDown(ExploreFragment.getInstance().getView().findViewById(R.id.refreshLayout));
        waitFor("the member's like on the tab", () -> icon(grid.findViewHolderForAdapterPosition(0).itemView,
                R.id.image_item_explore_like) == R.mipmap.like_press);
        assertTrue(texts(grid.findViewHolderForAdapterPosition(0).itemView).contains("129"));
    }

    /** An empty comment is refused; a comment is sent and shows under the post. */
    @Test
    public void inlineCommentIsPostedAndShown() throws Exception {
        member("Lena", true);
        // Row 2 of this feed is post 703, the trendsId queried on the server below.
        ExploreListActivity feed = open(tab(), 2);
        // Tapping the row's comment field shows layout_bottom, the shared input bar. With
        // edit_comment still empty, posting is refused by a toast before any request is sent.
        row(list(feed), 2).findViewById(R.id.edit_explore_common).performClick();
        assertEquals(View.VISIBLE, feed.findViewById(R.id.layout_bottom).getVisibility());
        feed.findViewById(R.id.text_comment_post).performClick();
        assertEquals("Please enter some text first", ShadowToast.getTextOfLatestToast());

        ((EditText) feed.findViewById(R.id.edit_comment)).setText("Lovely gift");
        feed.findViewById(R.id.text_comment_post).performClick();
        waitFor("the comment under the post", () -> texts(row(list(feed), 2)).contains("Lovely gift"));
        // The author's name is shown followed by a full-width colon "：".
        assertTrue(texts(row(list(feed), 2)).contains("Lena："));
        // A successful post hides the input bar again.
        assertEquals(View.GONE, feed.findViewById(R.id.layout_bottom).getVisibility());
        JsonArray comments = call("/explore/celebrity/commentlist", "", "trendsId", "703").getAsJsonArray("commentsList");
        assertEquals(1, comments.size());
        assertEquals("Lena", comments.get(0).getAsJsonObject().get("userName").getAsString());
    }

    /** The comments page, newest first, 20 a page with load-more; posting refreshes it. */
    @Test
    public void commentsPagePagesAndPosts() throws Exception {
        UserEntity user = member("Mona", true);
        // Seeds 20 comments on post 701 through the server. The post already has two comments, so
        // page 1 holds exactly 20 with "Note 20" newest, and load-more adds the other 2, for 22 in
        // all.
        for (int i = 1; i <= 20; i++) {
            call("/explore/celebrity/comment", user.getMemberId(), "trendsId", "701", "content", "Note " + i);
        }
        ExploreListActivity feed = open(tab(), 0);
        row(list(feed), 0).findViewById(R.id.image_explore_common).performClick();
        ExploreCommonListActivity page = follow(feed, ExploreCommonListActivity.class);
        assertEquals("701", page.getIntent().getStringExtra("trendsId"));
        RecyclerView comments = page.findViewById(R.id.recyclerview_explore_common);
        waitFor("page 1", () -> comments.getAdapter() != null && comments.getAdapter().getItemCount() == 20);
        // Each comment row yields its author first and then its text, so index 1 is the newest
        // comment's text.
        assertEquals("Note 20", texts(comments).get(1));
        // layout_nomore stays hidden while another page may follow, and shows once page 2 returns
        // fewer than 20.
        assertEquals(View.GONE, page.findViewById(R.id.layout_nomore).getVisibility());
        pullUp(page.findViewById(R.id.refreshLayout));
        waitFor("page 2", () -> comments.getAdapter().getItemCount() == 22);
        assertTrue(texts(comments).contains("Where is the necklace from?"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_nomore).getVisibility());

        page.findViewById(R.id.text_comment_post).performClick();
        assertEquals("Please enter some text first", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.edit_comment)).setText("Great photo");
        page.findViewById(R.id.text_comment_post).performClick();
        // Posting reloads page 1 from the start, so the count drops back to 20 and the new comment
        // is on top: index 0 is the author Mona, index 1 the text.
        waitFor("the new comment on top", () -> comments.getAdapter().getItemCount() == 20
                && texts(comments).get(1).equals("Great photo"));
        assertEquals("Mona", texts(comments).get(0));

        // offline, the failed post leaves the page usable
        pointAt("http://127.0.0.1:1");
        ((EditText) page.findViewById(R.id.edit_comment)).setText("Offline");
        page.findViewById(R.id.text_comment_post).performClick();
        // The failed post must show the network toast and still dismiss mClickLoadingDialog,
        // otherwise the page would stay blocked.
        waitFor("the failure", () -> "Network error, please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(page.mClickLoadingDialog.isShowing());
    }

    /** Like and comment on a post sent without its comments or like state: the like and the comment show. */
    @Test
    public void postWithoutCommentsOrLikeState() throws Exception {
        UserEntity user = member("Nora", true);
        JsonObject post = call("/explore/celebrity/videoexplore", user.getMemberId()).getAsJsonArray("trendsList")
                .get(0).getAsJsonObject();
        // Removing commentList and isThumb from the server's JSON before parsing makes the feed
        // start from a post whose comment list and like state are absent.
        post.remove("commentList");
        post.remove("isThumb");
        ArrayList<ExploreEntity> posts = new ArrayList<>(Arrays.asList(JsonUtils.fromJsonObject(post.toString(), ExploreEntity.class)));
        // The feed is built directly with the parsed post in the "list" extra, skipping the tab.
        ExploreListActivity feed = Robolectric.buildActivity(ExploreListActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), ExploreListActivity.class).putExtra("list", posts)).setup().get();
        row(list(feed), 0).findViewById(R.id.image_item_explore_like).performClick();
        // 129 is one more than the post's 128 likes, so the like was counted even with no like
        // state.
        waitFor("the like", () -> texts(row(list(feed), 0)).contains("129"));
        row(list(feed), 0).findViewById(R.id.edit_explore_common).performClick();
        ((EditText) feed.findViewById(R.id.edit_comment)).setText("First!");
        feed.findViewById(R.id.text_comment_post).performClick();
        waitFor("the comment", () -> texts(row(list(feed), 0)).contains("First!"));
    }

    /** The next activity the feed started, once it has (image shares wait for the image). */
    static IntentForResult started(Activity feed) {
        // A one-element array lets the lambda keep the popped entry. waitFor repeats the check
        // because image shares start their activity only after the image has been written.
        IntentForResult[] next = new IntentForResult[1];
        waitFor("a hand-off", () -> (next[0] = shadowOf(feed).getNextStartedActivityForResult()) != null);
        return next[0];
    }

    static Dialog sheet(ExploreListActivity feed) {
        // Clears earlier hand-offs, taps share on row 0, lets the UI settle for 50, and returns
        // the latest dialog shown, which is the share sheet.
        drain(feed);
        row(list(feed), 0).findViewById(R.id.image_item_explore_share).performClick();
        settle(50);
        return ShadowDialog.getLatestDialog();
    }

    static void drain(Activity feed) {
        // Empties the feed's record of started activities, so later checks see only what the next
        // tap starts.
        while (shadowOf(feed).getNextStartedActivityForResult() != null) {
            shadowOf(feed).getNextStartedActivity();
        }
    }

    /**
     * The target index follows the sheet's order as asserted in the share test: 0 FaceBook, 1
     * Twitter, 2 Instagram, 3 Pinterest, 4 Whatsapp, 5 Copy Link, 6 Browser, 7 More.
     */
    static void tap(Activity feed, Dialog sheet, int target) {
        drain(feed);
        ((RecyclerView) sheet.findViewById(R.id.recyclerview_share)).getChildAt(target).performClick();
    }

    /** Each share target gets the post's link (and title, image); the answers close the sheet. */
    @Test
    public void shareHandsThePostToEachTarget() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ExploreListActivity feed = open(tab(), 0);
        // The post's public link on the test server, which every target is expected to receive.
        String link = server.baseUrl() + "/explore/701";
        for (int i = 1; i < 9; i++) {
            shadowOf(feed.getContentResolver()).registerOutputStream(
                    Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + i), new ByteArrayOutputStream());
        }
        Dialog sheet = sheet(feed);
        assertEquals(Arrays.asList("FaceBook", "Twitter", "Instagram", "Pinterest", "Whatsapp", "Copy Link", "Browser",
                "More"), texts(sheet.findViewById(R.id.recyclerview_share)));

        // Twitter starts a web intent on twitter.com carrying the post title and link as the text
        // and url query parameters.
        tap(feed, sheet, 1);
        Uri tweet = started(feed).intent.getData();
        assertEquals("twitter.com", tweet.getHost());
        assertEquals("Summer picnic look", tweet.getQueryParameter("text"));
        assertEquals(link, tweet.getQueryParameter("url"));
        // These arrays pair each target with its expected package: Instagram 2, Pinterest 3,
        // Whatsapp 4, and More 7 with no package. In each case the started intent wraps an
        // ACTION_SEND in EXTRA_INTENT.
        String[] apps = {"com.instagram.android", "com.pinterest", "com.whatsapp", null};
        int[] targets = {2, 3, 4, 7};
        IntentForResult share = null;
        for (int i = 0; i < 4; i++) {
            tap(feed, sheet, targets[i]);
            share = started(feed);
            Intent send = share.intent.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
            assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
        }
        // Copy Link starts nothing and puts the link on the clipboard as the first clip item.
        tap(feed, sheet, 5);
        assertEquals(link, feed.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString());
        // Browser opens the link itself as the intent data.
        tap(feed, sheet, 6);
        assertEquals(Uri.parse(link), started(feed).intent.getData());
        // Answering RESULT_OK to the last image share (More) shows the success toast and closes
        // the sheet.
        shadowOf(feed).receiveResult(share.intent, Activity.RESULT_OK, null);
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());

        sheet = sheet(feed);
        tap(feed, sheet, 0);
        // FaceBook goes through FacebookActivity, and the link travels in the native protocol's
        // params bundle.
        IntentForResult facebook = started(feed);
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        assertEquals(link, NativeProtocol.getMethodArgumentsFromIntent(facebook.intent).getBundle("params").getString("link"));
        // A cancelled Facebook result shows "Sharing cancelled" and leaves the sheet open, so the
        // same sheet can be tapped again.
        shadowOf(feed).receiveResult(facebook.intent, Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(facebook.intent, null, new FacebookOperationCanceledException()));
        assertEquals("Sharing cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(sheet.isShowing());
        tap(feed, sheet, 0);
        facebook = started(feed);
        shadowOf(feed).receiveResult(facebook.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(facebook.intent, new Bundle(), null));
        assertEquals("Shared successfully", ShadowToast.getTextOfLatestToast());
        assertFalse(sheet.isShowing());
    }

    /** A post's tag opens its page: header, count, 10 posts, then the rest; past the end nothing more loads. */
    @Test
    public void tagPageShowsTheTagsPosts() {
        // Row 2 carries a single tag, #GiftIdeas, whose page is opened next.
        ExploreListActivity feed = open(tab(), 2);
        RecyclerView tags = row(list(feed), 2).findViewById(R.id.recyclerview_explore_tags);
        assertEquals(Arrays.asList("#GiftIdeas"), texts(tags));
        tags.getChildAt(0).performClick();
        ExploreTagDetailActivity page = follow(feed, ExploreTagDetailActivity.class);
        RecyclerView grid = page.findViewById(R.id.recyclerview_explore_tags);
        waitFor("the tag's posts", () -> ids(grid).size() > 0);
        // Expected ids: 702, 703 and 705, then posts(707, 722). That makes 19 posts in all,
        // matching "19 Posts": 10 on the first page and the remaining 9 after load-more.
        List<String> all = new ArrayList<>(Arrays.asList("702", "703", "705"));
        all.addAll(posts(707, 722));
        assertEquals(all.subList(0, 10), ids(grid));
        assertEquals("#GiftIdeas", ((TextView) page.findViewById(R.id.text_tags_name)).getText().toString());
        assertEquals("19 Posts", ((TextView) page.findViewById(R.id.text_tags_number)).getText().toString());
        View layout = page.findViewById(R.id.refreshLayout);
        pullUp(layout);
        waitFor("the rest", () -> ids(grid).size() > 10);
        assertEquals(all, ids(grid));
        // A third pull past the end must not start loading, so isLoading is false straight away.
        pullUp(layout);
        assertFalse(((RefreshLayout) layout).isLoading());

        // Tapping position 12 opens a feed scrolled to that post, carrying all 19 loaded posts.
        grid.findViewHolderForAdapterPosition(12).itemView.performClick();
        ExploreListActivity tagFeed = follow(page, ExploreListActivity.class);
        assertEquals(12, tagFeed.getIntent().getIntExtra("position", -1));
        assertEquals(all, ids(list(tagFeed)));

        // a first page that can't be read gives no load-more
        pointAt(server.baseUrl() + "/img");
        ExploreTagDetailActivity again = Robolectric.buildActivity(ExploreTagDetailActivity.class, page.getIntent()).setup().get();
        waitFor("the error page", () -> again.findViewById(R.id.page_network_error).getVisibility() == View.VISIBLE);
        pointAt(server.baseUrl());
        pullUp(again.findViewById(R.id.refreshLayout));
        settle(500);
        assertEquals(0, ids(again.findViewById(R.id.recyclerview_explore_tags)).size());
    }

    /** A post's related product opens the product page with its link and title; a post without any shows none. */
    @Test
    public void relatedProductOpensItsPage() {
        ExploreListActivity feed = open(tab(), 0);
        RecyclerView products = row(list(feed), 0).findViewById(R.id.recyclerview_explore_products);
        // Row 0 has two related products; the second one is BV3002.
        assertEquals(2, products.getAdapter().getItemCount());
        products.getChildAt(1).performClick();
        Intent next = shadowOf(feed).getNextStartedActivity();
        assertEquals(ProductDeatilActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url").startsWith(server.baseUrl() + "/product/BV3002.html"));
        assertEquals("Heart Locket Necklace", next.getStringExtra("title"));
        // Row 6 has no related products, so its product list is GONE and nothing further is
        // started.
        assertEquals(View.GONE, row(list(feed), 6).findViewById(R.id.recyclerview_explore_products).getVisibility());
        assertNull(shadowOf(feed).getNextStartedActivity());
    }
}
