package com.Brivovo.catalog;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.AppTest;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** What the catalogue tests share: a user's gestures and a signed-in member. */
public abstract class CatalogTest extends AppTest {

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A finger pull on a refresh layout: down to refresh, up to load more. */
    static void pull(View layout, boolean down) {
        float from = down ? 20 : 420, to = down ? 420 : 20;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, to, 0));
    }

    /** Taps row i of a list, scrolling it into view first. */
    static void tapRow(RecyclerView list, int i) {
        list.scrollToPosition(i);
        // a list in a window that was never laid out (a popup) gets the screen's size
        int w = list.getWidth() > 0 ? list.getWidth() : 320, h = list.getHeight() > 0 ? list.getHeight() : 470;
        list.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getLeft() + w, list.getTop() + h);
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** A form POST to the shop server as the member cid (or a guest when cid is ""); the answer's response object. */
    JSONObject post(String path, String cid, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).header("cid", cid).post(form.build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getJSONObject("response");
    }

    /** Registers Ann Lee on the server with the password "secret1"; her userInfo. */
    JSONObject register(String email) throws Exception {
        return post("/passport/register", "", "email", email, "firstName", "Ann", "lastName", "Lee",
                "password", AESUtil.aesEncrypt("secret1", "AES_KEY_16_CHARS", "0000000000000000")).getJSONObject("userInfo");
    }

    /** Registers a member on the server and stores it as LoginActivity does. */
    UserEntity signIn(String email) throws Exception {
        UserEntity user = new Gson().fromJson(register(email).toString(), UserEntity.class);
        user.setCurrency("USD");
        SharePerfaceUtils.saveUser(user, app());
        SharePerfaceUtils.saveLoginState("login", app());
        return user;
    }

    /** A finger tap at the middle of a view. */
    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
