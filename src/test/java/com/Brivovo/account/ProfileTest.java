/*
 * Checks three account screens end to end after a signUp through AccountBase: changing the
 * password, editing name and title, and signing out from SettingActivity. Each test compares what
 * the screens show and store with the server's first user record, read through account(), and with
 * the stored user and login state. settings() stores the settings links before building
 * SettingActivity, so that screen starts with them already in storage.
 */
package com.Brivovo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.activity.ChangePasswordActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.SettingActivity;
import com.Brivovo.activity.UserInfoActivity;
import com.Brivovo.net.IntentCodeManager;
import com.google.gson.JsonObject;
import com.kayako.sdk.android.k5.core.Kayako;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Changing the password, editing the profile and signing out. */
public class ProfileTest extends AccountBase {

    /**
     * Each test here signs up exactly one user, so the first server record is that user.
     */
    private JsonObject account() {
        return server.users().get(0);
    }

    /**
     * The links are stored first, then the screen is built, so it finds them at creation.
     */
    private static SettingActivity settings() {
        saveSettings();
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordChecksTheEntriesThenSavesTheNewOne() {
        signUp("gina@example.com", "secret1");
        SettingActivity settings = settings();
        tap(settings, R.id.layout_setting_change);
        ChangePasswordActivity change = follow(settings, ChangePasswordActivity.class);

        type(change, R.id.edit_change_oldpassword, "secret1");
        type(change, R.id.edit_change_newpassword, "secret1");
        type(change, R.id.edit_change_samepassword, "secret1");
        tap(change, R.id.btn_change);
        // A new password equal to the old one is flagged under the new-password field.
        assertEquals(change.getString(R.string.pass_same), text(change, R.id.text_change_newpassword));

        type(change, R.id.edit_change_newpassword, "better22");
        type(change, R.id.edit_change_samepassword, "better23");
        tap(change, R.id.btn_change);
        assertEquals(change.getString(R.string.pass_not_same), text(change, R.id.text_change_samepassword));
        // Neither rejected attempt reached the server record: the stored password is still the
        // original.
        assertEquals("secret1", account().get("password").getAsString());

        // New and repeat now match ("better22"), but the old password is wrong; the server's
        // refusal arrives as a toast and the screen stays open.
        type(change, R.id.edit_change_oldpassword, "secret9");
        type(change, R.id.edit_change_samepassword, "better22");
        tap(change, R.id.btn_change);
        toast("The current password is incorrect");
        assertFalse(change.isFinishing());

        // Only the old password changes; the other two fields still hold "better22", so this
        // attempt succeeds and the server record takes the new value.
        type(change, R.id.edit_change_oldpassword, "secret1");
        tap(change, R.id.btn_change);
        toast(change.getString(R.string.setpass_success));
        assertTrue(change.isFinishing());
        assertEquals("better22", account().get("password").getAsString());
    }

    @Test
    public void editProfileSavesNamesAndTitle() {
        signUp("hana@example.com", "secret1");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        // A fresh sign-up shows the part of the email before "@" as its first name and "Ms." as
        // its title.
        assertEquals("hana", text(info, R.id.edit_user_firstname));
        assertEquals("hana@example.com", text(info, R.id.edit_user_email));
        assertEquals("Ms.", text(info, R.id.edit_user_title));

        tap(info, R.id.edit_user_title);
        Dialog wheel = ShadowDialog.getLatestDialog();
        // The rows of the wheel are the children of its first child; clicking one selects it, and
        // text_change confirms and closes the dialog.
        ViewGroup rows = (ViewGroup) ((ViewGroup) wheel.findViewById(R.id.wheel_sort)).getChildAt(0);
        rows.getChildAt(4).performClick(); // "Secret"
        wheel.findViewById(R.id.text_change).performClick();
        assertFalse(wheel.isShowing());
        assertEquals("Secret", text(info, R.id.edit_user_title));

        // The screen refuses an empty first name with a toast and stays open.
        type(info, R.id.edit_user_firstname, "");
        tap(info, R.id.image_sure);
        toast("Please enter your first name");
        assertFalse(info.isFinishing());

        type(info, R.id.edit_user_firstname, "Hana");
        type(info, R.id.edit_user_lastname, "Kim");
        tap(info, R.id.image_sure);
        waitFor("saved", info::isFinishing);
        JsonObject account = account();
        assertEquals("Hana", account.get("firstName").getAsString());
        assertEquals("Kim", account.get("lastName").getAsString());
        // Picking the "Secret" row is stored on the server as gender "5".
        assertEquals("5", account.get("gender").getAsString());
        assertEquals("Kim", user().getLastName());
        // A new UserInfoActivity shows "Secret" again, so the title is read back rather than held
        // only by the first screen.
        assertEquals("Secret", text(Robolectric.buildActivity(UserInfoActivity.class).setup().get(), R.id.edit_user_title));
    }

    @Test
    public void signOutAsksFirstThenForgetsTheUser() {
        signUp("ines@example.com", "secret1");
        // Starting a support conversation with the email lets the test see sign-out clear it
        // through getLastEmail.
        Kayako.getInstance().startConversation(null, "ines@example.com", "ines ");
        // Non-zero counters make their reset to 0 by sign-out visible.
        MainActivity.BAG_NUMBER = 2;
        MainActivity.ME_NUMBER = 1;
        SettingActivity settings = settings();
        tap(settings, R.id.image_outlog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(settings.getString(R.string.logout_info), ((TextView) ask.findViewById(R.id.text_dialog_title)).getText().toString());
        ask.findViewById(R.id.text_dialog_sure).performClick(); // labelled "cancel"
        assertFalse(ask.isShowing());
        // Declining leaves the user signed in.
        assertEquals("login", loginState());

        tap(settings, R.id.image_outlog);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_cancle).performClick(); // labelled "sure"
        toast(settings.getString(R.string.logout_ok));
        // Confirming clears the stored user, the login state, both counters and the support email,
        // and finishes the settings screen.
        assertNull(user());
        assertEquals("nologin", loginState());
        assertEquals(0, MainActivity.BAG_NUMBER);
        assertEquals(0, MainActivity.ME_NUMBER);
        assertNull(Kayako.getInstance().getLastEmail());
        assertTrue(settings.isFinishing());

        // signed out, the same button signs in
        SettingActivity again = settings();
        // With no user signed in, image_outlog opens LoginActivity for a result with TO_LOGIN
        // instead of showing the dialog.
        tap(again, R.id.image_outlog);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(again).getNextStartedActivityForResult();
        assertEquals(IntentCodeManager.TO_LOGIN, login.requestCode);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }
}
