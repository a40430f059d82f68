package com.Brivovo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.Brivovo.R;
import com.Brivovo.activity.FeedbackActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.NoticeListActivity;
import com.Brivovo.activity.ProductListActivity;
import com.Brivovo.activity.SettingActivity;
import com.Brivovo.activity.SettingDeatilActivity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.net.IntentCodeManager;
import com.google.gson.JsonObject;
import com.kayako.sdk.android.k5.core.Kayako;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/** Feedback, support chat and notices. */
public class SupportTest extends AccountBase {

    /**
     * Runs before every test so Kayako state left by an earlier test cannot satisfy or break the
     * getLastEmail and getLastName assertions, such as the null check after a refused email.
     */
    @Before
    public void noChatYet() {
        Kayako.clearCache();
    }

    /**
     * Reads the text of the view with that id under v; a missing id or a view that is not a
     * TextView fails the test with an exception rather than an assertion message.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void feedbackFromAGuestAndFromAMember() {
        saveSettings();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.layout_setting_feedback);
        FeedbackActivity guest = follow(settings, FeedbackActivity.class);
        // A guest gets an empty email field, and the invalid address "guest@example" below is
        // refused on the client with a toast before anything is sent.
        assertEquals("", text(guest.getWindow().getDecorView(), R.id.edit_email));
        type(guest, R.id.edit_feedback, "Please add more sizes");
        type(guest, R.id.edit_email, "guest@example");
        tap(guest, R.id.image_sure);
        toast("Please enter a valid email address");
        type(guest, R.id.edit_email, "guest@example.com");
        tap(guest, R.id.image_sure);
        // The guest's send completes asynchronously, so the test polls until the screen is
        // finishing.
        waitFor("sent", guest::isFinishing);

        UserEntity lily = signUp("lily@example.com", "secret1");
        FeedbackActivity member = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // For a member the email field is prefilled from the stored user, so only the empty remark
        // is refused here.
        assertEquals("lily@example.com", text(member.getWindow().getDecorView(), R.id.edit_email));
        tap(member, R.id.image_sure);
        toast("Please tell us what you think");
        type(member, R.id.edit_feedback, "Love the rings");
        tap(member, R.id.image_sure);
        toast(member.getString(R.string.successful));
        assertTrue(member.isFinishing());

        // Submissions come back in arrival order: index 0 is the guest's with an empty cid, and
        // index 1 is the member's with cid equal to the member id returned by signUp.
        List<JsonObject> sent = server.feedback();
        assertEquals(2, sent.size());
        assertEquals("Please add more sizes", sent.get(0).get("remark").getAsString());
        assertEquals("guest@example.com", sent.get(0).get("email").getAsString());
        assertEquals("", sent.get(0).get("cid").getAsString());
        assertEquals("Love the rings", sent.get(1).get("remark").getAsString());
        assertEquals(lily.getMemberId(), sent.get(1).get("cid").getAsString());
    }

    @Test
    public void supportChatAsksAGuestForAnEmail() {
        // The controller is kept rather than only the activity, so the test can pause and resume
        // the same screen after signing in.
        org.robolectric.android.controller.ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity feedback = c.get();
        tap(feedback, R.id.layout_support);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_dialog_nologin)).setText("max@");
        ask.findViewById(R.id.image_nologin_dialog).performClick();
        // "max@" fails the email check: the error toast shows, the dialog stays open and Kayako
        // receives no email.
        toast(feedback.getString(R.string.email_error_info));
        assertTrue(ask.isShowing());
        assertNull(Kayako.getInstance().getLastEmail());
        ((EditText) ask.findViewById(R.id.edit_dialog_nologin)).setText("max@example.com");
        ask.findViewById(R.id.image_nologin_dialog).performClick();
        // A valid address closes the dialog and hands the email to Kayako with an empty name.
        assertFalse(ask.isShowing());
        assertEquals("max@example.com", Kayako.getInstance().getLastEmail());
        assertEquals("", Kayako.getInstance().getLastName());

        // "or sign in", then support opens for the member
        tap(feedback, R.id.layout_support);
        // The dialog's sign-in link starts the login screen for a result with the TO_LOGIN request
        // code; the sign-in itself is stored directly by signUp rather than through that screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_signin).performClick();
        assertEquals(IntentCodeManager.TO_LOGIN, shadowOf(feedback).getNextStartedActivityForResult().requestCode);
        signUp("nina@example.com", "secret1");
        // The pause and resume cycle sits between the sign-up and the next tap; afterwards tapping
        // support passes the member's email and the exact name "nina ", trailing space included,
        // to Kayako.
        c.pause().resume();
        tap(feedback, R.id.layout_support);
        assertEquals("nina@example.com", Kayako.getInstance().getLastEmail());
        assertEquals("nina ", Kayako.getInstance().getLastName());
    }

    /**
     * Returns the first direct child of grid whose gathered texts contain name; a miss fails with
     * every text of the grid in the message.
     */
    private static View tile(ViewGroup grid, String name) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (texts(grid.getChildAt(i)).contains(name)) return grid.getChildAt(i);
        }
        throw new AssertionError("no tile " + name + " in " + texts(grid));
    }

    @Test
    public void meTabSupportAndFaqForAGuest() {
        saveSettings();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(main, R.id.linear_me);
        // The Me grid is filled after the tab opens, so the wait needs both the view to exist and
        // the FAQ tile text to appear.
        waitFor("me tiles", () -> main.findViewById(R.id.recyclerview_me) != null
                && texts(main.findViewById(R.id.recyclerview_me)).contains("FAQ"));
        ViewGroup grid = main.findViewById(R.id.recyclerview_me);
        tile(grid, main.getString(R.string.faq)).performClick();
        SettingDeatilActivity faq = follow(main, SettingDeatilActivity.class);
        assertEquals("FAQ", text(faq.getWindow().getDecorView(), R.id.text_title));
        // The FAQ page is opened with the server base plus "/page/faqUrl" as its "url" extra.
        assertEquals(server.baseUrl() + "/page/faqUrl", faq.getIntent().getStringExtra("url"));

        // For a guest the support tile opens the same email dialog as the feedback screen's
        // support row.
        tile(grid, main.getString(R.string.support)).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.edit_dialog_nologin)).setText("olga@example.com");
        ask.findViewById(R.id.image_nologin_dialog).performClick();
        assertEquals("olga@example.com", Kayako.getInstance().getLastEmail());
    }

    @Test
    public void noticesRefreshLoadMoreAndJump() {
        // Twenty notices are added on top of whatever the server already holds, each linking to
        // the cart.
        for (int i = 1; i <= 20; i++) server.addNotice("Deal " + i, "Deal number " + i, "myclient://Cart");
        NoticeListActivity notices = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        View list = notices.findViewById(R.id.recyclerview_notification);
        View more = notices.findViewById(R.id.layout_nomore);
        View refresh = notices.findViewById(R.id.refreshLayout);
        // The first page holds exactly 20 rows including "Deal 20", while the "Welcome!" notice is
        // left for a later page and the no-more footer stays hidden.
        waitFor("page 1", () -> texts(list).contains("Deal 20"));
        assertEquals(20, ((ViewGroup) list).getChildCount());
        assertFalse(texts(list).contains("Welcome!"));
        assertEquals(View.GONE, more.getVisibility());

        ((NestedScrollView) notices.findViewById(R.id.scrollview)).fullScroll(View.FOCUS_DOWN);
        // The scroll view is first moved to the bottom so that an upward drag of 400 pixels loads
        // more rather than scrolling.
        drag(refresh, -400);
        waitFor("page 2", () -> texts(list).contains("Summer sale"));
        // The second page adds 4 rows, 20 + 4 = 24, and with the list exhausted the no-more footer
        // appears.
        assertEquals(24, ((ViewGroup) list).getChildCount());
        assertEquals(View.VISIBLE, more.getVisibility());

        // tile also works on the list, finding a row by its text; this notice's link opens the
        // product list with searchKey "Jewelry" and param "3".
        tile((ViewGroup) list, "New jewelry collection").performClick();
        Intent jump = shadowOf(notices).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), jump.getComponent().getClassName());
        assertEquals("Jewelry", jump.getStringExtra("searchKey"));
        assertEquals("3", jump.getStringExtra("param"));

        server.addNotice("Flash sale", "Two hours only", "myclient://Cart");
        ((NestedScrollView) notices.findViewById(R.id.scrollview)).fullScroll(View.FOCUS_UP);
        // With the view back at the top, a downward drag refreshes: the list is replaced by a
        // single page of 20 that includes the new notice and its body, and the footer hides again.
        drag(refresh, 400);
        waitFor("refreshed", () -> texts(list).contains("Flash sale"));
        assertEquals(20, ((ViewGroup) list).getChildCount());
        assertEquals(View.GONE, more.getVisibility());
        assertTrue(texts(list).contains("Two hours only"));
    }

    @Test
    public void noticesEmptyAndErrorPages() {
        server.clearNotices();
        NoticeListActivity empty = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        // With no notices the empty page appears instead of the list.
        waitFor("empty page", () -> empty.findViewById(R.id.page_nodata).getVisibility() == View.VISIBLE);

        // Nothing listens on port 9 of the loopback address, so the request fails.
        pointAt("http://127.0.0.1:9");
        NoticeListActivity down = Robolectric.buildActivity(NoticeListActivity.class).setup().get();
        View error = down.findViewById(R.id.page_network_error);
        waitFor("error page", () -> {
            // Each poll advances the main looper clock by 100 ms so delayed work, such as a
            // failure callback, can run while waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return error.getVisibility() == View.VISIBLE;
        });
        // Once the error page shows, the loading page is hidden.
        assertEquals(View.GONE, down.findViewById(R.id.page_loading).getVisibility());

        pointAt(server.baseUrl());
        server.addNotice("Back again", "We are back", "myclient://Home");
        // After pointing back at the server, the reload link fetches again; the list shows the new
        // notice and the error page hides.
        tap(down, R.id.text_reload);
        waitFor("reloaded", () -> texts(down.findViewById(R.id.recyclerview_notification)).contains("Back again"));
        assertEquals(View.GONE, error.getVisibility());
    }
}
