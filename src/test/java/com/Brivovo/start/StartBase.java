/*
 * Gives the start, main-screen and link tests shared helpers on top of AppTest. Before each test
 * it takes the application and zeroes MyApplication.DIFFER_TIME; returning() seeds the preferences
 * of an earlier launch, and launch and main build the start screens. next pops and checks the
 * oldest started intent, while call sends one request through the app's OkHttpManager and blocks
 * on waitFor until its callback fills the answer. signUp builds on call to register and store a
 * member, and quiet waits until no OkHttp thread has been seen for several polls before draining
 * the main looper.
 */
package com.Brivovo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import com.Brivovo.AppTest;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.WelcomeActivity;
import com.Brivovo.application.MyApplication;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;

/** Helpers for the start, main screen and link tests: a returning user, launches, requests. */
public abstract class StartBase extends AppTest {

    protected Application app;

    @Before
    public void resetStatics() {
        // DIFFER_TIME is a static that outlives a test, so it is zeroed before each one.
        app = RuntimeEnvironment.getApplication();
        MyApplication.DIFFER_TIME = 0;
    }

    /** The stored state WelcomeActivity leaves after a first launch of this version. */
    protected void returning() {
        VersionEntity v = new VersionEntity();
        v.setCurrencyVersion("1.0");
        v.setFontsVersion("1.0");
        v.setCountryVersion("1.0");
        SharePerfaceUtils.saveVersion(v, app);
        SharePerfaceUtils.saveCurrencyChoose("USD", app);
        SharePerfaceUtils.saveFirst(app);
        SharePerfaceUtils.saveLoginState("nologin", app);
        SharePerfaceUtils.saveAppVersionName("2.8.4", app);
    }

    protected WelcomeActivity launch(Intent intent) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // 1.1 s of looper time lets the tasks WelcomeActivity posts within that span run before it
        // is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return welcome;
    }

    protected MainActivity main(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The next activity that from started, checked against the expected class. */
    protected static Intent next(ContextWrapper from, Class<?> expected) {
        // Pops the oldest start, so repeated calls walk the starts in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** One request through the app's OkHttpManager; the answer's "response" object. */
    protected JSONObject call(String path, int type, String cid, String... kv) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        // kv is read as name-value pairs; an odd count makes the last name throw when its value is
        // read.
        for (int i = 0; i < kv.length; i += 2) params.put(kv[i], kv[i + 1]);
        HeaderEntity header = new HeaderEntity();
        header.setCid(cid);
        header.setCurrency("USD");
        // The array carries the callback's answer out, and the wait below polls for it to be set.
        String[] answer = new String[1];
        OkHttpManager.getInstance(app).requestAsyn(path, header, type, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                answer[0] = result;
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failure is wrapped as {"response":{"failed":message}} so the caller gets the
                // message the same way as a normal answer.
                answer[0] = "{\"response\":{\"failed\":\"" + errorMsg + "\"}}";
            }
        });
        waitFor(path, () -> answer[0] != null);
        return new JSONObject(answer[0]).getJSONObject("response");
    }

    /** Registers a member on the server and saves it as LoginActivity does; returns its memberId. */
    protected String signUp(String email) throws Exception {
        // The password is sent encrypted with AESUtil.aesEncrypt; the answer's userInfo becomes
        // the stored UserEntity.
        JSONObject info = call("/passport/register", 1, "", "email", email, "firstName", "Ana", "lastName", "Lee",
                "password", AESUtil.aesEncrypt("secret1", "AES_KEY_16_CHARS", "0000000000000000"))
                .getJSONObject("userInfo");
        UserEntity user = JsonUtils.fromJsonObject(info.toString(), UserEntity.class);
        user.setCurrency("USD");
        SharePerfaceUtils.saveUser(user, app);
        SharePerfaceUtils.saveLoginState("login", app);
        return user.getMemberId();
    }

    /** Waits until no OkHttp call is running (twice in a row) and their answers have been handled. */
    protected static void quiet() {
        int[] calm = {0};
        waitFor("the network to settle", () -> {
            // A call is counted as running while any thread's name starts with "OkHttp http".
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"));
            // The counter drops to zero whenever a call is seen, so the wait ends only after three
            // idle polls in a row.
            calm[0] = busy ? 0 : calm[0] + 1;
            return calm[0] > 2;
        });
        // Idling the main looper runs the callbacks the finished calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String deviceId() {
        // The device id under which the server keeps a guest's record, as read through
        // server.person(deviceId()).
        return OkHttpManager.getInstance(app).getAndroid(app);
    }
}
