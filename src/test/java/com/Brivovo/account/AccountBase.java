/*
 * Gives the account tests a common start and helpers that drive activities under Robolectric the
 * way a user would. Before each test, launched() writes a tracker id, the USD currency and the
 * "nologin" state to shared storage, so every test begins signed out. signUp chains type, tap,
 * waitFor and forgetStarts to create and sign in a user, then reads it back with user(); signOut
 * undoes that in storage only. saveSettings has to run before building a screen that should start
 * with the settings links stored. drag feeds a synthetic touch gesture to a view.
 */
package com.Brivovo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.Brivovo.AppTest;
import com.Brivovo.R;
import com.Brivovo.activity.SignUpActivity;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.moudle.TrackerIDEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.JsonUtils;
import com.example.network.okhttp.okhttp.PhoneUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Helpers shared by the account, settings and support tests. */
abstract class AccountBase extends AppTest {

    /** What every launch through WelcomeActivity leaves: a tracker id, the currency, the login state. */
    @Before
    public void launched() {
        // The Robolectric application context is the one the activities use, so values saved here
        // are the ones they read back.
        Context c = RuntimeEnvironment.getApplication();
        TrackerIDEntity tracker = new TrackerIDEntity();
        tracker.setDeviceID(PhoneUtils.getAndroidId(c));
        // Seconds since the epoch as a string: integer division drops the milliseconds, so
        // 123456789 ms becomes "123456".
        tracker.setTime(System.currentTimeMillis() / 1000 + "");
        SharePerfaceUtils.saveTrackerID(tracker, c);
        SharePerfaceUtils.saveCurrencyChoose("USD", c);
        // Every test starts in "nologin"; signUp and the sign-in flows move it to "login".
        SharePerfaceUtils.saveLoginState("nologin", c);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void tap(Activity a, int id) {
        // performClick runs the view's click listener on the calling thread, just as a real tap
        // would.
        a.findViewById(id).performClick();
    }

    /** Waits until a toast with this text has been shown. */
    static void toast(String text) {
        // Only the latest toast is compared, so a toast with the same text shown earlier already
        // satisfies the wait; SettingsTest resets the toasts before repeating one.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static UserEntity user() {
        return SharePerfaceUtils.getUser(RuntimeEnvironment.getApplication());
    }

    static String loginState() {
        return SharePerfaceUtils.getLoginState(RuntimeEnvironment.getApplication());
    }

    /** Signs up through SignUpActivity, as a new user does; the user is then signed in. */
    static UserEntity signUp(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are typed into.
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SignUpActivity.class).putExtra("type", "back")).setup().get();
        type(signUp, R.id.edit_login_email, email);
        type(signUp, R.id.edit_login_password, password);
        tap(signUp, R.id.btn_login);
        // The test waits for the screen to finish, which marks the end of the sign-up round trip.
        waitFor("sign up", signUp::isFinishing);
        // 11 is the result code the sign-up screen sets on success; SignInTest hands the same
        // value back to LoginActivity.
        assertEquals(11, shadowOf(signUp).getResultCode());
        // Anything sign-up started is drained so a later getNextStartedActivity in the calling
        // test sees only its own starts.
        forgetStarts(signUp);
        return user();
    }

    /** Forgets the activities started so far (Robolectric keeps one list for the whole app). */
    static void forgetStarts(Activity a) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** What a sign-out leaves: no stored user, "nologin". */
    static void signOut() {
        // Only storage is reset; no screen or request is involved.
        SharePerfaceUtils.clearUser(RuntimeEnvironment.getApplication());
        SharePerfaceUtils.saveLoginState("nologin", RuntimeEnvironment.getApplication());
    }

    /** Stores the settings links from /other/version, as MainActivity does at start. */
    static void saveSettings() {
        // All three version numbers are sent as "1.0".
        HashMap<String, String> params = new HashMap<>();
        params.put("currencyVersion", "1.0");
        params.put("fontsVersion", "1.0");
        params.put("countryVersion", "1.0");
        // A one-element array lets the anonymous callback, which can only capture effectively
        // final locals, set the flag the final waitFor checks.
        boolean[] done = {false};
        // The reply arrives through a callback, so the method waits on done[0] below before
        // returning.
        OkHttpManager.getInstance(RuntimeEnvironment.getApplication()).requestAsyn("/other/version", new HeaderEntity(), 1, params,
                new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        try {
                            // The data sits under "response": its "urls" object becomes the
                            // SettingUrlEntity, and "registerDiscountTip" is copied onto it before
                            // saving.
                            JSONObject response = new JSONObject(result).getJSONObject("response");
                            SettingUrlEntity urls = JsonUtils.fromJsonObject(response.getJSONObject("urls").toString(), SettingUrlEntity.class);
                            urls.setRegisterDiscountTip(response.getString("registerDiscountTip"));
                            SharePerfaceUtils.saveSettingURL(urls, RuntimeEnvironment.getApplication());
                        } catch (Exception e) {
                            // A parse failure becomes an AssertionError carrying its cause, and
                            // done[0] stays false.
                            throw new AssertionError(e);
                        }
                        done[0] = true;
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failed request also becomes an AssertionError with the server's
                        // message.
                        throw new AssertionError(errorMsg);
                    }
                });
        waitFor("settings", () -> done[0]);
    }

    /** A finger dragged down (dy > 0) or up (dy < 0) across the view and lifted. */
    static void drag(View view, float dy) {
        // Every event shares the down time t, as one gesture needs, while event times step 10 ms
        // apart.
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, so the view needs a laid-out, non-zero size for
        // the touch to land inside it.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves cover dy evenly: with dy = 200 the finger passes y + 20, y + 40, and so on
            // up to y + 200.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // The lift lands on the final point at t + 120, 20 ms after the last move at t + 100.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
