/*
 * Robolectric tests of AddressListActivity in manage mode (opened from the Me tile or with
 * "choose" set to "no") and in pick mode ("choose" set to "yes"). Addresses are seeded on the test
 * server with address, and the server's copy is read back through saved. Each test calls launch,
 * signs in and stores the member id in cid before anything uses saved. The last two tests first
 * delete an address on the server directly, so the app's request is refused; they check that the
 * refusal toast shows and the loading dialog goes away.
 */
package com.Brivovo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.Brivovo.R;
import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.NewAddressActivity;
import com.Brivovo.moudle.AddressEntity;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list in manage and pick mode, set default, delete. */
public class AddressTest extends MeBase {

    /**
     * Member id of the signed-in user. Each test sets it before saved reads that member's
     * addresses.
     */
    private String cid;

    /**
     * Builds the list with the "choose" and "address" extras and waits until page_loading is GONE,
     * which marks the end of the first load, whether or not it found rows.
     */
    private AddressListActivity list(String choose, String address) {
        AddressListActivity a = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("choose", choose).putExtra("address", address)).setup().get();
        waitFor("the addresses", () -> a.findViewById(R.id.page_loading).getVisibility() == View.GONE);
        return a;
    }

    /**
     * The member's addresses as the test server stores them, in server order.
     */
    private JsonArray saved() {
        return server.person(cid).getAsJsonArray("addresses");
    }

    @Test
    public void manageModeFromTheMeTileListsAndOpensAnAddress() throws Exception {
        launch();
        cid = signedIn("ann@example.com").getMemberId();
        // The last argument is the default flag: Ann ("1") is the default and Bob ("0") is not.
        // Their rows are titled "Ann Lee" and "Bob Lee".
        address(cid, "Ann", "London", "1");
        address(cid, "Bob", "Leeds", "0");
        MainActivity main = main().get();
        View tiles = me(main).getView().findViewById(R.id.recyclerview_me);
        row(tiles, "Address").performClick();
        AddressListActivity a = follow(main, AddressListActivity.class);
        View rows = a.findViewById(R.id.recyclerview_address);
        waitFor("the rows", () -> hasRow(rows, "Bob Lee"));
        assertTrue(texts(rows).contains("Leeds Kent United Kingdom"));
        View ann = row(rows, "Ann Lee");
        assertEquals(View.VISIBLE, ann.findViewById(R.id.text_address_default).getVisibility());
        assertEquals(View.GONE, row(rows, "Bob Lee").findViewById(R.id.text_address_default).getVisibility());

        // In manage mode, tapping a row opens NewAddressActivity in edit mode ("edit" is "yes")
        // with the tapped AddressEntity.
        row(rows, "Bob Lee").performClick();
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("yes", edit.getStringExtra("edit"));
        assertEquals("Leeds", ((AddressEntity) edit.getSerializableExtra("address")).getCity());
    }

    @Test
    public void pickModeReturnsTheTappedAddress() throws Exception {
        launch();
        cid = signedIn("ann@example.com").getMemberId();
        address(cid, "Ann", "London", "1");
        String bob = address(cid, "Bob", "Leeds", "0");
        // Pick mode with Bob's address id passed in preselects Bob's checkbox and leaves Ann's
        // unchecked.
        AddressListActivity a = list("yes", bob);
        View rows = a.findViewById(R.id.recyclerview_address);
        assertTrue(((CheckBox) row(rows, "Bob Lee").findViewById(R.id.check_address_choose)).isChecked());
        assertFalse(((CheckBox) row(rows, "Ann Lee").findViewById(R.id.check_address_choose)).isChecked());

        // A tap in pick mode finishes at once with result code 3003 and the tapped address. Ann is
        // first in the server's list, so her stored addressId must match.
        row(rows, "Ann Lee").performClick();
        assertTrue(a.isFinishing());
        assertEquals(3003, shadowOf(a).getResultCode());
        AddressEntity picked = (AddressEntity) shadowOf(a).getResultIntent().getSerializableExtra("address");
        assertEquals("London", picked.getCity());
        assertEquals(saved().get(0).getAsJsonObject().get("addressId").getAsString(), picked.getAddressId());
    }

    @Test
    public void anEmptyListOffersToAddOne() throws Exception {
        launch();
        cid = signedIn("ann@example.com").getMemberId();
        // With no addresses the no-data page shows, and its add link opens NewAddressActivity in
        // add mode ("edit" is "no").
        AddressListActivity a = list("no", "");
        assertEquals(View.VISIBLE, a.findViewById(R.id.page_nodata).getVisibility());
        a.findViewById(R.id.text_page_add).performClick();
        Intent add = shadowOf(a).getNextStartedActivity();
        assertEquals(NewAddressActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("no", add.getStringExtra("edit"));
    }

    @Test
    public void setDefaultSendsTheAddressAndRedrawsTheMarks() throws Exception {
        launch();
        cid = signedIn("ann@example.com").getMemberId();
        address(cid, "Ann", "London", "1");
        String bob = address(cid, "Bob", "Leeds", "0");
        AddressListActivity a = list("no", "");
        View rows = a.findViewById(R.id.recyclerview_address);
        // check_address makes Bob the default. The server then lists him first with
        // isDefaultShipping "1", and the rows move the default mark from Ann to Bob.
        row(rows, "Bob Lee").findViewById(R.id.check_address).performClick();
        waitFor("bob as default", () -> row(rows, "Bob Lee").findViewById(R.id.text_address_default).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(rows, "Ann Lee").findViewById(R.id.text_address_default).getVisibility());
        assertEquals(bob, saved().get(0).getAsJsonObject().get("addressId").getAsString());
        assertEquals("1", saved().get(0).getAsJsonObject().get("isDefaultShipping").getAsString());
        assertEquals("Leeds", saved().get(0).getAsJsonObject().get("city").getAsString());

        // The address was deleted on another device: the server's refusal is shown, the rows stay.
        call("/customer/address/delete", cid, "addressId", saved().get(1).getAsJsonObject().get("addressId").getAsString());
        row(rows, "Ann Lee").findViewById(R.id.check_address).performClick();
        waitFor("the refusal", () -> "This address no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(hasRow(rows, "Ann Lee"));
        assertFalse(a.mClickLoadingDialog.isShowing());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheAddress() throws Exception {
        launch();
        cid = signedIn("ann@example.com").getMemberId();
        address(cid, "Ann", "London", "1");
        address(cid, "Bob", "Leeds", "0");
        AddressListActivity a = list("no", "");
        View rows = a.findViewById(R.id.recyclerview_address);

        // The first prompt is dismissed through text_dialog_sure, which deletes nothing, so the
        // server still holds 2 addresses.
        row(rows, "Bob Lee").findViewById(R.id.image_del).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("Are you sure you want to delete this item?"));
        ask.findViewById(R.id.text_dialog_sure).performClick(); // labelled Cancel
        assertFalse(ask.isShowing());
        assertEquals(2, saved().size());

        row(rows, "Bob Lee").findViewById(R.id.image_del).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        // text_dialog_cancle carries "Yes" and confirms the delete; only Bob's row goes.
        assertEquals("Yes", texts(sure.findViewById(R.id.text_dialog_cancle)).get(0));
        sure.findViewById(R.id.text_dialog_cancle).performClick();
        waitFor("bob gone", () -> !hasRow(rows, "Bob Lee"));
        assertTrue(hasRow(rows, "Ann Lee"));
        assertEquals(1, saved().size());

        // Ann was deleted on another device: the refusal is shown and the loading dialog goes.
        call("/customer/address/delete", cid, "addressId", saved().get(0).getAsJsonObject().get("addressId").getAsString());
        row(rows, "Ann Lee").findViewById(R.id.image_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_cancle).performClick();
        waitFor("the refusal", () -> "This address no longer exists".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.mClickLoadingDialog.isShowing());
    }
}
