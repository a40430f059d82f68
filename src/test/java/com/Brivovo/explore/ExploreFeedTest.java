package com.Brivovo.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.ExploreListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.fragment.ExploreFragment;
import com.Brivovo.net.UrlManager;
import com.dueeeke.videoplayer.player.VideoView;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The explore tab and the post feed, with the feed's paging. */
public class ExploreFeedTest extends ExploreBase {

    /** The grid's first page, load-more, a double tap on the tab refreshes, a post opens the feed at it. */
    @Test
    public void tabPagesRefreshesAndOpensAPost() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = tab(main);
        assertEquals(posts(701, 710), ids(grid));
        assertTrue(texts(grid).contains("Emma R."));
        View layout = ExploreFragment.getInstance().getView().findViewById(R.id.refreshLayout);
        pullUp(layout);
        waitFor("page 2", () -> ids(grid).size() > 10);
        assertEquals(posts(701, 720), ids(grid));
        settle(1000);
        main.findViewById(R.id.linear_explore).performClick();
        main.findViewById(R.id.linear_explore).performClick();
        waitFor("page 1 again", () -> ids(grid).size() == 10);

        ExploreListActivity feed = open(grid, 3);
        assertEquals(3, feed.getIntent().getIntExtra("position", -1));
        RecyclerView list = feed.findViewById(R.id.recycler_explore);
        settle(50);
        assertEquals(posts(701, 710), ids(list));
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(texts(list).contains("Noah P."));
    }

    /** The tab without the server: the error page shows after 1.5 s, and Reload fetches the grid. */
    @Test
    public void tabShowsTheErrorPageAndReloads() {
        UrlManager.MainURL = "http://127.0.0.1:1";
        Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.linear_explore).performClick();
        View page = ExploreFragment.getInstance().getView();
        reloadOnceTheErrorPageShows(page);
        RecyclerView grid = page.findViewById(R.id.recycler_explore);
        waitFor("the grid", () -> ids(grid).size() == 10);
        assertEquals(View.GONE, page.findViewById(R.id.page_network_error).getVisibility());

        // a failed load-more ends, and is asked for again; after one, Reload starts from page 1
        View layout = page.findViewById(R.id.refreshLayout);
        failedPullUp(layout);
        pullUp(layout);
        waitFor("page 2", () -> ids(grid).size() > 10);
        assertEquals(posts(701, 720), ids(grid));
        failedPullUp(layout);
        page.findViewById(R.id.text_reload).performClick();
        waitFor("page 1 again", () -> ids(grid).size() == 10);
    }

    /** The feed from the tab with two pages loaded: load-more brings page 3, pull-down page 1 alone. */
    @Test
    public void feedFromTheTabLoadsTheNextPage() {
        RecyclerView grid = tab();
        pullUp(ExploreFragment.getInstance().getView().findViewById(R.id.refreshLayout));
        waitFor("page 2", () -> ids(grid).size() > 10);
        ExploreListActivity feed = open(grid, 12);
        RecyclerView list = feed.findViewById(R.id.recycler_explore);
        View layout = feed.findViewById(R.id.refreshLayout);
        settle(50);
        assertEquals(12, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        failedPullUp(layout);
        pullUp(layout);
        waitFor("page 3", () -> ids(list).size() > 20);
        assertEquals(posts(701, 722), ids(list));
        pullDown(layout);
        waitFor("page 1", () -> ids(list).size() == 10);
        assertEquals(posts(701, 710), ids(list));
    }

    /** The feed from a link with includeId: the post's page opened at it; pull-down prepends, load-more appends. */
    @Test
    public void feedFromALinkPagesAroundThePost() {
        Intent push = new Intent().putExtra("jumpUrl", "myclient://Next/TrendsDetails?includeId=715");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        ExploreListActivity feed = follow(main, ExploreListActivity.class);
        RecyclerView list = feed.findViewById(R.id.recycler_explore);
        View layout = feed.findViewById(R.id.refreshLayout);
        waitFor("the post's page", () -> ids(list).size() > 0);
        settle(50);
        assertEquals(posts(711, 720), ids(list));
        assertEquals(4, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        pullUp(layout);
        waitFor("page 3", () -> ids(list).size() > 10);
        assertEquals(posts(711, 722), ids(list));
        UrlManager.MainURL = "http://127.0.0.1:1";
        pullDown(layout);
        waitFor("the failed pull-down to end", () -> !((RefreshLayout) layout).isRefreshing());
        pointAt(server.baseUrl());
        pullDown(layout);
        waitFor("page 1", () -> ids(list).size() > 12);
        assertEquals(posts(701, 722), ids(list));
        pullDown(layout);
        waitFor("page 1 alone", () -> ids(list).size() == 10);
        assertEquals(posts(701, 710), ids(list));
    }

    /** The feed from a link while offline: Reload opens the feed at the post. */
    @Test
    public void feedFromALinkReloadsAtThePost() {
        UrlManager.MainURL = "http://127.0.0.1:1";
        Intent push = new Intent().putExtra("jumpUrl", "myclient://Next/TrendsDetails?includeId=715");
        ExploreListActivity feed = follow(Robolectric.buildActivity(MainActivity.class, push).setup().get(), ExploreListActivity.class);
        reloadOnceTheErrorPageShows(feed.getWindow().getDecorView());
        RecyclerView list = feed.findViewById(R.id.recycler_explore);
        waitFor("the post's page", () -> ids(list).size() > 0);
        assertEquals(posts(711, 720), ids(list));
    }

    /** The video post opened plays through the player; scrolled away it is released, and the video post where scrolling stops plays. */
    @Test
    public void videoPlaysWhenScrollingStops() {
        for (String id : new String[]{"702", "704"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.baseUrl() + "/video/" + id + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        RecyclerView list = open(tab(), 1).findViewById(R.id.recycler_explore);
        settle(50);
        VideoView first = row(list, 1).findViewById(R.id.player_explore);
        assertTrue(first.isPlaying());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_explore_video).getVisibility());
        List<Integer> states = new ArrayList<>();
        first.addOnStateChangeListener(new VideoView.OnStateChangeListener() {
            public void onPlayStateChanged(int s) {
                states.add(s);
            }

            public void onPlayerStateChanged(int s) {
            }
        });
        list.smoothScrollToPosition(3);
        settle(2000);
        assertEquals(VideoView.STATE_IDLE, (int) states.get(0));
        assertTrue(((VideoView) row(list, 3).findViewById(R.id.player_explore)).isPlaying());
    }

    /** Waits for the error page of a screen started offline, then reconnects and taps Reload. */
    private void reloadOnceTheErrorPageShows(View screen) {
        waitFor("the error page", () -> {
            settle(100);
            return screen.findViewById(R.id.page_network_error).getVisibility() == View.VISIBLE;
        });
        pointAt(server.baseUrl());
        screen.findViewById(R.id.text_reload).performClick();
    }

    /** One load-more while the shop can't be reached: waits for it to end, then reconnects. */
    private void failedPullUp(View layout) {
        UrlManager.MainURL = "http://127.0.0.1:1";
        pullUp(layout);
        waitFor("the failed load-more to end", () -> !((RefreshLayout) layout).isLoading());
        pointAt(server.baseUrl());
    }
}
