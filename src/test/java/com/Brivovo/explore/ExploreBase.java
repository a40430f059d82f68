package com.Brivovo.explore;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.AppTest;
import com.Brivovo.R;
import com.Brivovo.activity.ExploreListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.fragment.ExploreFragment;
import com.Brivovo.moudle.ExploreEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the explore tests share: accounts, the explore tab, the feed's rows, finger pulls. */
abstract class ExploreBase extends AppTest {
    static final String PASSWORD = "secret1";

    /** A call to the shop server as a member (cid) or a guest (""): its "response" object. */
    JsonObject call(String path, String cid, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        Request request = new Request.Builder().url(server.baseUrl() + path).header("cid", cid)
                .header("deviceId", "other-device").post(form.build()).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(r.body().string()).getAsJsonObject().getAsJsonObject("response");
        }
    }

    /** Registers an account; with save, it is signed in on the device as LoginActivity leaves it. */
    UserEntity member(String firstName, boolean save) throws Exception {
        JsonObject r = call("/passport/register", "", "email", firstName + "@mail.com", "firstName", firstName,
                "password", AESUtil.aesEncrypt(PASSWORD, "AES_KEY_16_CHARS", "0000000000000000"));
        UserEntity user = JsonUtils.fromJsonObject(r.get("userInfo").toString(), UserEntity.class);
        if (save) {
            Context app = RuntimeEnvironment.getApplication();
            SharePerfaceUtils.saveUser(user, app);
            SharePerfaceUtils.saveLoginState("login", app);
        }
        return user;
    }

    /** The main screen switched to its explore tab, once the grid shows. */
    static RecyclerView tab(MainActivity main) {
        main.findViewById(R.id.linear_explore).performClick();
        RecyclerView grid = ExploreFragment.getInstance().getView().findViewById(R.id.recycler_explore);
        waitFor("the explore grid", () -> ids(grid).size() > 0);
        return grid;
    }

    static RecyclerView tab() {
        return tab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    /** Taps the grid's post at position: the feed it opens. */
    static ExploreListActivity open(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return follow((MainActivity) grid.getContext(), ExploreListActivity.class);
    }

    /** The posts a list shows (its adapter's items), by trendsId. */
    static List<String> ids(RecyclerView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) return out;
        try {
            Field f = CommonRecyAdapter.class.getDeclaredField("mDatas");
            f.setAccessible(true);
            for (Object o : (List<?>) f.get(list.getAdapter())) out.add(((ExploreEntity) o).getTrendsId());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Post ids from..to: the server's order (newest first). */
    static List<String> posts(int from, int to) {
        List<String> out = new ArrayList<>();
        for (int i = from; i <= to; i++) out.add(String.valueOf(i));
        return out;
    }

    static void settle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The feed's row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        settle(50);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger dragged dy pixels over the view (dy > 0 pulls down) and lifted. */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f - dy / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 4f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Scrolls a refresh layout's content to its top and pulls down. */
    static void pullDown(View refreshLayout) {
        ((ViewGroup) refreshLayout).getChildAt(0).scrollBy(0, -1000000);
        settle(50);
        drag(refreshLayout, 300);
    }

    /** Scrolls a refresh layout's content to its end and pulls up. */
    static void pullUp(View refreshLayout) {
        ((ViewGroup) refreshLayout).getChildAt(0).scrollBy(0, 1000000);
        settle(50);
        drag(refreshLayout, -300);
    }
}
