/*
 * Runs the order confirmation screen. It loads prices and an address, then the shipping and
 * payment methods for that address, and keeps a running total as the user toggles shipping
 * insurance and picks a method. On Continue it saves an order and starts payment for it. Requests
 * chain through callbacks: initCheckoutSoap fills mPriceDetail, mShippingDetail and mAddress, then
 * initShippingSoap fills the two method lists and their adapters. The choices live in shared
 * fields that canSaveOrder and every total formula read. Once orderID is set, Continue only
 * requests payment, and PayPal results come back through onActivityResult while GOPaypal is "yes".
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.chat.IntentKayaKoUtil;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.moudle.CartItemEntity;
import com.Brivovo.moudle.CheckOutPriceEntity;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.moudle.PayPalIDEntity;
import com.Brivovo.moudle.PaymentEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.ShippingInsuranceEntity;
import com.Brivovo.moudle.ShippingMethodEntity;
import com.Brivovo.moudle.UtmEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.thirdparty.paypal.CheckoutPaymentManager;
import com.Brivovo.thirdparty.paypal.PayPalHelper;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.EmailUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.ChooseAlertDialog;
import com.Brivovo.views.ClickLoadingDialog;
import com.Brivovo.views.MyLoadingDialog;
import com.Brivovo.views.NoSignInDialog;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.paypal.android.sdk.payments.PayPalItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Guests and signed-in users share this screen. loginStatus decides which checks Continue runs,
 * which address screen opens and whether the email and agreement rows show. Tag is passed wherever
 * a Context is needed.
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.layout_check_nologin)
    private RelativeLayout mNoLoginLayout;
    @ViewInject(R.id.layout_address)
    private RelativeLayout mAddressLayout;
    @ViewInject(R.id.layout_no_address)
    private RelativeLayout mNoAddressLayout;
    @ViewInject(R.id.recyclerview_shipping)
    private RecyclerView mShippingRecyclerView;
    @ViewInject(R.id.recyclerview_peyment)
    private RecyclerView mPaymentRecyclerView;
    @ViewInject(R.id.text_order_shipprice)
    private TextView mOrderShipPriceText;
    @ViewInject(R.id.text_address_road)
    private TextView mAddrRoadText;
    @ViewInject(R.id.text_address_country)
    private TextView mAddrCountryText;
    @ViewInject(R.id.text_address_phone)
    private TextView mAddrPhoneText;
    @ViewInject(R.id.text_order_subtotal)
    private TextView mSubtotalText;
    @ViewInject(R.id.text_order_discount)
    private TextView mDiscountText;
    @ViewInject(R.id.text_order_handling)
    private TextView mHandlingText;
    @ViewInject(R.id.text_order_insurance)
    private TextView mInsuranceText;
    @ViewInject(R.id.text_order_total)
    private TextView mTotalText;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.btn_continue)
    private Button mContinueBtn;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    @ViewInject(R.id.image_support)
    private ImageView mSupportImg;
    @ViewInject(R.id.image_check_ship)
    private ImageView mQuestionImage;
    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;
    @ViewInject(R.id.edit_checkout)
    private EditText mEmailEdittext;
    @ViewInject(R.id.image_check_right)
    private ImageView mEditImage;
    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;
    @ViewInject(R.id.text_checkout_signin)
    private TextView mSigninText;
    @ViewInject(R.id.switch_check)
    private Switch mCheckSwitch;
    @ViewInject(R.id.layout_no_shipping)
    private RelativeLayout mNoShippingLayout;
    @ViewInject(R.id.view_line2)
    private View mLineView2;
    @ViewInject(R.id.view_line1)
    private View mLineView1;
    @ViewInject(R.id.view_line)
    private View mLineView;
    @ViewInject(R.id.layout_no_payment)
    private RelativeLayout mNoPaymentLayout;
    @ViewInject(R.id.layout_ship_tip)
    private LinearLayout mShipTipLayout;
    @ViewInject(R.id.layout_tips_back)
    private RelativeLayout mTipLineLayout;
    @ViewInject(R.id.text_ship_tip)
    private TextView mShipTipText;
    @ViewInject(R.id.checkbox_agree)
    private CheckBox mAgreeCheckBox;
    @ViewInject(R.id.layout_agree)
    private LinearLayout mAgreeLayout;
    @ViewInject(R.id.text_privacy)
    private TextView mPrivacyText;

    /**
     * Cart lines from the "cartList" extra. Only their SKUs are read, to match stored UTM entries
     * when an order is saved. The list is null if the extra is absent, and both UTM steps check
     * for that.
     */
    List<CartItemEntity> mCartList = new ArrayList<>();
    /**
     * Delivery address sent to the shipping and order requests. A guest's address comes from local
     * storage and may be null. A signed-in user's address is replaced by the server default on
     * each load unless change is true. Either kind is replaced by the result of the address
     * screens.
     */
    private AddressEntity mAddress = new AddressEntity();
    /**
     * Price fields from the checkout reply, held as strings. The total formulas parse subtotal,
     * discount, insurance and shipping with Double.parseDouble, while the *Price getters are shown
     * as they come.
     */
    private CheckOutPriceEntity mPriceDetail = new CheckOutPriceEntity();
    /**
     * Shipping insurance offer: a title for its row, desc for the info dialog, and a numeric value
     * that the total includes while the switch is on.
     */
    private ShippingInsuranceEntity mShippingDetail = new ShippingInsuranceEntity();
    /**
     * Both lists are replaced, not edited, on each shipping reply. The adapters' bind and click
     * code read these fields directly, so they always see the latest list.
     */
    private List<ShippingMethodEntity> mMethodList = new ArrayList<>();
    private List<PaymentEntity> mPaymentList = new ArrayList<>();
    /**
     * Chosen payment method, empty until a selectable row without tip text is tapped. The code
     * picks the route in initOrderSoap and onClick: "1" PayPal, "2" card, "3" cash on delivery.
     */
    private String paymentID = "";
    private String paymentCode = "";
    /**
     * Chosen shipping method id. While it is empty the button stays gray and Continue stops with a
     * toast. It is kept across reloads, and a card shows ticked only if its id still matches.
     */
    private String shippingId = "";
    /**
     * Id of the order saved by initOrderSoap. Once it is set, Continue goes straight to the
     * payment request with it, so retrying payment does not save a second order.
     */
    private String orderID = "";
    /**
     * Set when the user confirms a payment tip dialog that may lead to another screen. onResume
     * consumes it to reload prices while keeping the chosen address.
     */
    private boolean goChangeCurrency = false;
    private boolean loginStatus = false;
    /**
     * Sent as isChoiceShippingInsurance with the order: "1" while the switch is on, "0" when it is
     * off. It starts at "1" to match the switch, which is checked before its listener is attached.
     */
    private String isChoiceShippingInsurance = "1";
    /**
     * Parsed from the chosen method's getShippingPirceValue. It stays 0 until a method is tapped,
     * so totals shown before that include no method price.
     */
    private double shippingMethodPrice = 0;//选中的配送方式价格
    /**
     * Payment reply for the current order. Its revenue goes to the success screen, for cash on
     * delivery and after a PayPal confirmation.
     */
    private CheckoutPaymentEntity mCheckoutPaymentEntity = new CheckoutPaymentEntity();
    /**
     * Gate for onActivityResult. It becomes "yes" when the PayPal route starts and returns to "no"
     * on the next result that is not an address or login result.
     */
    private String GOPaypal = "no";
    /**
     * Each adapter is created once and afterwards only given the new list through setNewData.
     */
    private CommonRecyAdapter<ShippingMethodEntity> commonShippingRecyAdapter;
    private CommonRecyAdapter<PaymentEntity> commonPaymentRecyAdapter;

//////paypal///////
    private PayPalItem[] items;

    /**
     * Two decimals with at least one integer digit and no grouping: 0.5 gives "0.50" and 12 gives
     * "12.00". The separator follows the default locale's symbols.
     */
    DecimalFormat df = new DecimalFormat("######0.00");
 /**
  * Last failure text from a PayPal confirmation reply, passed as rspDesc to failure screens. It is
  * null until such a reply arrives.
  */
 private String desc;
    @Override
    protected int LayoutResources() {
        return R.layout.activity_checkout;
    }

    /**
     * Builds the screen once. It reads the stored user and cart list, starts the loading animation
     * and screen analytics, sets up the guest or signed-in rows, wires listeners, then starts the
     * first full-page load.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {

        // Both lists sit inside the NestedScrollView. Making them non-focusable stops the page
        // from jumping to them, and turning off nested scrolling lets the outer view scroll as one
        // piece.
        mPaymentRecyclerView.setFocusableInTouchMode(false);
        mPaymentRecyclerView.setFocusable(false);
        mShippingRecyclerView.setFocusableInTouchMode(false);
        mShippingRecyclerView.setFocusable(false);
        mPaymentRecyclerView.setNestedScrollingEnabled(false);
        mShippingRecyclerView.setNestedScrollingEnabled(false);

        mUser = SharePerfaceUtils.getUser(Tag);
        // Unchecked cast: the extra must be a serializable List of CartItemEntity or null.
        mCartList = (List<CartItemEntity>) getIntent().getSerializableExtra("cartList");
        // Animates every character of the loading text as a wave, one loop per 1000 ms.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();
        /////Google Action//////
        mTracker = ((MyApplication) this.getApplication()).getDefaultTracker();
        // Screen view is reported to both Firebase and the tracker under the same order
        // confirmation name.
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this,
                GAUtils.GA_Activity_OrderConfirmation, GAUtils.GA_Activity_OrderConfirmation);
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_OrderConfirmation);


        // A missing or "nologin" state counts as guest. Guests see the email and agreement rows,
        // and the checkbox and email are restored from what initOrderSoap stored after the last
        // guest order.
        if (SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
            loginStatus = false;
            mAgreeLayout.setVisibility(View.VISIBLE);//是否登陆
            mAddress = SharePerfaceUtils.getAddress(Tag);
            //是否点击同意按钮
            if (SharePerfaceUtils.getNologinAgree(Tag) != null && SharePerfaceUtils.getNologinAgree(Tag).equals("agree")) {
                mAgreeCheckBox.setChecked(true);
            } else {
                mAgreeCheckBox.setChecked(false);
            }
            mNoLoginLayout.setVisibility(View.VISIBLE);
            if (SharePerfaceUtils.getNologinEmail(Tag) != null) {
                mEmailEdittext.setText("" + SharePerfaceUtils.getNologinEmail(Tag));
            }
        } else {
            loginStatus = true;
            mNoLoginLayout.setVisibility(View.GONE);
            //是否点击同意按钮
            if (mUser != null && mUser.getIsAgreePrivacyPolicy() != null && !mUser.getIsAgreePrivacyPolicy().equals("0")) {
                mAgreeLayout.setVisibility(View.GONE);
            } else {
                mAgreeLayout.setVisibility(View.VISIBLE);
            }
        }

        // Underline flag makes both text links look like links; anti-aliasing is set because
        // setFlags replaces the paint's other flags.
        mSigninText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        mSigninText.getPaint().setAntiAlias(true);//抗锯齿
        mPrivacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        mPrivacyText.getPaint().setAntiAlias(true);//抗锯齿

        // Sets the initial button colour from the restored email and agreement. With no shipping
        // or payment chosen yet, it starts gray.
        canSaveOrder();//是否需要完善信息
        mPaymentRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mContinueBtn.setOnClickListener(this);
        mAddressLayout.setOnClickListener(this);
        mNoAddressLayout.setOnClickListener(this);
        mBackImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mSupportImg.setOnClickListener(this);
        mQuestionImage.setOnClickListener(this);
        mSigninText.setOnClickListener(this);
        mPrivacyText.setOnClickListener(this);

        // Checked before the listener below is attached, so this call does not run it.
        // isChoiceShippingInsurance already starts at "1".
        mCheckSwitch.setChecked(true);
        // View.setOnScrollChangeListener exists from API 23. On older devices scrolling never
        // changes the bar title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    // Uses the big title's top in window coordinates. While it is more than 100 px
                    // down, the big title is in view and the bar title stays empty. Once it has
                    // scrolled to within 100 px of the top, the bar shows the page title.
                    if (location[1] > 100) {
                        mTitleText.setText("");
                    } else {
                        mTitleText.setText(getResources().getString(R.string.order_confirmation));
                    }
                }
            });
        }
        mCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {//增加保险费
                    isChoiceShippingInsurance = "1";
                    try {

                        // Shown insurance is the base insurance plus the shipping insurance value.
                        // The total is subtotal - discount + insurance + shipping + the chosen
                        // method's price + that value. For example 50.00 - 5.00 + 0.00 + 3.00 +
                        // 4.99 + 1.50 = 54.49. If any field is null or not a number, the catch
                        // leaves both texts as they were.
                        mInsuranceText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getInsurance()) + Double.parseDouble(mShippingDetail.getValue())) + "");
                        mTotalText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getSubtotal()) - Double.parseDouble(mPriceDetail.getDiscount()) + Double.parseDouble(mPriceDetail.getInsurance()) + Double.parseDouble(mPriceDetail.getShipping()) + shippingMethodPrice + Double.parseDouble(mShippingDetail.getValue())) + "");
                    } catch (Exception e) {
                    }
                } else {//去掉保险费
                    isChoiceShippingInsurance = "0";
                    try {
                        mInsuranceText.setText(mPriceDetail.getInsurancePrice());
                        // With insurance off, the row shows the server's formatted insurance price
                        // and the total drops the shipping insurance value. With the numbers
                        // above, the total goes from 54.49 to 52.99.
                        mTotalText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getSubtotal()) - Double.parseDouble(mPriceDetail.getDiscount()) + Double.parseDouble(mPriceDetail.getInsurance()) + Double.parseDouble(mPriceDetail.getShipping()) + shippingMethodPrice) + "");
                    } catch (Exception e) {
                    }
                }
            }
        });
        mEmailEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The icon follows validity on every edit, but the button is rechecked only when
                // the text is a valid address. canSaveOrder itself only checks that the text is
                // not empty.
                if (EmailUtils.EmailVerify(s)) {
                    canSaveOrder();
                    mEditImage.setImageResource(R.mipmap.sure_pink);
                } else {
                    mEditImage.setImageResource(R.mipmap.edit_email);
                }
            }
        });
        mAgreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box rechecks the button colour. Continue tests the box again
                // itself, so the colour is only a hint.
                if (b) {
                    canSaveOrder();
                }
            }
        });
        // First load uses the full-page loader, and change false lets a signed-in user's default
        // address replace mAddress.
        initCheckoutSoap(true, false);
    }

    /**
     * Fills the address and price rows from mAddress, mPriceDetail and mShippingDetail. It is
     * called after each checkout load and after an address comes back. A parse failure inside a
     * try block leaves those rows as they were.
     */
    private void initviews() {
        if (mAddress != null) {
            // Name and postcode are joined with two spaces, as in "First  Last  12345". City,
            // country and street go on the next line. A null guest address skips all three rows.
            mAddrRoadText.setText(mAddress.getFirstName() + "  " + mAddress.getLastName() + "  " + mAddress.getPostcode());
            mAddrCountryText.setText(mAddress.getCity() + ", " + mAddress.getCountry() + ", " + mAddress.getStreet());
            mAddrPhoneText.setText(mAddress.getTelephone());
        }

        // The shipping insurance offer's title fills this row.
        mOrderShipPriceText.setText(mShippingDetail.getTitle());
        mSubtotalText.setText(mPriceDetail.getSubtotalPrice());
        mDiscountText.setText(mPriceDetail.getDiscountPrice());
        try {
            // The rows follow the current choices, as the switch and the method click set them:
            // a reload (new address, currency) keeps the chosen method and the switch.
            mInsuranceText.setText(isChoiceShippingInsurance.equals("1") ? mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getInsurance()) + Double.parseDouble(mShippingDetail.getValue())) + "" : mPriceDetail.getInsurancePrice());
        } catch (Exception e) {
        }
        // Server's formatted shipping price. It is replaced just below by base shipping plus
        // method price once a method is chosen.
        mHandlingText.setText(mPriceDetail.getShippingPrice());


        try {
            // Total: subtotal - discount + insurance + shipping + the chosen method's price + the
            // shipping insurance value while the switch is on.
            if (!shippingId.equals("")) {
                mHandlingText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getShipping()) + shippingMethodPrice));
            }
            mTotalText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getSubtotal()) - Double.parseDouble(mPriceDetail.getDiscount()) + +Double.parseDouble(mPriceDetail.getInsurance()) + Double.parseDouble(mPriceDetail.getShipping()) + shippingMethodPrice + (isChoiceShippingInsurance.equals("1") ? Double.parseDouble(mShippingDetail.getValue()) : 0)) + "");
        } catch (Exception e) {
        }

    }

    /**
     * Creates the payment adapter on first use and afterwards hands it the new list. A fresh
     * vertical LinearLayoutManager is set on every call.
     */
    private void initPaymentAdapter() {
        LinearLayoutManager manager=new LinearLayoutManager(Tag);
        mPaymentRecyclerView.setLayoutManager(manager);
        if (commonPaymentRecyAdapter==null)
        {
            commonPaymentRecyAdapter=new CommonRecyAdapter<PaymentEntity>(Tag,mPaymentList,R.layout.item_payment) {
                @Override
                public void convert(ViewRecyHolder holder, PaymentEntity paymentEntity, int position) {
                    TextView namet = (TextView) holder.getView(R.id.text_payment_name);
                    ImageView logo = (ImageView) holder.getView(R.id.image_paylogo_small);
                    ImageView mCanPay = (ImageView) holder.getView(R.id.image_cantpay);
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_payment);
                    View line = holder.getView(R.id.view_line);
                    line.setVisibility(View.GONE);
                    // canBeSelected "0" swaps the checkbox for a not-available icon. Any other
                    // value, null included, leaves the row selectable.
                    if (paymentEntity.getCanBeSelected() != null && paymentEntity.getCanBeSelected().equals("0")) {
                        mCanPay.setVisibility(View.VISIBLE);
                        checkBox.setVisibility(View.GONE);
                    } else {
                        checkBox.setVisibility(View.VISIBLE);
                        mCanPay.setVisibility(View.GONE);
                    }
                    // The tick is recomputed from paymentID on every bind. notifyDataSetChanged
                    // after a tap moves it, and a reloaded list keeps the old choice ticked only
                    // if that id is still present.
                    if (paymentEntity.getPaymentId() != null && paymentEntity.getPaymentId().equals(paymentID)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    // paymentCode picks the logo: "1" PayPal, greyed out when unavailable; "2"
                    // card; anything else the delivery image.
                    if (paymentEntity.getPaymentCode().equals("1")) {
                        if (paymentEntity.getCanBeSelected() != null && paymentEntity.getCanBeSelected().equals("0")) {
                            logo.setImageResource(R.mipmap.paypal_no);
                        } else {
                            logo.setImageResource(R.mipmap.pay_paypal);
                        }
                    } else if (paymentEntity.getPaymentCode().equals("2")) {
                        logo.setImageResource(R.mipmap.pay_credit);
                    } else {
                        logo.setImageResource(R.mipmap.payment_ship);
                    }
                    namet.setText(paymentEntity.getPaymentName());
                    // Tapping the not-available icon uses the position captured at bind time and
                    // opens the same tip as tapping the row.
                    mCanPay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showNopayDialog(mPaymentList.get(position).getTipsInfo(), mPaymentList.get(position).getJumpUrl());
                        }
                    });
                    // Set on every bind, replacing the previous listener. It reads the tapped
                    // index from pos, so whichever bind set it last serves all rows.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int pos) {
                            // Three outcomes. An unavailable method shows its tip with an optional
                            // link. A method with tip text shows the change dialog and stays
                            // unselected. Otherwise the method becomes the choice, ticks are
                            // redrawn and the button is rechecked.
                            if (mPaymentList.get(pos).getCanBeSelected() != null && mPaymentList.get(pos).getCanBeSelected().equals("0")) {
                                showNopayDialog(mPaymentList.get(pos).getTipsInfo(), mPaymentList.get(pos).getJumpUrl());
                            } else {
                                if (mPaymentList.get(pos).getTipsInfo().getTipsTxt() != null && !mPaymentList.get(pos).getTipsInfo().getTipsTxt().equals("")) {
                                    showChangeDialog(mPaymentList.get(pos).getTipsInfo(), mPaymentList.get(pos).getJumpUrl(),mPaymentList.get(pos).isNoCancel());
                                } else {
                                    paymentID = mPaymentList.get(pos).getPaymentId();
                                    paymentCode = mPaymentList.get(pos).getPaymentCode();
                                    notifyDataSetChanged();
                                    canSaveOrder();
                                }
                            }
                        }
                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int pos) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonPaymentRecyAdapter.setNewData(mPaymentList);
        }
        mPaymentRecyclerView.setAdapter(commonPaymentRecyAdapter);
    }

    /**
     * Chooses a layout by method count, then builds or refreshes the shipping card adapter. One
     * method gets a two-column grid so its card takes half the width. Two or three get one column
     * each. More than three scroll sideways with fixed card widths.
     */
    private void initShippingAdapter() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Usable width, screen width minus 20 px, used below to size the cards when they scroll.
        int widthPixels = dm.widthPixels - 20;
        if (mMethodList.size() <= 3) {
            if (mMethodList.size() == 1) {
                mShippingRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 2));
            } else {
                mShippingRecyclerView.setLayoutManager(new GridLayoutManager(Tag, mMethodList.size()));
            }
        } else {
            LinearLayoutManager linearlayout = new LinearLayoutManager(Tag);
            linearlayout.setOrientation(LinearLayoutManager.HORIZONTAL);
            mShippingRecyclerView.setLayoutManager(linearlayout);
        }
        if (commonShippingRecyAdapter==null) {
           commonShippingRecyAdapter = new CommonRecyAdapter<ShippingMethodEntity>(Tag, mMethodList, R.layout.item_shipping_method_new) {
                @Override
                public void convert(ViewRecyHolder holder, ShippingMethodEntity shippingMethodEntity, int position) {
                    TextView name = (TextView) holder.getView(R.id.text_ship_name);
                    TextView desc = (TextView) holder.getView(R.id.text_ship_des);
                    TextView price = (TextView) holder.getView(R.id.text_ship_price);
                    TextView time = (TextView) holder.getView(R.id.text_ship_time);
                    CheckBox checkBox = (CheckBox) holder.getView(R.id.cb_ship);
                    ImageView mImage = (ImageView) holder.getView(R.id.image_shipping_icon);
                    RelativeLayout topLayout = (RelativeLayout) holder.getView(R.id.layout_top);
                    RelativeLayout itemlaout = (RelativeLayout) holder.getView(R.id.layout_item_main);

                    // speedEnum "1" to "4" picks the icon and header colour, from car to
                    // lightning. Any other value gets the "1" look.
                    if (shippingMethodEntity.getSpeedEnum().equals("1")) {
                        mImage.setImageResource(R.mipmap.shipping_car);
                        topLayout.setBackgroundResource(R.drawable.color_shipping_car);
                    } else if (shippingMethodEntity.getSpeedEnum().equals("2")) {
                        mImage.setImageResource(R.mipmap.shipping_plane);
                        topLayout.setBackgroundResource(R.drawable.color_shipping_plane);
                    } else if (shippingMethodEntity.getSpeedEnum().equals("3")) {
                        mImage.setImageResource(R.mipmap.shipping_rocket);
                        topLayout.setBackgroundResource(R.drawable.color_shipping_rocket);
                    } else if (shippingMethodEntity.getSpeedEnum().equals("4")) {
                        mImage.setImageResource(R.mipmap.shipping_lightning);
                        topLayout.setBackgroundResource(R.drawable.color_shipping_lightning);
                    }else {
                        mImage.setImageResource(R.mipmap.shipping_car);
                        topLayout.setBackgroundResource(R.drawable.color_shipping_car);
                    }

                    // With more than three cards, each card is a third of the usable width minus
                    // 45 px, with 15 px margins on each side. On a 1080 px screen: (1080 - 20) / 3
                    // = 353 in integer division, minus 45 gives 308, and 30 px of margin makes
                    // 338. Three cards fill 1014 px, so a fourth starts past the edge.
                    if (mMethodList.size() > 3) {
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((widthPixels / 3) - 45, ViewGroup.LayoutParams.MATCH_PARENT);
                        params.setMargins(15, 0, 15, 0);
                        itemlaout.setLayoutParams(params);

                    }
                    name.setText(shippingMethodEntity.getShippingName());
                    desc.setText(shippingMethodEntity.getShippingDesc());
                    price.setText(shippingMethodEntity.getShippingPirce());
                    time.setText("(" + shippingMethodEntity.getShippingTime() + ")");
                    // The tick follows shippingId on every bind, so notifyDataSetChanged after a
                    // tap moves it.
                    if (shippingMethodEntity.getShippingId() != null && shippingMethodEntity.getShippingId().equals(shippingId)) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    // Every card's top section is forced to the tallest top height seen so far, so
                    // cards line up. shipImageHight only grows while this activity lives. The
                    // listener is added once per card view, as the view outlives each bind, and
                    // returning true lets the frame draw.
                    if (topLayout.getTag() == null) {
                        topLayout.setTag(true);
                        topLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                int height = topLayout.getMeasuredHeight();
                                topLayout.getMeasuredWidth();
                                if (height > shipImageHight) {
                                    shipImageHight = height;
                                }
                                // Setting the same height again would lay the screen out anew on every frame.
                                if (topLayout.getLayoutParams().height != shipImageHight) {
                                    RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, shipImageHight);
                                    topLayout.setLayoutParams(topParams);
                                }
                                return true;
                            }
                        });
                    }
                    // Same single-listener pattern as the payment list. shippingId is set before
                    // canSaveOrder so the button sees the new choice. If the price does not parse,
                    // shippingMethodPrice and both price rows keep their old values, though the
                    // new card is ticked.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int pos) {
                            shippingId = mMethodList.get(pos).getShippingId();
                            canSaveOrder();
                            notifyDataSetChanged();
                            try {
                                // Handling becomes base shipping plus the chosen method's price,
                                // for example 3.00 + 4.99 = 7.99. The total adds the method price
                                // to the same sum as above, with the shipping insurance value only
                                // while the switch is on: 50.00 - 5.00 + 0.00 + 3.00 + 4.99 + 1.50 =
                                // 54.49.
                                shippingMethodPrice = Double.parseDouble(mMethodList.get(pos).getShippingPirceValue());
                                mHandlingText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getShipping()) + shippingMethodPrice));
                                mTotalText.setText(mPriceDetail.getCurrencySymbol() + df.format(Double.parseDouble(mPriceDetail.getSubtotal()) - Double.parseDouble(mPriceDetail.getDiscount()) + Double.parseDouble(mPriceDetail.getInsurance()) + Double.parseDouble(mPriceDetail.getShipping()) + shippingMethodPrice + (isChoiceShippingInsurance.equals("1") ? Double.parseDouble(mShippingDetail.getValue()) : 0)) + "");
                            } catch (Exception e) {
                            }
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int pos) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonShippingRecyAdapter.setNewData(mMethodList);
        }
        mShippingRecyclerView.setAdapter(commonShippingRecyAdapter);
    }

    /**
     * Posts mAddress as JSON under "address" and fills the payment and shipping lists from the
     * reply. showDialog true opens the click-loading dialog. Each path hides that dialog and the
     * full-page loader, so a full load started by initCheckoutSoap ends here.
     */
    private void initShippingSoap(boolean showDialog) {
        if (showDialog) showClickLoading(getResources().getString(R.string.loading));
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String paramsJson = gson.toJson(mAddress);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("address", paramsJson);
        HeaderEntity header = new HeaderEntity();
        // If mUser is null or a getter throws, the catch sends an empty cid and the stored
        // currency choice. Every request in this class builds its header this way.
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_CheckOut_Shpping, header, 1, maps, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----Shipping result----", result);
                try {
                    // Replies are wrapped as response.header. rspCode "0" means success; any other
                    // code shows rspDesc in a toast and keeps the previous lists.
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(object.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {//成功
                        JSONArray array = object.getJSONArray("paymentMethodList");
                        mPaymentList = JsonUtils.fromJsonList(array.toString(), PaymentEntity.class);
                        initPaymentAdapter();
                        // An empty list is swapped for its placeholder row and separator line; a
                        // non-empty list hides both.
                        if (mPaymentList.size() > 0) {
                            mPaymentRecyclerView.setVisibility(View.VISIBLE);
                            mNoPaymentLayout.setVisibility(View.GONE);
                            mLineView.setVisibility(View.GONE);
                        } else {
                            mPaymentRecyclerView.setVisibility(View.GONE);
                            mNoPaymentLayout.setVisibility(View.VISIBLE);
                            mLineView.setVisibility(View.VISIBLE);
                        }
                        JSONArray array1 = object.getJSONArray("shippingMethodList");
                        mMethodList = JsonUtils.fromJsonList(array1.toString(), ShippingMethodEntity.class);
                        initShippingAdapter();
                        if (mMethodList.size() > 0) {
                            mShippingRecyclerView.setVisibility(View.VISIBLE);
                            mNoShippingLayout.setVisibility(View.GONE);
                            mLineView1.setVisibility(View.GONE);
                            mLineView2.setVisibility(View.GONE);
                        } else {
                            mShippingRecyclerView.setVisibility(View.GONE);
                            mNoShippingLayout.setVisibility(View.VISIBLE);
                            mLineView1.setVisibility(View.VISIBLE);
                            mLineView2.setVisibility(View.VISIBLE);
                        }
                        // The raw text is checked first because getString throws when the key is
                        // absent. An empty tip hides the tip row and its divider.
                        if (result.contains("shippingTip")) {
                            String tiplist = object.getString("shippingTip");
                            if (tiplist != null && !tiplist.equals("")) {
                                mShipTipText.setText("" + tiplist);
                                mShipTipLayout.setVisibility(View.VISIBLE);
                                mTipLineLayout.setVisibility(View.VISIBLE);
                            } else {
                                mShipTipLayout.setVisibility(View.GONE);
                                mTipLineLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mShipTipLayout.setVisibility(View.GONE);
                            mTipLineLayout.setVisibility(View.GONE);
                        }
                        hideClickLoading();

                    } else {
                        // The previous lists are kept, so the visibility set below reflects
                        // whatever was loaded before.
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        if (mPaymentList.size() > 0) {
                            mPaymentRecyclerView.setVisibility(View.VISIBLE);
                            mNoPaymentLayout.setVisibility(View.GONE);
                            mLineView.setVisibility(View.GONE);
                        } else {
                            mPaymentRecyclerView.setVisibility(View.GONE);
                            mNoPaymentLayout.setVisibility(View.VISIBLE);
                            mLineView.setVisibility(View.VISIBLE);
                        }
                        if (mMethodList.size() > 0) {
                            mShippingRecyclerView.setVisibility(View.VISIBLE);
                            mNoShippingLayout.setVisibility(View.GONE);
                            mLineView1.setVisibility(View.GONE);
                            mLineView2.setVisibility(View.GONE);
                        } else {
                            mShippingRecyclerView.setVisibility(View.GONE);
                            mNoShippingLayout.setVisibility(View.VISIBLE);
                            mLineView1.setVisibility(View.VISIBLE);
                            mLineView2.setVisibility(View.VISIBLE);
                        }
                        hideClickLoading();
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (mPaymentList.size() > 0) {
                        mPaymentRecyclerView.setVisibility(View.VISIBLE);
                        mNoPaymentLayout.setVisibility(View.GONE);
                        mLineView.setVisibility(View.GONE);
                    } else {
                        mPaymentRecyclerView.setVisibility(View.GONE);
                        mNoPaymentLayout.setVisibility(View.VISIBLE);
                        mLineView.setVisibility(View.VISIBLE);
                    }
                    if (mMethodList.size() > 0) {
                        mShippingRecyclerView.setVisibility(View.VISIBLE);
                        mNoShippingLayout.setVisibility(View.GONE);
                        mLineView1.setVisibility(View.GONE);
                        mLineView2.setVisibility(View.GONE);
                    } else {
                        mShippingRecyclerView.setVisibility(View.GONE);
                        mNoShippingLayout.setVisibility(View.VISIBLE);
                        mLineView1.setVisibility(View.VISIBLE);
                        mLineView2.setVisibility(View.VISIBLE);
                    }
                    if (!isFinishing()) {
                        hideClickLoading();
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                // A network failure shows the reload page after 1.5 s and hides the data. Tapping
                // reload calls initCheckoutSoap again.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mLoadingLayout.setVisibility(View.GONE);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mDataLayout.setVisibility(View.GONE);
                        hideClickLoading();
                    }
                }, 1500);
            }
        });

    }

    /**
     * fullPage chooses the full-page loader (true) or the click-loading dialog (false). change keeps
     * the current mAddress instead of replacing it with the server's default address. onResume
     * uses this after a currency change so the chosen address stays.
     */
    private void initCheckoutSoap(boolean fullPage, boolean change) {
        // The full-page loader replaces the data area. The dialog loader keeps the current data
        // visible while reloading.
        if (fullPage) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
        } else {
            mClickLoadingDialog = new ClickLoadingDialog(Tag, getResources().getString(R.string.loading));
            mClickLoadingDialog.show();
        }
        // No body fields are sent; the request relies only on the header's cid and currency.
        HashMap<String, String> maps = new HashMap<>();
        HeaderEntity header = new HeaderEntity();


        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_CheckOut, header, 1, maps, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----CheckOut result----", result);
                mDataLayout.setVisibility(View.VISIBLE);
                mNetwrokLayout.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(object.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {//成功
                        // Signed-in: the server's default address replaces mAddress unless change
                        // is true, and an empty addressId shows the add-address row. Guest: the
                        // row depends only on whether a stored address exists.
                        if (loginStatus) {
                            JSONObject addressJSON = object.getJSONObject("defaultAddress");
                            if (!change) {
                                mAddress = JsonUtils.fromJsonObject(addressJSON.toString(), AddressEntity.class);
                            }
                            if (mAddress.getAddressId() == null || mAddress.getAddressId().equals("")) {
                                mNoAddressLayout.setVisibility(View.VISIBLE);
                                mAddressLayout.setVisibility(View.GONE);
                            } else {
                                mNoAddressLayout.setVisibility(View.GONE);
                                mAddressLayout.setVisibility(View.VISIBLE);
                            }
                        } else {//未登陆
                            if (mAddress != null) {
                                mNoAddressLayout.setVisibility(View.GONE);
                                mAddressLayout.setVisibility(View.VISIBLE);
                            } else {
                                mNoAddressLayout.setVisibility(View.VISIBLE);
                                mAddressLayout.setVisibility(View.GONE);
                            }
                        }
                        JSONObject priceDetail = object.getJSONObject("priceDetail");
                        mPriceDetail = JsonUtils.fromJsonObject(priceDetail.toString(), CheckOutPriceEntity.class);

                        JSONObject shippingInsurance = object.getJSONObject("shippingInsurance");
                        mShippingDetail = JsonUtils.fromJsonObject(shippingInsurance.toString(), ShippingInsuranceEntity.class);
                        // initviews runs before the shipping request so prices show while methods
                        // load. Its total still uses the current shippingMethodPrice.
                        initviews();

                        // Methods need an address. Without one, the loader is hidden here, and the
                        // current lists, empty on first load, decide which placeholders show.
                        if (mAddress != null) {
                            initShippingSoap(false);
                        } else {
                            mLoadingLayout.setVisibility(View.GONE);
                            if (mPaymentList.size() > 0) {
                                mPaymentRecyclerView.setVisibility(View.VISIBLE);
                                mNoPaymentLayout.setVisibility(View.GONE);
                                mLineView.setVisibility(View.GONE);
                            } else {
                                mPaymentRecyclerView.setVisibility(View.GONE);
                                mNoPaymentLayout.setVisibility(View.VISIBLE);
                                mLineView.setVisibility(View.VISIBLE);
                            }
                            if (mMethodList.size() > 0) {
                                mShippingRecyclerView.setVisibility(View.VISIBLE);
                                mNoShippingLayout.setVisibility(View.GONE);
                                mLineView1.setVisibility(View.GONE);
                                mLineView2.setVisibility(View.GONE);
                            } else {
                                mShippingRecyclerView.setVisibility(View.GONE);
                                mNoShippingLayout.setVisibility(View.VISIBLE);
                                mLineView1.setVisibility(View.VISIBLE);
                                mLineView2.setVisibility(View.VISIBLE);
                            }
                            if (!isFinishing()) {
                                hideClickLoading();
                            }
                        }
                    } else {
                        // A failing code hides the loaders but leaves the data area visible, as
                        // set at the start of this callback.
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        mLoadingLayout.setVisibility(View.GONE);
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mDataLayout.setVisibility(View.GONE);
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mLoadingLayout.setVisibility(View.GONE);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mDataLayout.setVisibility(View.GONE);
                        hideClickLoading();
                    }
                }, 1500);
            }
        });
    }

    /**
     * Asks the server how to pay orderId and routes by type. "card" hands the reply to the card
     * payment flow. "paypal" opens the returned PayPal page and closes this screen. "cash" opens
     * the success screen if cash on delivery is confirmed. hideClickLoading runs on each outcome
     * here, closing the dialog initOrderSoap opened.
     */
    private void initPaymentSoap(final String orderId, final String type) {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("orderId", orderId);
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_CheckOut_Payment, header, 1, maps, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(object.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {//成功
                        GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action,
                                GAUtils.GA_Action_PayAction,
                                GAUtils.GA_Action_PayAction, 0);

                        // The whole response object is parsed. orderId is then set from the
                        // argument so the payment flows and result screens have it.
                        mCheckoutPaymentEntity = JsonUtils.fromJsonObject(object.toString(), CheckoutPaymentEntity.class);
                        mCheckoutPaymentEntity.setOrderId(orderId);
                        if (type.equals("card")) {//信用卡跳转
                            CheckoutPaymentManager.CardPayIntent(Tag, mCheckoutPaymentEntity);
                        } else if (type.equals("paypal")) {
                            // Marks that a PayPal result may come back through onActivityResult
                            // before leaving for the PayPal page.
                            GOPaypal = "yes";
                            JumpUrlManager.JumpToActivity(Tag, mCheckoutPaymentEntity.getPaypalUrl(), getResources().getString(R.string.payment));
                            finish();
                        } else if (type.equals("cash")) {
                            // isCashOnDelivery above 0 confirms the order. Otherwise the user gets
                            // the generic network error toast and stays on this screen.
                            if (mCheckoutPaymentEntity.getIsCashOnDelivery() > 0) {
                                Intent intent = new Intent(Tag, PaymentResultActivity.class);
                                intent.putExtra("orderID", orderId);
                                intent.putExtra("revenue", mCheckoutPaymentEntity.getRevenue());
                                intent.putExtra("result", "success");
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                            }
                        }
                        hideClickLoading();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });

    }

    /**
     * Saves the order from the current address, choices, insurance flag and UTM data, then on
     * success starts payment and reports the order to analytics. Guests also send the typed email.
     * The loading dialog opened here is hidden by initPaymentSoap or by the failure paths.
     */
    private void initOrderSoap() {
        showClickLoading(getResources().getString(R.string.loading));
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String paramsJson = gson.toJson(mAddress);
        HashMap<String, String> maps = new HashMap<>();
        maps.put("billingAddress", paramsJson);
        maps.put("isChoiceShippingInsurance", isChoiceShippingInsurance);
        // Always "1". For guests, onClick has already required the checkbox before this runs.
        maps.put("isAgreePrivacyPolicy", "1");
        maps.put("paymentMethodId", paymentID);
        maps.put("shippingId", shippingId);
        List<UtmEntity> utmList = SharePerfaceUtils.getUtmList(Tag);

        // Each cart line is matched against every stored UTM entry by SKU, and each valid match
        // adds {utm, buildTime}. Cart SKUs A and B with entries A valid, A invalid and C valid
        // give one object. The same SKU twice in the cart adds its entries twice. With no match,
        // "[]" is still sent; the key is left out only when either list is null.
        if (mCartList != null && utmList != null) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < mCartList.size(); i++) {
                for (int j = 0; j < utmList.size(); j++) {
                    if (utmList.get(j).getSku().equals(mCartList.get(i).getSku())) {
                        if (utmList.get(j).getIsValidity()) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("utm", utmList.get(j).getUtm());
                                jsonObject.put("buildTime", utmList.get(j).getStartTime());
                                array.put(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            Log.e("**UTM ORDER****", array.toString() + "");
            maps.put("customerPerformanceList", array.toString());
        }
        if (!loginStatus) {
            maps.put("email", mEmailEdittext.getText().toString());
        }
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_CheckOut_SaveOrder, header, 1, maps, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----order result----", result);
                try {
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(object.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {//成功
                        //是否登陆
                        if (loginStatus) {
                            intiAgreeSoap();
                        } else {
                            SharePerfaceUtils.saveNologinEmail(mEmailEdittext.getText().toString(), Tag);
                            SharePerfaceUtils.saveNologinAgree("agree", Tag);
                        }
                        // orderID is stored before payment starts, so a later Continue reuses it.
                        // Codes "1", "2" and "3" map to paypal, card and cash; any other code
                        // starts no payment request.
                        String orderListID = object.getString("orderId");
                        orderID = orderListID;
                        if (paymentCode.equals("1")) {
                            initPaymentSoap(orderListID, "paypal");
                        } else if (paymentCode.equals("2")) {
                            initPaymentSoap(orderListID, "card");
                        } else if (paymentCode.equals("3")) {
                            initPaymentSoap(orderID, "cash");
                        }
                        // Matched valid UTM entries are tagged with the new order id and written
                        // back, using the same SKU rule as the request above.
                        if (mCartList != null && utmList != null) {

                            for (int i = 0; i < mCartList.size(); i++) {
                                for (int j = 0; j < utmList.size(); j++) {
                                    if (utmList.get(j).getSku().equals(mCartList.get(i).getSku())) {
                                        if (utmList.get(j).getIsValidity()) {
                                            utmList.get(j).setOrderID(orderID);
                                        }
                                    }
                                }
                            }
                            SharePerfaceUtils.saveUtmList(utmList, Tag);
                        }
                        // grandTotal as a number for the analytics events. A null or non-numeric
                        // value reports 0.
                        double price = 0;
                        try {

                            price = Double.parseDouble(mPriceDetail.getGrandTotal());
                        } catch (Exception e) {
                        }
                        ////谷歌统计//////
                        Bundle bundle = new Bundle();
                        bundle.putDouble(FirebaseAnalytics.Param.VALUE, price);
                        bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderID);
                        bundle.putString(FirebaseAnalytics.Param.QUANTITY, mPriceDetail.getItemCount());
                        bundle.putString(FirebaseAnalytics.Param.CURRENCY, SharePerfaceUtils.getCurrencyChoose(Tag));
                        MyStatisticalUtils.CheckOutEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);

                        Map<String, Object> param = new HashMap<>();
                        param.put("orderId", orderID);
                        param.put("sumPrice", price + "");
                        // The attribution payload is the JSON of orderId and sumPrice,
                        // Base64-encoded from its bytes. sumPrice is the double as text, for
                        // example "54.49", or "0.0" when grandTotal did not parse.
                        String paramsJSON = new GsonBuilder().disableHtmlEscaping().create().toJson(param);
                        String base64Str = Base64Utils.encodeToString(paramsJSON.getBytes(), "UTF-8");
                        AttributionManager.getInstance().initAnalyticsEvent(Tag, "orderEvent", base64Str, "0");
                        ////Facebook统计/////
                        Bundle parameters = new Bundle();
                        parameters.putString("fb_order_id", orderID);
                        parameters.putString("fb_currency", SharePerfaceUtils.getCurrencyChoose(Tag));
                        MyStatisticalUtils.CheckOutEvent(price, parameters);
                        ////AF统计//////
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("af_content_id", orderID);
                        eventValue.put("af_quantity", mPriceDetail.getItemCount());
                        MyStatisticalUtils.CheckOutEvent(eventValue);
                        // The bag screen refreshes now if its refresh layout exists, and
                        // CartChange is set to "yes" in either case.
                        if (BagFragment.getInstance().mRefreshLayout != null) {
                            BagFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                        BagFragment.CartChange = "yes";//购物车改变
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    hideClickLoading();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Sends the PayPal confirmation id for orderId and shows the result screen. The id is wrapped
     * as the response of a PayPalIDEntity and sent as JSON under "paypalConfirmation". Any server
     * answer, success or not, ends this screen. A malformed reply or network failure opens
     * showFailDialog so the same ids can be retried.
     */
    private void initPaymentPaypalSoap(final String orderId, String paypalid) {
        PayPalIDEntity.PayID payid = new PayPalIDEntity.PayID();
        payid.setId(paypalid);
        PayPalIDEntity payPalIDEntity = new PayPalIDEntity();
        payPalIDEntity.setResponse(payid);
        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading_paypal));
        myLoadingDialog.show();
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String paramsJson = gson.toJson(payPalIDEntity);
        Log.i("----111-----", paramsJson);


        HashMap<String, String> maps = new HashMap<>();
        maps.put("orderId", orderId);
        maps.put("paypalConfirmation", paramsJson);
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Payment_Paypal, header, 1, maps, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(object.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {//成功
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", orderId);
                        intent.putExtra("revenue", mCheckoutPaymentEntity.getRevenue());
                        intent.putExtra("result", "success");
                        startActivity(intent);
                        finish();
                    } else {
                        final Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", orderId);
                        // Kept in desc so that failure screens opened later, from showFailDialog
                        // or a PayPal error, carry this text.
                        desc=responseHeader.getRspDesc();
                        intent.putExtra("rspDesc", desc);
                        intent.putExtra("result", "failed");
                        startActivity(intent);
                        finish();
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    myLoadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    showFailDialog(orderId, paypalid);
                    myLoadingDialog.dismiss();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                showFailDialog(orderId, paypalid);
                myLoadingDialog.dismiss();
            }
        });

    }


    /**
     * Records the promo email agreement for a signed-in user. On success the stored user is marked
     * as agreed, so the agreement row is hidden on the next checkout. Failures are only logged.
     */
    private void intiAgreeSoap() {
        HashMap<String, String> maps = new HashMap<>();
        maps.put("isagreePromoEmail", "1");
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Agree_Promoemail, header, 1, maps, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(object.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {//成功
                        mUser.setIsAgreePrivacyPolicy("1");
                        SharePerfaceUtils.saveUser(mUser, Tag);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
            }
        });

    }


    /**
     * The reply comes back to onActivityResult as TO_LOGIN with LOGIN_BACK.
     */
    private void toLogin() {
        Intent intent = new Intent(Tag, LoginActivity.class);
        startActivityForResult(intent, IntentCodeManager.TO_LOGIN);
    }

    /**
     * Guest support prompt. A valid email opens the support chat with it and an empty name. The
     * sign-in link starts login, and the close icon dismisses. An invalid email keeps the dialog
     * open and shows a toast.
     */
    private void showSignInDialog() {
        ArrayList<Integer> mChooseiDs = new ArrayList<>();
        mChooseiDs.add(R.id.image_close);
        mChooseiDs.add(R.id.image_nologin_dialog);
        mChooseiDs.add(R.id.text_dialog_signin);
        mNoSignInDialog = new NoSignInDialog(Tag, R.layout.dialog_nologin, mChooseiDs);
        mNoSignInDialog.show();
        ImageView imageView = (ImageView) mNoSignInDialog.findViewById(R.id.image_nologin_dialog);
        EditText mEmail = (EditText) mNoSignInDialog.findViewById(R.id.edit_dialog_nologin);
        TextView mButton = (TextView) mNoSignInDialog.findViewById(R.id.text_dialog_signin);
        mButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  //下划线
        mButton.getPaint().setAntiAlias(true);//抗锯齿
        mNoSignInDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(NoSignInDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.image_nologin_dialog:////邮箱提交登录
                        if (EmailUtils.EmailVerify(mEmail.getText())) {
                            IntentKayaKoUtil.IntentKayako(mEmail.getText().toString(), "", Tag);
                            dialog.cancel();
                        } else
                            Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                        break;
                    case R.id.text_dialog_signin:
                        toLogin();
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Shown after login when the account reports merged data. It shows mergeRemark with a single
     * confirm button, and every button just closes it.
     */
    private void showChangeCheckDialog() {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView lift = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView right = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        if (mUser.getMergeRemark() != null) {
            text.setText("" + mUser.getMergeRemark());
        }

        lift.setText(getResources().getString(R.string.cancle));
        right.setText(getResources().getString(R.string.sure));
        lift.setVisibility(View.GONE);
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Tip for an unavailable payment method, with its text and button labels from the server.
     * Confirming sets goChangeCurrency before following jumpurl, so returning to this screen
     * reloads prices. A null or empty link only closes the dialog, but the flag is still set.
     */
    private void showNopayDialog(final PaymentEntity.TipsInfo info, final String jumpurl) {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView lift = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView right = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);

        text.setText(info.getTipsTxt());
        lift.setText(info.getTipsNoBtn());
        right.setText(info.getTipsOkBtn());
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        goChangeCurrency = true;
                        if (jumpurl != null && !jumpurl.equals("")) {
                            JumpUrlManager.JumpToActivity(Tag, jumpurl, "");
                        }
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Works like showNopayDialog for a selectable method that carries tip text. noCancel hides
     * both the cancel button and the close icon, leaving only confirm. The method is not selected
     * from here.
     */
    private void showChangeDialog(final PaymentEntity.TipsInfo info, final String jumpurl,boolean noCancel) {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView lift = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView right = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        ImageView mClone=(ImageView)mChooseDialog.findViewById(R.id.image_close);
        if (noCancel)
        {
            lift.setVisibility(View.GONE);
            mClone.setVisibility(View.GONE);
        }

        text.setText(info.getTipsTxt());
        lift.setText(info.getTipsNoBtn());
        right.setText(info.getTipsOkBtn());
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        goChangeCurrency = true;
                        if (jumpurl != null && !jumpurl.equals("")) {
                            JumpUrlManager.JumpToActivity(Tag, jumpurl, "");
                        }
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Shows the shipping insurance description from the last checkout reply, with one OK button.
     */
    private void showDesDialog() {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView lift = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView right = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);

        text.setText(mShippingDetail.getDesc());
        lift.setText(getResources().getString(R.string.cancle));
        right.setText(getResources().getString(R.string.ok));
        lift.setVisibility(View.GONE);
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Offered after a PayPal confirmation reply could not be read or the request failed. Try again
     * resends the same ids. Cancel opens the failure screen and closes this one. The close icon
     * opens the failure screen but leaves this activity open.
     */
    private void showFailDialog(final String orderId, final String paypalid) {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView text = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView lift = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView right = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);

        text.setText(getResources().getString(R.string.net_error));
        lift.setText(getResources().getString(R.string.cancle));
        right.setText(getResources().getString(R.string.try_again));

        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", orderId);
                        intent.putExtra("result", "failed");
                        intent.putExtra("rspDesc", desc);
                        startActivity(intent);
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        Intent intent1 = new Intent(Tag, PaymentResultActivity.class);
                        intent1.putExtra("orderID", orderId);
                        intent1.putExtra("result", "failed");
                        intent1.putExtra("rspDesc", desc);
                        startActivity(intent1);
                        finish();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        initPaymentPaypalSoap(orderId, paypalid);
                        break;
                }
            }
        });
    }


    /**
     * Only sets the Continue button colour: pink when checkout could go ahead, gray otherwise;
     * onClick runs its own checks. Login state is read from storage here, not from loginStatus.
     * Guests need a non-empty email (not validated here), a shipping method, a payment method and
     * the checkbox. Signed-in users need only shipping and payment.
     */
    private void canSaveOrder() {
        if (SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
            if (!mEmailEdittext.getText().toString().equals("") && !shippingId.equals("") && !paymentID.equals("") && mAgreeCheckBox.isChecked()) {
                mContinueBtn.setBackground(getResources().getDrawable(R.drawable.shape_mainpink));
            } else {
                mContinueBtn.setBackground(getResources().getDrawable(R.drawable.shape_gray_dark));
            }
        } else {
            if (!shippingId.equals("") && !paymentID.equals("")) {
                mContinueBtn.setBackground(getResources().getDrawable(R.drawable.shape_mainpink));
            } else {
                mContinueBtn.setBackground(getResources().getDrawable(R.drawable.shape_gray_dark));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("code--------", "" + requestCode + "////" + resultCode);
        // Request 1 with result 3003 is an address chosen or edited in the screens opened from
        // onClick. A guest address without an id is still shown and saved locally, since guest
        // addresses are stored on the device. A signed-in address without an id shows the add row.
        if (requestCode == 1 && resultCode == 3003) {
            mAddress = (AddressEntity) data.getSerializableExtra("address");
            if (mAddress.getAddressId() == null || mAddress.getAddressId().equals("")) {
                if (loginStatus) {
                    mNoAddressLayout.setVisibility(View.VISIBLE);
                    mAddressLayout.setVisibility(View.GONE);
                } else {
                    mNoAddressLayout.setVisibility(View.GONE);
                    mAddressLayout.setVisibility(View.VISIBLE);
                    SharePerfaceUtils.saveAddress(mAddress, Tag);
                }
            } else {
                mNoAddressLayout.setVisibility(View.GONE);
                mAddressLayout.setVisibility(View.VISIBLE);
            }
            // Rows are refreshed, then methods reload for the new address with the loading dialog,
            // since they depend on it.
            initviews();
            if (mAddress != null) {
                initShippingSoap(true);
            }
        } else if (requestCode == IntentCodeManager.TO_LOGIN && resultCode == IntentCodeManager.LOGIN_BACK) {
            // After login, the stored user and login state are read again. A successful sign-in
            // triggers a full reload, which replaces mAddress with the account's default address.
            mUser = SharePerfaceUtils.getUser(Tag);
            if (SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
                loginStatus = false;
                mAgreeLayout.setVisibility(View.VISIBLE);//是否登陆
                mAddress = SharePerfaceUtils.getAddress(Tag);
                mAgreeCheckBox.setChecked(false);
                mNoLoginLayout.setVisibility(View.VISIBLE);
                if (SharePerfaceUtils.getNologinEmail(Tag) != null) {
                    mEmailEdittext.setText("" + SharePerfaceUtils.getNologinEmail(Tag));
                }
            } else {
                loginStatus = true;
                mNoLoginLayout.setVisibility(View.GONE);
                initCheckoutSoap(true, false);//登陆
                if (mUser.isMerge()) {//是否有合并
                    showChangeCheckDialog();
                }
                //是否点击同意按钮
                if (mUser != null && mUser.getIsAgreePrivacyPolicy() != null && !mUser.getIsAgreePrivacyPolicy().equals("0")) {
                    mAgreeLayout.setVisibility(View.GONE);
                } else {
                    mAgreeLayout.setVisibility(View.VISIBLE);
                }
            }
        }else if(GOPaypal.equals("yes")){
            GOPaypal = "no";
            PayPalHelper.getInstance().confirmPayResult(Tag, requestCode, resultCode, data, new PayPalHelper.DoResult() {

                @Override
                public void confirmSuccess(String paypalid) {
                    Log.i("-------------", "支付成功" + paypalid);

                    // orderID here is the one saved by initOrderSoap.
                    initPaymentPaypalSoap(orderID, paypalid);
                }

                @Override
                public void confirmNetWorkError() {
                    Log.i("", "支付失败");
                    Intent intent = new Intent(Tag, PaymentResultActivity.class);
                    intent.putExtra("orderID", orderID);
                    intent.putExtra("result", "failed");
                    intent.putExtra("rspDesc", desc);
                    startActivity(intent);
                }

                @Override
                public void confirmFuturePayment() {
                }

                // Cancel is reported to analytics, then the user goes to this order's detail in
                // the order list, because the order was already saved.
                @Override
                public void customerCanceled() {
                    Bundle bundle = new Bundle();
                    MyStatisticalUtils.CheckOutEvent(GAUtils.GA_Action_PayCancel, bundle);
                    GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action,
                            GAUtils.GA_Action_PayCancel,
                            GAUtils.GA_Action_PayCancel, 0);
                    Intent intent = new Intent(Tag, OrderListActivity.class);
                    intent.putExtra("goDetail", "yes");
                    intent.putExtra("orderId", orderID);
                    startActivity(intent);
                    finish();
                    Log.i("", "支付取消");
                }

                @Override
                public void invalidPaymentConfiguration() {
                }
            });


        }



    }

    /**
     * Tallest card header height measured so far, shared by every shipping card's pre-draw
     * listener.
     */
    private int shipImageHight = 0;
    private int shipLayoutHight = 0;
    private boolean isCompletedDraw = false;

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stops the PayPal service and closes the click-loading dialog so it does not outlive its
     * window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PayPalHelper.getInstance().stopPayPalService(Tag);
        if (mClickLoadingDialog!=null)
        {
            mClickLoadingDialog.dismiss();
        }

    }

    /**
     * After a payment tip dialog's confirm, the user and currency may have changed. The user is
     * read again and prices reload with the dialog loader, keeping the chosen address. The flag is
     * cleared right after, since the call only starts the request.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (goChangeCurrency) {
            mUser = SharePerfaceUtils.getUser(Tag);
            initCheckoutSoap(false, true);
            goChangeCurrency = false;
        }
    }

    /**
     * Start and stop of the screen are reported in pairs for analytics.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back://左边back
                finish();
                break;
            // Signed-in users pick from their address list, which gets the current id to mark.
            // Guests edit their single address in place, passing the whole entity with "yes1".
            // Both replies return as request 1.
            case R.id.layout_address://跳转到地址列表（地址编辑）
                if (loginStatus) {
                    Intent intent1 = new Intent(Tag, AddressListActivity.class);
                    intent1.putExtra("choose", "yes");
                    intent1.putExtra("address", mAddress.getAddressId());
                    startActivityForResult(intent1, 1);
                } else {
                    Intent intent2 = new Intent(Tag, NewAddressActivity.class);
                    intent2.putExtra("edit", "yes1");
                    intent2.putExtra("address", mAddress);
                    startActivityForResult(intent2, 1);
                }
                break;
            // Signed-in users open support with their email and full name. Guests must give an
            // email in the sign-in dialog first.
            case R.id.image_support://本页下方与客服沟通
                if (loginStatus) {
                    IntentKayaKoUtil.IntentKayako(mUser.getEmail(), mUser.getFirstName() + " " + mUser.getLastName(), Tag);
                } else {
                    showSignInDialog();
                }
                break;
            case R.id.image_check_ship:
                showDesDialog();
                break;
            // Checks run in order and stop at the first failure: shipping, then payment, then for
            // guests a valid email and the checkbox. The first successful press saves the order.
            // Later presses, once orderID exists, only request payment again with the current
            // paymentCode.
            case R.id.btn_continue:
                if (loginStatus) {
                    if (shippingId.equals("") || paymentID.equals("")) {
                        if (shippingId.equals("")) {
                            Toast.makeText(Tag, getResources().getString(R.string.choose_shipping), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        if (paymentID.equals("")) {
                            Toast.makeText(Tag, getResources().getString(R.string.choose_payment), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                        if (orderID == null || orderID.equals("")) {//首次
                            initOrderSoap();
                        } else {
                            if (paymentCode.equals("1")) {//支付种类paypal
                                initPaymentSoap(orderID, "paypal");
                            } else if (paymentCode.equals("2")) {//支付种类信用卡
                                initPaymentSoap(orderID, "card");
                            } else if (paymentCode.equals("3")) {//支付种类货到付款
                                initPaymentSoap(orderID, "cash");
                            }
                        }
                    }
                } else {
                    //未登录
                    if (shippingId.equals("")) {
                        Toast.makeText(Tag, getResources().getString(R.string.choose_shipping), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (paymentID.equals("")) {
                        Toast.makeText(Tag, getResources().getString(R.string.choose_payment), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!EmailUtils.EmailVerify(mEmailEdittext.getText())) {
                        Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!mAgreeCheckBox.isChecked()) {
                        Toast.makeText(Tag, getResources().getString(R.string.must_agree_privacy), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    //首次
                    if (orderID == null || orderID.equals("")) {
                        initOrderSoap();
                    } else {
                        if (paymentCode.equals("1")) {//支付种类paypal
                            initPaymentSoap(orderID, "paypal");
                        } else if (paymentCode.equals("2")) {//支付种类信用卡
                            initPaymentSoap(orderID, "card");
                        } else if (paymentCode.equals("3")) {//支付种类货到付款
                            initPaymentSoap(orderID, "cash");
                        }
                    }
                }

                break;

            // Both branches open the new address form with "no", and the reply returns as request
            // 1.
            case R.id.layout_no_address://跳转到地址添加
                if (loginStatus) {
                    Intent intent1 = new Intent(Tag, NewAddressActivity.class);
                    intent1.putExtra("edit", "no");
                    startActivityForResult(intent1, 1);
                } else {
                    Intent intent2 = new Intent(Tag, NewAddressActivity.class);
                    intent2.putExtra("edit", "no");
                    startActivityForResult(intent2, 1);
                }
                break;
            case R.id.text_checkout_signin:
                toLogin();
                break;
            // Reload from the network error page repeats the first full-page load.
            case R.id.text_reload:
                initCheckoutSoap(true, false);
                break;
            // The privacy link opens the same description dialog as the shipping question icon.
            case R.id.text_privacy:
                showDesDialog();
                break;
        }
    }
}
