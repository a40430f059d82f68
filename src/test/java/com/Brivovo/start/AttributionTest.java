/*
 * Checks the app's analytics traffic against the shop server started by StartBase, which also
 * provides app, launch, next, main, returning, quiet and waitFor. records filters the server's
 * analytics log by path, keeping its order. queued sums the events held in the saved
 * NetErrorSaveEntity list. The tests cover queuing while the analytics host cannot be reached and
 * the replay on the next start, events logged while the queue is being sent, and the update
 * record, link parameters and Facebook deferred-link campaign sent on a start from a dynamic link.
 */
package com.Brivovo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.moudle.NetErrorSaveEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.SharePerfaceUtils;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import shopserver.ShopServer;

/** Time sync, install and update records, the event queue and its replay, link params, Facebook campaign. */
public class AttributionTest extends StartBase {

    /**
     * Keeps the records in the order the server logged them.
     */
    private static List<JsonObject> records(ShopServer at, String path) {
        return at.analytics().stream().filter(r -> r.get("path").getAsString().equals(path)).collect(Collectors.toList());
    }

    private int queued() {
        List<NetErrorSaveEntity> queue = SharePerfaceUtils.getNetErrorList(app);
        // A missing queue, or an entry without a list, counts as zero events.
        return queue == null ? 0 : queue.stream().mapToInt(e -> e.getNewErrorList() == null ? 0 : e.getNewErrorList().size()).sum();
    }

    @Test
    public void eventsQueuedWhileAnalyticsIsDownAreReplayedOnTheNextStart() throws Exception {
        returning();
        int port;
        // Opening a socket on port 0 finds a free port, and closing it right away leaves nothing
        // listening there. Requests to it fail, so the start event is queued; the same port is
        // reused for the server started later.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String analytics = "http://127.0.0.1:" + port;
        // Both the time-sync URL and the event URL point at the closed port, so both fail.
        UrlManager.URL_Analytics_Time_Differ = analytics + "/timeSynchronization";
        UrlManager.URL_Analytics_Event = analytics + "/incidentRecord";
        launch(new Intent(Intent.ACTION_MAIN));
        waitFor("the queued start event", () -> queued() == 1);
        // Waiting for quiet and then checking again shows that nothing else was queued after
        // things settled.
        quiet();
        assertEquals(1, queued());

        ShopServer up = ShopServer.start(port);
        try {
            // The offset is set to two hours beforehand, so the check below proves that this start
            // synced the clock again instead of keeping the old value.
            MyApplication.DIFFER_TIME = 7_200_000;
            launch(new Intent(Intent.ACTION_MAIN));
            // Two events are expected, the replayed one and the new start event, and the queue
            // must then be empty.
            waitFor("both start events", () -> records(up, "/incidentRecord").size() == 2 && queued() == 0);
            assertTrue("clock offset " + MyApplication.DIFFER_TIME, Math.abs(MyApplication.DIFFER_TIME) < 60_000);
            for (JsonObject event : records(up, "/incidentRecord")) {
                // The expected text ends in a space, so userId must be the empty string, as it is
                // for a start with no logged-in member.
                assertEquals("startEvent 0 ", event.get("eventType").getAsString() + " " + event.get("earnings").getAsString()
                        + " " + event.get("userId").getAsString());
                // Flags 0 means Base64 DEFAULT; the decoded tracker must begin with the device ID
                // followed by '&'.
                String tracker = new String(android.util.Base64.decode(event.get("trackerId").getAsString(), 0));
                assertTrue(tracker, tracker.startsWith(SharePerfaceUtils.getTrackerID(app).getDeviceID() + "&"));
            }
        } finally {
            up.stop();
        }
    }

    @Test
    public void eventsLoggedWhileTheQueueIsSentAreEachSentOnce() {
        returning();
        launch(new Intent(Intent.ACTION_MAIN));
        // The first start event gives a baseline of exactly one record and an empty queue.
        waitFor("the start event", () -> records(server, "/incidentRecord").size() == 1 && queued() == 0);
        AttributionManager events = AttributionManager.getInstance();
        // logged while an install record is resent and the first is still being sent
        events.initAnalyticsEvent(app, "theDetailsShowEvent", "", "0");
        events.initFirstLink(app, "1");
        events.initAnalyticsEvent(app, "addCartEvent", "", "0");
        quiet();
        // two more in quick succession
        events.initAnalyticsEvent(app, "theDetailsShowEvent", "", "0");
        events.initAnalyticsEvent(app, "addCartEvent", "", "0");
        quiet();
        // All five events must arrive once each, in the order they were logged, with nothing left
        // in the queue.
        assertEquals("[startEvent, theDetailsShowEvent, addCartEvent, theDetailsShowEvent, addCartEvent] 0",
                records(server, "/incidentRecord").stream().map(r -> r.get("eventType").getAsString())
                        .collect(Collectors.toList()) + " " + queued());
    }

    @Test
    public void updateRecordLinkParamsAndFacebookCampaignAreSent() throws Exception {
        returning();
        // Storing an older version name makes this start count as an update, so the install record
        // carries isCoverInstall "1" and the stored name becomes 2.8.4.
        SharePerfaceUtils.saveAppVersionName("2.0.0", app);
        // Uri.encode escapes the deep link so it survives as the value of the dynamic link's link
        // parameter.
        String deep = "myclient://ChannelAttributionInfo?fb&uuid=u-42";
        Intent toMain = next(launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.page.link/?link=" + Uri.encode(deep)))),
                MainActivity.class);
        waitFor("the update record", () -> records(server, "/theInstallationRecords").stream()
                .anyMatch(r -> r.get("isCoverInstall").getAsString().equals("1")));
        waitFor("the link params", () -> records(server, "/attributionOfRecord").size() == 1);
        // The uuid is taken from the deep link, and linkFrom is expected to be "1".
        assertEquals("u-42 1", records(server, "/attributionOfRecord").get(0).get("uuid").getAsString() + " "
                + records(server, "/attributionOfRecord").get(0).get("linkFrom").getAsString());
        assertEquals("2.8.4", SharePerfaceUtils.getAppVersionName(app));

        // Facebook's deferred app link: the request is held and answered as Facebook would answer it
        Executor executor = FacebookSdk.getExecutor();
        List<Runnable> asked = new ArrayList<>();
        FacebookSdk.setExecutor(r -> {
            // Runnables whose class name begins with AppLinkData's name, that is its nested
            // classes, are held instead of run; all others run as usual.
            if (r.getClass().getName().startsWith(AppLinkData.class.getName())) asked.add(r);
            else executor.execute(r);
        });
        MainActivity main;
        try {
            main = main(toMain);
        } finally {
            FacebookSdk.setExecutor(executor);
        }
        // Starting MainActivity must begin exactly one deferred-link fetch.
        assertEquals(1, asked.size());
        AppLinkData.CompletionHandler handler = null;
        // The held runnable is searched by reflection for its CompletionHandler field. If there is
        // none, handler stays null and the next call throws.
        for (Field f : asked.get(0).getClass().getDeclaredFields()) {
            if (f.getType() == AppLinkData.CompletionHandler.class) {
                f.setAccessible(true);
                handler = (AppLinkData.CompletionHandler) f.get(asked.get(0));
            }
        }
        // Null data means there is no deferred link, so no screen may be started.
        handler.onDeferredAppLinkDataFetched(null);
        assertNull(shadowOf(main).getNextStartedActivity());
        Bundle link = new Bundle();
        // appSource and campaign are expected as the record's channel and campaign, and JumpUrl is
        // Base64-encoded with b64.
        link.putString("target_url", "https://m.shop.example/fb?appSource=Instagram&campaign=spring&JumpUrl="
                + LaunchIntentsTest.b64("myclient://Home/SearchResult?searchKey=dress"));
        // The activity is only built, not set up; it exists to carry the al_applink_data extra
        // that createFromActivity reads.
        Activity opened = Robolectric.buildActivity(Activity.class, new Intent().putExtra("al_applink_data", link)).get();
        handler.onDeferredAppLinkDataFetched(AppLinkData.createFromActivity(opened));
        assertEquals("dress", next(main, ProductListActivity.class).getStringExtra("searchKey"));
        waitFor("the campaign record", () -> records(server, "/fbAttributionOfRecord").size() == 1);
        JsonObject campaign = records(server, "/fbAttributionOfRecord").get(0);
        assertEquals("Instagram spring", campaign.get("channel").getAsString() + " " + campaign.get("campaign").getAsString());
    }
}
