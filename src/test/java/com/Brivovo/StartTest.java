/*
 * Walks the launch path against the local shop server: welcome screen, then the currency list,
 * then MainActivity with its home feed, idling and polling the looper between steps. Each screen
 * is drawn into a bitmap and saved as a PNG, which is why the class runs with native graphics.
 * follow checks each next activity before building it, so a wrong screen fails the test at that
 * step.
 */
package com.Brivovo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import android.os.Looper;

/**
 * The start: launches the app from the manifest's launcher as a new user would, against the
 * shop server's stand-in, until the main screen shows the home feed. Saves a PNG of each screen
 * under target/screens and prints the screens reached and the home feed's titles.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void startShowsTheHomeFeed() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity welcome = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class), launch).setup().get();
        screen(welcome);
        // Two seconds of looper time let the welcome screen's delayed start run before follow
        // reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        ChangeCurrencyActivity currency = follow(welcome, ChangeCurrencyActivity.class);
        // USD comes from the server, so its appearance shows the list has loaded.
        waitFor("the currency list", () -> texts(currency.getWindow().getDecorView()).contains("USD"));
        screen(currency);
        currency.findViewById(R.id.btn_change).performClick();

        MainActivity main = follow(currency, MainActivity.class);
        waitFor("the home feed", () -> texts(main.getWindow().getDecorView()).contains("Floral Midi Dress"));
        screen(main);
        List<String> titles = texts(main.findViewById(R.id.recyclerview_best));
        System.out.println("Home feed titles: " + titles);
        assertTrue(titles.contains("Floral Midi Dress"));
    }

    private static void screen(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // A view not yet laid out has zero size, which createBitmap rejects, hence the one-pixel
        // minimum.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by activity class, so each run overwrites the last PNG of the same
        // screen.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen reached: " + activity.getClass().getSimpleName() + " -> " + file);
    }
}
