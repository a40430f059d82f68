/*
 * Robolectric tests of NewAddressActivity for new, edited and locally edited addresses. A form is
 * opened from AddressListActivity's add button or one of its rows, or built directly with the
 * "edit" and "address" extras; fields are typed in, image_sure is clicked, and the outcome is read
 * from toasts, label colours, the result (code 3003 with a serializable AddressEntity) and the
 * person record the server keeps. A member's saves reach the server, while a guest's new address
 * and a "yes1" local edit only come back as the result.
 */
package com.Brivovo.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Brivovo.R;
import com.Brivovo.activity.AddressListActivity;
import com.Brivovo.activity.NewAddressActivity;
import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.BottomDialog;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** New, edit and local edit of an address, with the country's rules and states. */
public class NewAddressTest extends MeBase {

    private static final String FILL_ALL = "Please fill in all the required information";

    private static void type(NewAddressActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Fills every text field that is needed except country and state, with US-style values; the
     * postcode is passed in so a test can try one that breaks a country's rule.
     */
    private static void fill(NewAddressActivity a, String postcode) {
        type(a, R.id.edit_add_fristname, "Ann");
        type(a, R.id.edit_add_lastname, "Lee");
        type(a, R.id.edit_add_phone, "212 555 0100");
        type(a, R.id.edit_add_city, "Los Angeles");
        type(a, R.id.edit_add_street, "5 Palm Ave");
        type(a, R.id.edit_add_postcode, postcode);
    }

    /**
     * "edit" selects the mode ("no" for a new address, "yes1" for a local edit in these tests) and
     * "address" is the entity to prefill, null for a new one.
     */
    private static NewAddressActivity form(String edit, AddressEntity address) {
        return Robolectric.buildActivity(NewAddressActivity.class,
                new Intent().putExtra("edit", edit).putExtra("address", address)).setup().get();
    }

    private static AddressEntity returned(NewAddressActivity a) {
        // Checking the result code first makes a form that never returned an address fail here
        // rather than with a null.
        assertEquals(3003, shadowOf(a).getResultCode());
        return (AddressEntity) shadowOf(a).getResultIntent().getSerializableExtra("address");
    }

    @Test
    public void signedInNewAddressPicksAStateChecksTheRulesAndPosts() throws Exception {
        launch();
        String cid = signedIn("ann@example.com").getMemberId();
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("choose", "no").putExtra("address", "")).setup().get();
        list.findViewById(R.id.image_add).performClick();
        NewAddressActivity a = follow(list, NewAddressActivity.class);

        pickCountry(a, "United States");
        assertEquals("United States", ((TextView) a.findViewById(R.id.edit_add_country)).getText().toString());
        // The state arrow shows because the United States has a list of states to pick from.
        assertEquals(View.VISIBLE, a.findViewById(R.id.iamge_address_state).getVisibility());
        a.findViewById(R.id.edit_add_state).performClick();
        Dialog states = ShadowDialog.getLatestDialog();
        View rows = states.findViewById(R.id.recyclerview_pay);
        // Waiting for Texas as well makes sure the state list has loaded before California is
        // picked.
        waitFor("the states", () -> hasRow(rows, "Texas"));
        row(rows, "California").performClick();
        states.findViewById(R.id.text_change).performClick();
        assertEquals("California", ((TextView) a.findViewById(R.id.edit_add_state)).getText().toString());

        fill(a, "SW1A 1AA");
        a.findViewById(R.id.image_sure).performClick();
        // "SW1A 1AA" breaks the US ZIP rule, so the save is refused and the form stays open.
        assertTrue(ShadowToast.showedToast("Please enter a valid ZIP code, e.g. 10001"));
        assertFalse(a.isFinishing());

        type(a, R.id.edit_add_postcode, "90001");
        a.findViewById(R.id.image_sure).performClick();
        waitFor("the saved address", a::isFinishing);
        AddressEntity saved = returned(a);
        // The region code comes from the picked state, "CA" for California.
        assertEquals("CA", saved.getRegionId());
        assertEquals("United States", saved.getCountry());
        JsonObject onServer = server.person(cid).getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals(saved.getAddressId(), onServer.get("addressId").getAsString());
        assertEquals("California", onServer.get("region").getAsString());
        // The static flag tells the address list that it has to load again.
        assertTrue(AddressListActivity.AddressChange);
    }

    @Test
    public void guestNewAddressTypesTheStateAndIsNotSent() throws Exception {
        launch();
        NewAddressActivity a = form("no", null);
        pickCountry(a, "United States"); // a slip: the guest meant the UK
        pickCountry(a, "United Kingdom");
        // The United Kingdom has no state list, so the arrow is hidden and the state is typed in
        // by hand.
        assertEquals(View.GONE, a.findViewById(R.id.iamge_address_state).getVisibility());
        a.findViewById(R.id.edit_add_state).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomDialog);
        type(a, R.id.edit_add_state, "Kent");
        fill(a, "CT1 2EH");
        // Emptying one required field is enough to block the save.
        type(a, R.id.edit_add_phone, "");
        a.findViewById(R.id.image_sure).performClick();
        assertEquals(FILL_ALL, ShadowToast.getTextOfLatestToast());
        // The label of the empty field turns the main pink colour.
        assertEquals(a.getResources().getColor(R.color.color_main_pink),
                ((TextView) a.findViewById(R.id.text_add_phone)).getCurrentTextColor());

        type(a, R.id.edit_add_phone, "01227 000000");
        a.findViewById(R.id.image_sure).performClick();
        AddressEntity kept = returned(a);
        assertEquals("Kent", kept.getRegion());
        assertEquals("GB", kept.getCountryId());
        assertEquals("0", kept.getIsDefaultShipping());
        // The address is not sent: the server record for this device's id still holds no
        // addresses.
        assertTrue(server.person(deviceId()).getAsJsonArray("addresses").isEmpty());
    }

    @Test
    public void editSendsTheChangedAddressUnderItsId() throws Exception {
        launch();
        String cid = signedIn("ann@example.com").getMemberId();
        // The address is saved on the server first, so the list shows it and opening its row
        // starts an edit under this id.
        String id = address(cid, "Ann", "London", "1");
        ActivityController<AddressListActivity> lc = Robolectric.buildActivity(AddressListActivity.class,
                new Intent().putExtra("choose", "no").putExtra("address", "")).setup();
        AddressListActivity list = lc.get();
        View rows = list.findViewById(R.id.recyclerview_address);
        waitFor("the row", () -> hasRow(rows, "Ann Lee"));
        row(rows, "Ann Lee").performClick();
        NewAddressActivity a = follow(list, NewAddressActivity.class);
        assertEquals("London", ((TextView) a.findViewById(R.id.edit_add_city)).getText().toString());
        // Waits until the stored country version reads "2.0", so the check below runs with the
        // country rules in place.
        waitFor("the country's rules", () -> "2.0".equals(SharePerfaceUtils.getVersion(app).getCountryVersion()));

        type(a, R.id.edit_add_postcode, "12345"); // not a UK postcode
        a.findViewById(R.id.image_sure).performClick();
        // Polling gives the rule check time to show its toast.
        waitFor("the rule", () -> ShadowToast.showedToast("Please enter a valid UK postcode, e.g. SW1A 1AA"));
        type(a, R.id.edit_add_postcode, "M1 1AE");
        type(a, R.id.edit_add_city, "Manchester");
        a.findViewById(R.id.image_sure).performClick();
        waitFor("the saved address", a::isFinishing);
        assertEquals(id, returned(a).getAddressId());
        JsonObject onServer = server.person(cid).getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals(id, onServer.get("addressId").getAsString());
        assertEquals("Manchester", onServer.get("city").getAsString());
        // Still one address: saving under an existing id replaces that address instead of adding a
        // second one.
        assertEquals(1, server.person(cid).getAsJsonArray("addresses").size());
        lc.pause().resume();
        // After resuming, the row shows city, region and country together, here with the new city.
        waitFor("the list again", () -> hasRow(rows, "Manchester Kent United Kingdom"));
    }

    @Test
    public void localEditReturnsTheAddressWithoutSendingIt() throws Exception {
        launch();
        AddressEntity given = new AddressEntity();
        given.setFirstName("Ann");
        given.setLastName("Lee");
        given.setTelephone("212 555 0100");
        given.setCountry("United States");
        given.setCountryId("US");
        given.setRegion("Texas");
        given.setRegionId("TX");
        given.setCity("Austin");
        given.setStreet("5 Palm Ave");
        given.setPostcode("73301");
        NewAddressActivity a = form("yes1", given);
        // The states for the given country load after the form opens, so this waits for the state
        // arrow before typing.
        waitFor("the country's states", () -> a.findViewById(R.id.iamge_address_state).getVisibility() == View.VISIBLE);

        type(a, R.id.edit_add_postcode, "7330"); // the US rule wants five digits
        a.findViewById(R.id.image_sure).performClick();
        // Here a broken rule shows a general toast, not the rule's own message with an example.
        assertEquals("Please check the information you entered", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());

        type(a, R.id.edit_add_postcode, "78701");
        a.findViewById(R.id.image_sure).performClick();
        AddressEntity kept = returned(a);
        assertEquals("78701", kept.getPostcode());
        assertEquals("TX", kept.getRegionId());
        // A local edit does not reach the server, so this device's record still has no addresses.
        assertTrue(server.person(deviceId()).getAsJsonArray("addresses").isEmpty());
    }
}
