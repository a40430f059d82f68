package com.Brivovo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.OrderListActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.net.UrlManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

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

    /**
     * What a freshly started app has, which Robolectric keeps from one test to the next: the
     * static flags that the app's screens set for one another, the count of analytics replays in
     * flight, and the animation clock's last reading. Each test's clock starts afresh, so a
     * reading left from a longer test lies ahead of it, and scrolls started in a frame wait until
     * the clock reaches it. Reading the animation clock outside a frame sets it to the test's own
     * clock.
     */
    @Before
    public void freshStart() {
        AnimationUtils.currentAnimationTimeMillis();
        HomeFragment.HomeChangeCurrency = "no";
        BagFragment.CartChange = "no";
        MeFragment.MeChangeCurrency = "no";
        AddressListActivity.AddressChange = false;
        OrderListActivity.OrderChange = false;
        MainActivity.ChooseTab = 0;
        MainActivity.BAG_NUMBER = 0;
        MainActivity.ME_NUMBER = 0;
        MyApplication.DEEPLINK = "";
        ProductDeatilActivity.CouponInfo = "";
        ProductDeatilActivity.CouponCode = "";
        ProductDeatilActivity.CouponSale = "";
        AttributionManager.sending = 0;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private HttpServer between;

    /**
     * Points the app at a server on 127.0.0.1 that passes every request on to the shop server and
     * its answers back, those to path through edit (the answer's text in, the text sent out).
     */
    protected void editAnswers(String path, UnaryOperator<String> edit) throws IOException {
        stopBetween();
        between = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        between.createContext("/", exchange -> {
            Request.Builder request = new Request.Builder().url(server.baseUrl() + exchange.getRequestURI());
            for (String name : new String[]{"cid", "currency", "deviceId", "version"}) {
                String value = exchange.getRequestHeaders().getFirst(name);
                if (value != null) request.header(name, value);
            }
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = exchange.getRequestBody().readAllBytes();
            request.method(exchange.getRequestMethod(), exchange.getRequestMethod().equals("GET") ? null
                    : RequestBody.create(type == null ? null : MediaType.parse(type), body));
            String answer = new OkHttpClient().newCall(request.build()).execute().body().string();
            byte[] out = (exchange.getRequestURI().getPath().equals(path) ? edit.apply(answer) : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream o = exchange.getResponseBody()) {
                o.write(out);
            }
        });
        between.start();
        pointAt("http://127.0.0.1:" + between.getAddress().getPort());
    }

    @After
    public void stopBetween() {
        if (between != null) between.stop(0);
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
