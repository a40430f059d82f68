package com.Brivovo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Brivovo.net.UrlManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Runs the app under Robolectric against the shop server's stand-in on 127.0.0.1, and plays the
 * host's part: it starts the activities that the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.start(0);
        pointAt(server.baseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The settings that point the app at its servers. */
    public static void pointAt(String base) {
        UrlManager.MainURL = base;
        UrlManager.AnalyticsBaseURL = base;
        UrlManager.URL_Analytics_First = base + "/theInstallationRecords";
        UrlManager.URL_Analytics_Linkparam = base + "/attributionOfRecord";
        UrlManager.URL_Analytics_Event = base + "/incidentRecord";
        UrlManager.URL_Analytics_FBCampaign = base + "/fbAttributionOfRecord";
        UrlManager.URL_Analytics_Time_Differ = base + "/timeSynchronization";
    }

    /**
     * Lets the main looper run, with the network, until the condition holds (10 s at most). The
     * looper's clock moves on as the wait goes, so animations and delayed posts run as they would.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Starts the activity that {@code from} asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        assertTrue("started " + next.getComponent().getClassName(),
                next.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Every text shown under a view, depth first. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
