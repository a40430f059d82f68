/*
 * Launches the manifest's launcher activity twice with the app pointed at a port with no server,
 * checks that the first launch opens the currency choice and the second opens MainActivity, then
 * clicks each of the five tabs and waits until its page shows the network-error view. launch()
 * serves both launches and idles the main looper past the welcome screen's delay before the
 * started intent is read.
 */
package com.Brivovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** Launches the app from the manifest's launcher as a new user would, with no server reachable. */
public class LaunchTest extends AppTest {

    @Test
    public void firstLaunchGoesToCurrencyChoiceAndSecondToTheFiveTabs() throws Exception {
        // Port 9 on the loopback address gets no answer, so every request fails with an IO error.
        AppTest.pointAt("http://127.0.0.1:9");
        Intent next = shadowOf(launch()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ChangeCurrencyActivity.class.getName(), next.getComponent().getClassName());

        // The second launch runs after the first in the same test and is expected to skip the
        // currency choice.
        next = shadowOf(launch()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        List<String> tabs = AppTest.texts(main.findViewById(R.id.linear_home).getRootView());
        assertTrue(tabs.toString(), tabs.containsAll(List.of("Home", "Category", "Explore", "Bag", "Me")));
        ViewPager2 pager = main.findViewById(R.id.vp_tabs);
        int[] tabIds = {R.id.linear_home, R.id.linear_category, R.id.linear_explore, R.id.linear_bag, R.id.linear_me};
        // Going from the last tab back to the first means each click after the first targets a
        // page other than the one just checked.
        for (int i = tabIds.length - 1; i >= 0; i--) {
            main.findViewById(tabIds[i]).performClick();
            int tab = i;
            // each tab answers the unreachable server with its network error page
            AppTest.waitFor("tab " + i + "'s network error page", () -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                // ViewPager2's fragment adapter tags each page's fragment "f" plus its item id,
                // here the position.
                Fragment f = main.getSupportFragmentManager().findFragmentByTag("f" + tab);
                View error = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.page_network_error);
                // Counts only when the pager sits on this tab and the error view exists and is
                // shown.
                return pager.getCurrentItem() == tab && error != null && error.isShown();
            });
        }
    }

    /** The launcher's intent, started as the system would; returns WelcomeActivity after its delay. */
    private static Activity launch() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        // Two seconds of looper time let the welcome screen's delayed start run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return welcome;
    }
}
