/*
 * Opens every screen in a table and checks that each one shows its first view and an expected
 * text. The test first launches WelcomeActivity, then builds a member's state through the server's
 * form API: registration, the saved user and login state, an address, the cart, a saved order, a
 * payment and the explore posts. The objects these calls return become the extras of the later
 * screens, so the calls must run in the order shown. Activities are built with their extras;
 * fragments are added to a bare FragmentActivity. The server, waitFor and texts come from AppTest.
 */
package com.Brivovo.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.Brivovo.AppTest;
import com.Brivovo.R;
import com.Brivovo.activity.*;
import com.Brivovo.fragment.*;
import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.moudle.CartItemEntity;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.moudle.ExploreEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Opens every activity of the manifest and every fragment once, as a new member who has a bag,
 * an address and an unpaid order, with the extras their callers give, against the shop
 * server's stand-in; each must show its first view.
 */
public class ScreensTest extends AppTest {

    /**
     * This stays empty until registration, so the register request carries an empty cid header;
     * every later call sends the new member's id.
     */
    private String memberId = "";

    @Test
    public void everyScreenOpens() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The package's launch intent is used, so WelcomeActivity starts just as the launcher
        // would start it.
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // Two seconds of looper time let the delayed work of the welcome screen run before the
        // member state is built.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The userInfo object of the reply is mapped onto UserEntity, and its member id is then
        // used as the cid header of every later call.
        UserEntity user = JsonUtils.fromJsonObject(call("/passport/register", "email", "ann@example.com",
                "password", AESUtil.aesEncrypt("secret1", "AES_KEY_16_CHARS", "0000000000000000"),
                "firstName", "Ann").getJSONObject("userInfo").toString(), UserEntity.class);
        memberId = user.getMemberId();
        // Saving the user together with the "login" state makes the screens below open as this
        // logged-in member.
        SharePerfaceUtils.saveUser(user, RuntimeEnvironment.getApplication());
        SharePerfaceUtils.saveLoginState("login", RuntimeEnvironment.getApplication());
        String address = call("/customer/address/edit", "firstName", "Ann", "lastName", "Lee", "street", "1 Main St",
                "city", "Austin", "region", "Texas", "regionId", "TX", "postcode", "73301",
                "telephone", "5125550100", "countryId", "US").getJSONObject("address").toString();
        // The address id is wrapped as a JSON object string, which is sent both as the shipping
        // address and as the billing address.
        String addressId = "{\"addressId\":\"" + new JSONObject(address).getString("addressId") + "\"}";
        call("/cart/add", "productId", "1001");
        call("/checkout/shipping", "address", addressId);
        // Both the order id and the payment entity built from it are reused as extras for the
        // order and payment screens.
        String orderId = call("/checkout/saveorder", "billingAddress", addressId, "shippingId", "standard",
                "paymentMethodId", "credit_card").getString("orderId");
        CheckoutPaymentEntity payment = JsonUtils.fromJsonObject(call("/checkout/payment", "orderId", orderId).toString(),
                CheckoutPaymentEntity.class);
        // The second product is added after the order is saved, and the cart list on the next line
        // is read after this add.
        call("/cart/add", "productId", "1002");
        List<CartItemEntity> cart = JsonUtils.fromJsonList(call("/cart").getJSONArray("skuList").toString(), CartItemEntity.class);
        // The first post's id and its first tag label are used as extras by the explore screens.
        List<ExploreEntity> posts = JsonUtils.fromJsonList(call("/explore/celebrity/videoexplore")
                .getJSONArray("trendsList").toString(), ExploreEntity.class);

        // the screen, its first view, a text it shows, then the extras its callers give
        Object[][] screens = {
                {ADWelcomeActivity.class, R.id.text_welad_time, "Skip", "frist", true},
                {AddressListActivity.class, R.id.recyclerview_address, "1 Main St", "choose", "yes", "address", new JSONObject(address).getString("addressId")},
                {ChangeCurrencyActivity.class, R.id.btn_change, "USD"},
                {ChangePasswordActivity.class, R.id.edit_change_oldpassword, "Change password"},
                {CheckOutActivity.class, R.id.layout_address, "1 Main St", "cartList", cart},
                {CopyIntentActivity.class, R.id.text_ok, "Open", "deeplink", "https://m.shop.example/?JumpUrl=myclient%3A%2F%2FHome"},
                {CountryListActivity.class, R.id.bar_list, "United States"},
                {CurrencyListActivity.class, R.id.text_currency_bigtitle, "EUR"},
                {ExploreCommonListActivity.class, R.id.text_title, "So pretty!", "trendsId", posts.get(0).getTrendsId()},
                {ExploreListActivity.class, R.id.recycler_explore, "Sophia K.", "list", posts, "position", 1},
                {ExploreTagDetailActivity.class, R.id.text_tags_name, "Denim on denim", "list", posts, "tag", posts.get(0).getTrendClassflyLabels().get(0)},
                {FeedbackActivity.class, R.id.edit_feedback, "ann@example.com"},
                {ForgotPasswordActivity.class, R.id.edit_forgot_email, "Forgot password"},
                {LoginActivity.class, R.id.edit_login_email, "Sign in"},
                {MainActivity.class, R.id.vp_tabs, "Floral Midi Dress"},
                {MoreSettingActivity.class, R.id.switch_setting, "Receive promotional emails"},
                {NewAddressActivity.class, R.id.edit_add_street, "1 Main St", "edit", "yes", "address", JsonUtils.fromJsonObject(address, AddressEntity.class)},
                {NoticeListActivity.class, R.id.text_title, "Welcome!"},
                {OrderDetailActivity.class, R.id.text_order_number, "Standard Shipping", "id", orderId},
                {OrderListActivity.class, R.id.recyclerview_order, "Pay Now"},
                {PaymentFormCheckActivity.class, R.id.edit_card_number, "Ann Lee 5125550100", "check_payment", payment},
                {PaymentResultActivity.class, R.id.text_title, "Declined", "orderID", orderId, "result", "failed", "rspDesc", "Declined"},
                {PrivacyPolicyActivity.class, R.id.webview, "Agree"},
                {ProductDeatilActivity.class, R.id.webview, "Floral Midi Dress", "url", server.baseUrl() + "/product/BV1001.html", "title", "Floral Midi Dress"},
                {ProductListActivity.class, R.id.recyclerview_products, "Linen Wrap Dress", "searchKey", "Dress", "jumpurl", "/search"},
                {SaveFacebookAccountActivity.class, R.id.edit_account_password, "This is not my account", "type", "1", "email", "ann@example.com"},
                {SearchActivity.class, R.id.edit_search, "necklace"},
                {SettingActivity.class, R.id.text_title, "Version 2.8.4"},
                {SettingDeatilActivity.class, R.id.webview, "About us", "url", server.baseUrl() + "/page/about", "title", "About us"},
                {SignUpActivity.class, R.id.edit_login_email, "Sign up", "type", "back"},
                {UserInfoActivity.class, R.id.edit_user_firstname, "Ann"},
                {WelcomeActivity.class, R.id.layout_welcome, null},
                {WishListActivity.class, R.id.text_title, "Wishlist"},
                {HomeFragment.class, R.id.layout_title, "Best Sellers"},
                {CategoryFragment.class, R.id.recyclerview_left, "Dresses"},
                {CategoryNewFragment.class, R.id.recyclerview_left, "Dresses"},
                {ExploreFragment.class, R.id.recycler_explore, "Emma R."},
                {BagFragment.class, R.id.recyclerview_cart_items, "Linen Wrap Dress"},
                {MeFragment.class, R.id.text_username, "Ann"},
                {MeRecommendFragment.class, R.id.recyclerview_me, "Nothing here yet"},
                {MeRecentlyFragment.class, R.id.recyclerview_me, "Nothing here yet"},
        };
        // From index 3 on, each row holds extras as name and value pairs; fragment rows have no
        // extras.
        for (Object[] s : screens) {
            Class<?> cls = (Class<?>) s[0];
            String name = cls.getSimpleName();
            try {
                View root;
                // Fragments are hosted in a plain FragmentActivity, and their table extras are not
                // used.
                if (Fragment.class.isAssignableFrom(cls)) {
                    // MeFragment's pager hosts its two pages
                    boolean page = cls == MeRecommendFragment.class || cls == MeRecentlyFragment.class;
                    // A new host is built for each fragment, so no fragment sees state left by
                    // another.
                    FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
                    // For the two pager pages, MeFragment is added instead and the page is looked
                    // up later through the child managers. commitNow makes the fragment's view
                    // exist before any lookup.
                    host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                            (Fragment) (page ? MeFragment.class : cls).getDeclaredConstructor().newInstance()).commitNow();
                    // Clicking rb_recently switches MeFragment to its recent page; for
                    // MeRecommendFragment the test relies on whatever page MeFragment shows first.
                    if (cls == MeRecentlyFragment.class) host.findViewById(R.id.rb_recently).performClick();
                    shadowOf(Looper.getMainLooper()).idle();
                    // If find returns null, getView throws, and the catch below reports that
                    // screen as not opened.
                    root = find(host.getSupportFragmentManager(), cls).getView();
                } else {
                    Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
                    // Every value is cast to Serializable, so the entities and lists passed here
                    // must implement it. Any other value throws a ClassCastException, which is
                    // reported against that screen.
                    for (int i = 3; i < s.length; i += 2) intent.putExtra((String) s[i], (Serializable) s[i + 1]);
                    // The decor view is used as the root, so the later search covers the whole
                    // window.
                    root = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get().getWindow().getDecorView();
                }
                // The view is looked up only once; if it is null, the wait condition stays false.
                View v = root.findViewById((Integer) s[1]);
                // A null text, as in the WelcomeActivity row, only requires the view to be shown.
                waitFor(name + " to show " + s[2], () -> v != null && v.isShown()
                        && (s[2] == null || texts(root).stream().anyMatch(t -> t.contains((String) s[2]))));
            } catch (Throwable t) {
                // The first failure stops the loop, and the screen's name is added so the failing
                // row can be found.
                throw new AssertionError(name + " did not open", t);
            }
        }
    }

    /** The fragment of that class in the tree under fm. */
    private static Fragment find(FragmentManager fm, Class<?> cls) {
        // The search is depth-first: each fragment is checked before its children, and the first
        // match is returned.
        for (Fragment f : fm.getFragments()) {
            Fragment found = cls.isInstance(f) ? f : find(f.getChildFragmentManager(), cls);
            if (found != null) return found;
        }
        // Reached when no fragment of that class exists anywhere in the tree.
        return null;
    }

    /** Posts a form to the stand-in as the member; the reply's response object, which must be a success. */
    private JSONObject call(String path, String... kv) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // kv holds alternating names and values; an odd count throws here.
        for (int i = 0; i < kv.length; i += 2) form.add(kv[i], kv[i + 1]);
        // Every call is a POST, even with no fields, as for /cart. The currency header is always
        // USD.
        Request request = new Request.Builder().url(server.baseUrl() + path).header("cid", memberId)
                .header("currency", "USD").post(form.build()).build();
        // A new client is used for each call, and try-with-resources closes the response.
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            JSONObject o = new JSONObject(r.body().string()).getJSONObject("response");
            // An rspCode of "0" counts as success. The failure message includes the path and the
            // whole response object.
            assertEquals(path + " " + o, "0", o.getJSONObject("header").getString("rspCode"));
            return o;
        }
    }
}
