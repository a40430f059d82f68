/*
 * Covers getting signed in: email and password from the settings screen, sign-up from the login
 * screen, the password reset mail, and Facebook sign-in through SaveFacebookAccountActivity.
 * Screens are chained by hand: a tap records an intent with Robolectric, the test builds the next
 * activity from that intent, and results are handed back with receiveResult. The Facebook helpers
 * run in a fixed order: facebookSignIn answers the SDK's request with a token, supplement waits
 * for the account screen that login opens next and checks its "type" extra, and back saves that
 * screen and returns its result to login. account(email) finds a server record by email.
 */
package com.Brivovo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.Brivovo.R;
import com.Brivovo.activity.ChangeCurrencyActivity;
import com.Brivovo.activity.ForgotPasswordActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.SaveFacebookAccountActivity;
import com.Brivovo.activity.SettingActivity;
import com.Brivovo.activity.SignUpActivity;
import com.Brivovo.net.IntentCodeManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Sign in, Facebook sign-in, sign up and a forgotten password. */
public class SignInTest extends AccountBase {

    private static LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        type(login, R.id.edit_login_email, email);
        type(login, R.id.edit_login_password, password);
        tap(login, R.id.btn_login);
    }

    /**
     * The match is on the exact email; with no match this returns null, and callers that chain
     * get() on it would then throw.
     */
    private JsonObject account(String email) {
        return server.users().stream().filter(u -> u.get("email").getAsString().equals(email)).findFirst().orElse(null);
    }

    @Test
    public void signInFromSettingsSavesTheUserAndReturns() {
        // Two accounts let the test show that one account's email with the other's password is
        // refused.
        String ann = signUp("ann@example.com", "secret1").getMemberId();
        String bob = signUp("bob@example.com", "secret2").getMemberId();
        signOut();
        saveSettings();
        org.robolectric.android.controller.ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = c.get();
        // When signed out, the change-password row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_setting_change).getVisibility());
        tap(settings, R.id.text_setting_signin);
        // The sign-in link starts LoginActivity for a result with TO_LOGIN, and the login screen
        // is built from that same intent.
        ShadowActivity.IntentForResult asked = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(IntentCodeManager.TO_LOGIN, asked.requestCode);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();

        // The second account's email with the first account's password: refused, and the state
        // stays "nologin".
        signIn(login, "bob@example.com", "secret1");
        toast("Incorrect email or password");
        assertFalse(login.isFinishing());
        assertEquals("nologin", loginState());

        // The email with a leading space is accepted here and signs the second account in.
        signIn(login, " bob@example.com", "secret2");
        waitFor("sign in", login::isFinishing);
        assertEquals(IntentCodeManager.LOGIN_BACK, shadowOf(login).getResultCode());
        assertEquals(bob, user().getMemberId());
        // The two sign-ups have different member ids, so the match above shows which account
        // signed in.
        assertTrue(!bob.equals(ann));
        assertEquals("login", loginState());
        // no currency chosen yet: the server asks for one
        assertEquals(ChangeCurrencyActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // After the result is delivered and the screen is paused and resumed, the signed-in rows
        // show and the sign-in row hides.
        shadowOf(settings).receiveResult(asked.intent, IntentCodeManager.LOGIN_BACK, new Intent());
        c.pause().resume();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_setting_change).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.layout_setting_nologin).getVisibility());
    }

    @Test
    public void signUpThenSignInWithTheSameEmailAndPassword() {
        LoginActivity login = login();
        tap(login, R.id.text_login_signup);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The login screen starts sign-up with request code 101, and receiveResult below matches
        // the same intent to it.
        assertEquals(101, asked.requestCode);
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class, asked.intent).setup().get();
        // Starts left from setup are drained so the check after the policy link sees only what
        // that tap starts.
        forgetStarts(signUp);
        tap(signUp, R.id.text_login_forgot); // no settings stored yet: the policy link opens nothing
        assertNull(shadowOf(signUp).getNextStartedActivity());
        type(signUp, R.id.edit_login_email, "new.shopper@example.com");
        // A 3-character password is refused with a length toast; "abcdef" (6 characters) passes.
        type(signUp, R.id.edit_login_password, "abc");
        tap(signUp, R.id.btn_login);
        toast("Passwords must be at least 6 characters");
        type(signUp, R.id.edit_login_password, "abcdef");
        tap(signUp, R.id.btn_login);
        waitFor("sign up", signUp::isFinishing);
        assertEquals(11, shadowOf(signUp).getResultCode());
        JsonObject account = account("new.shopper@example.com");
        // The new record takes the part of the email before "@" as its first name and has gender
        // "3".
        assertEquals("new.shopper", account.get("firstName").getAsString());
        assertEquals("3", account.get("gender").getAsString());
        assertEquals("abcdef", account.get("password").getAsString());
        assertEquals(account.get("memberId").getAsString(), user().getMemberId());
        assertEquals("login", loginState());

        // Handing code 11 and the sign-up's data to the login screen makes it finish with
        // LOGIN_BACK, so a sign-up ends login as a sign-in does.
        shadowOf(login).receiveResult(asked.intent, 11, shadowOf(signUp).getResultIntent());
        assertTrue(login.isFinishing());
        assertEquals(IntentCodeManager.LOGIN_BACK, shadowOf(login).getResultCode());

        // the same email again is refused; then sign in with it
        signOut();
        assertEquals(account.get("memberId").getAsString(), signInAgain("new.shopper@example.com", "abcdef"));
    }

    /**
     * A second sign-up with a taken email is refused with a toast; the same email and password
     * then sign in on a new LoginActivity, and the stored member id is returned.
     */
    private String signInAgain(String email, String password) {
        Activity again = Robolectric.buildActivity(SignUpActivity.class,
                new Intent().putExtra("type", "close")).setup().get();
        type(again, R.id.edit_login_email, email);
        type(again, R.id.edit_login_password, password);
        tap(again, R.id.btn_login);
        toast("This email is already registered");
        LoginActivity login = login();
        signIn(login, email, password);
        waitFor("sign in", login::isFinishing);
        return user().getMemberId();
    }

    @Test
    public void forgotPasswordSendsTheResetMailAndResends() {
        signUp("carol@example.com", "secret1");
        signOut();
        LoginActivity login = login();
        tap(login, R.id.text_login_forgot);
        Activity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edit_forgot_email, "nobody@example.com");
        tap(forgot, R.id.btn_forgot);
        // An unknown email gets a toast naming no account.
        toast("We could not find an account with this email");

        type(forgot, R.id.edit_forgot_email, "carol@example.com");
        tap(forgot, R.id.btn_forgot);
        toast(forgot.getString(R.string.email_successfully_send));
        // The server counts resets per account: one send makes passwordResets 1.
        assertEquals(1, account("carol@example.com").get("passwordResets").getAsInt());
        // After a send the email field hides, the text_forgot_noget line shows and the button
        // turns into resend, so the next tap resends to the same address.
        assertEquals(View.GONE, forgot.findViewById(R.id.edit_forgot_email).getVisibility());
        assertEquals(View.VISIBLE, forgot.findViewById(R.id.text_forgot_noget).getVisibility());
        assertEquals(forgot.getString(R.string.resend), ((android.widget.TextView) forgot.findViewById(R.id.btn_forgot)).getText().toString());
        tap(forgot, R.id.btn_forgot);
        // The second send is waited for on the server's count reaching 2.
        waitFor("resend", () -> account("carol@example.com").get("passwordResets").getAsInt() == 2);
    }

    /** Taps "Facebook" and answers as Facebook's sign-in screen does: RESULT_OK with a token. */
    private static void facebookSignIn(LoginActivity login, String token) throws Exception {
        // The tap starts FacebookActivity for a result, with the SDK's login request in a bundle
        // extra.
        tap(login, R.id.layout_facebook_login);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The request object is needed to build a result that the SDK pairs with its own pending
        // login.
        Parcelable request = asked.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Token t signs in user id "fb-" + t, so "token-1" becomes "fb-token-1"; reusing a token
        // signs in the same Facebook user later.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "fb-" + token,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // the SDK's own result (LoginClient.Result is package-private)
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // createTokenResult is not public, so reflection opens it before invoking.
        result.setAccessible(true);
        // The result goes under the extra key the SDK's login fragment reads.
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken));
        // RESULT_OK with this data completes the SDK login so the login screen carries on with the
        // token.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, data);
    }

    /** Waits for SaveFacebookAccountActivity, fills it in and hands its answer back to login. */
    private static SaveFacebookAccountActivity supplement(LoginActivity login, String type) {
        // The account screen is started only after the Facebook step goes on, so the test waits
        // for it; peek leaves it in the list for the get below.
        waitFor("account screen", () -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        // The started intent is the failure message, so a wrong start shows what was opened.
        assertEquals(asked.intent.toString(), IntentCodeManager.TO_FACEBOOK_ACCOUNT, asked.requestCode);
        // In these tests type "0" shows the new-email field and type "1" the password field for an
        // existing account.
        assertEquals(type, asked.intent.getStringExtra("type"));
        return Robolectric.buildActivity(SaveFacebookAccountActivity.class, asked.intent).setup().get();
    }

    private static void back(LoginActivity login, SaveFacebookAccountActivity save) {
        // A save that passes the screen's checks finishes it with BACK_FACEBOOK_ACCOUNT.
        tap(save, R.id.text_account_save);
        assertTrue(save.isFinishing());
        assertEquals(IntentCodeManager.BACK_FACEBOOK_ACCOUNT, shadowOf(save).getResultCode());
        // Intent matching ignores extras, so a plain intent for the same component pairs with the
        // started one and the result arrives under TO_FACEBOOK_ACCOUNT.
        shadowOf(login).receiveResult(new Intent(login, SaveFacebookAccountActivity.class), shadowOf(save).getResultCode(), shadowOf(save).getResultIntent());
    }

    @Test
    public void facebookSignInAsksForAnEmailForANewToken() throws Exception {
        LoginActivity login = login();
        facebookSignIn(login, "token-1");
        SaveFacebookAccountActivity save = supplement(login, "0");
        // A malformed address is refused with email_error_info and the screen stays open.
        type(save, R.id.edit_account_new_email, "not-an-email");
        tap(save, R.id.text_account_save);
        toast(save.getString(R.string.email_error_info));
        assertFalse(save.isFinishing());
        type(save, R.id.edit_account_new_email, "fbuser@example.com");
        back(login, save);
        waitFor("sign in", login::isFinishing);
        assertEquals(IntentCodeManager.LOGIN_BACK, shadowOf(login).getResultCode());
        // The Facebook sign-in created an account under the supplied email, and that account is
        // the one signed in.
        String id = account("fbuser@example.com").get("memberId").getAsString();
        assertEquals(id, user().getMemberId());

        // the token is now known: the next Facebook sign-in needs nothing more
        signOut();
        LoginActivity again = login();
        // The server now knows this token, so sign-in finishes with no account screen and then
        // opens the currency screen.
        facebookSignIn(again, "token-1");
        waitFor("sign in", again::isFinishing);
        assertEquals(ChangeCurrencyActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(id, user().getMemberId());
    }

    @Test
    public void facebookSignInWithAnEmailThatHasAnAccount() throws Exception {
        String dora = signUp("dora@example.com", "secret1").getMemberId();
        signOut();
        LoginActivity login = login();
        facebookSignIn(login, "token-2");
        SaveFacebookAccountActivity save = supplement(login, "0");
        type(save, R.id.edit_account_new_email, "dora@example.com");
        back(login, save);
        // the email has an account: its password is asked for
        save = supplement(login, "1");
        assertEquals("dora@example.com", save.getIntent().getStringExtra("email"));
        type(save, R.id.edit_account_password, "wrong1");
        // The wrong password leaves login open; the test then repeats the whole Facebook flow with
        // the right one.
        back(login, save);
        toast("Incorrect email or password");
        assertFalse(login.isFinishing());

        facebookSignIn(login, "token-2");
        save = supplement(login, "0");
        type(save, R.id.edit_account_new_email, "dora@example.com");
        back(login, save);
        save = supplement(login, "1");
        type(save, R.id.edit_account_password, "secret1");
        back(login, save);
        waitFor("sign in", login::isFinishing);
        // The Facebook sign-in ends on the account made by sign-up, not on a new one.
        assertEquals(dora, user().getMemberId());
    }

    @Test
    public void facebookSignInWithAnotherEmail() throws Exception {
        signUp("erin@example.com", "secret1");
        signOut();
        LoginActivity login = login();
        tap(login, R.id.layout_facebook_login);
        // RESULT_CANCELED with no data: login shows the cancel toast and stays ready for another
        // try.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        toast(login.getString(R.string.connect_facebook_cancle));
        facebookSignIn(login, "token-3");
        SaveFacebookAccountActivity save = supplement(login, "0");
        type(save, R.id.edit_account_new_email, "erin@example.com");
        back(login, save);
        save = supplement(login, "1");
        // "not me": another email
        tap(save, R.id.text_account_notme);
        // "Not me" reveals a second email field on the same screen.
        assertEquals(View.VISIBLE, save.findViewById(R.id.layout_account_nome_email).getVisibility());
        // This incomplete address is refused with the same email_error_info toast.
        type(save, R.id.edit_account_notme_email, "erin.other@example");
        tap(save, R.id.text_account_save);
        toast(save.getString(R.string.email_error_info));
        type(save, R.id.edit_account_notme_email, "erin.other@example.com");
        back(login, save);
        waitFor("sign in", login::isFinishing);
        // The sign-in lands on a new account under the other email, not on the one made by
        // sign-up.
        assertEquals(account("erin.other@example.com").get("memberId").getAsString(), user().getMemberId());
    }
}
