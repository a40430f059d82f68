/*
 * Shows the shopping-cart screen. One cart-list request fills the item rows, a selectable-gift
 * group, the price breakdown, PayPal express visibility, the applied coupon and an optional
 * greeting-card offer, and its success handler then chains a recommendation request whose answer
 * hides the full-page loader. Each action that changes the cart posts its own request and, on
 * success, re-runs the cart-list and coupon-list requests so the screen is rebuilt from the
 * server's answer. The actions are adding a gift, recommendation or card, deleting one item or all
 * of them, moving an item to the wish list, changing a quantity, and applying or removing a
 * coupon. The four list adapters are created once and afterwards handed new lists. Fields such as
 * quoteId, mCouponEntity, mItemList and mPriceDetail are overwritten by each cart answer and read
 * by the later actions, so those actions depend on a cart answer having arrived first.
 */
package com.Brivovo.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.activity.CheckOutActivity;
import com.Brivovo.activity.LoginActivity;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.WishListActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.CartGiftEntity;
import com.Brivovo.moudle.CartItemEntity;
import com.Brivovo.moudle.CartPriceEntity;
import com.Brivovo.moudle.CouponEntity;
import com.Brivovo.moudle.GiftCardEntity;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.ChooseAlertDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_bag)
public class BagFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds one shared instance: getInstance creates it lazily, and onViewCreated overwrites it
     * with whichever instance last built its view.
     */
    private static BagFragment bagFragment;

    /**
     * Returns the stored fragment, creating a new one only while none is stored; after
     * onViewCreated it returns the instance that created its view most recently.
     */
    public static BagFragment getInstance() {

        if (bagFragment == null) {
            synchronized (BaseFragment.class) {
                bagFragment = new BagFragment();
            }
        }

        return bagFragment;
    }

    /**
     * Cart product rows bound by initItemAdapter; focus and nested scrolling are switched off in
     * onViewCreated so the outer ScrollView moves this list together with the rest of the page.
     */
    @ViewInject(R.id.recyclerview_cart_items)
    private RecyclerView mItemsRecyclerView;

    /**
     * Filled from the price detail's ShippingFreeTxt on every successful cart answer.
     */
    @ViewInject(R.id.text_cart_spend)
    private TextView mSpendTitleText;
    /**
     * Shown only when paypalExpressCheckout.isActive is 1 in the cart answer; a tap starts
     * initPaypalFastSoap.
     */
    @ViewInject(R.id.layout_paypal)
    private RelativeLayout mPaypalLayout;

    /**
     * Wraps the whole selectable-gift section; it is hidden when the answer's giftList has no
     * groups.
     */
    @ViewInject(R.id.layout_gift_all)
    private LinearLayout mGiftAllLayout;
    /**
     * Starts GONE and is toggled by taps on mGiftLayout, tracked by the field down.
     */
    @ViewInject(R.id.recyclerview_cart_gift)
    private RecyclerView mGiftRecyclerView;
    @ViewInject(R.id.layout_gift)
    private RelativeLayout mGiftLayout;
    /**
     * Arrow that shows down while the gift list is collapsed and up while it is open.
     */
    @ViewInject(R.id.image_gift_down)
    private ImageView mGiftDownImage;
    /**
     * Header of the gift section, set from selectableGift.desc.
     */
    @ViewInject(R.id.text_cart_gift)
    private TextView mGiftText;

    /**
     * Horizontal strip of recommended products filled by initRecommendSoap.
     */
    @ViewInject(R.id.recyclerview_cart_recommend)
    private RecyclerView mRecommendRecyclerView;
    /**
     * Uses the answer's recommendTitle when it is non-empty, otherwise the recommended string;
     * hidden when the recommendation list is empty.
     */
    @ViewInject(R.id.text_bag_recommend_title)
    private TextView mRecommendTitleText;

    /**
     * Horizontal list of coupons from initCouponSoap; hidden when that request returns none.
     */
    @ViewInject(R.id.recyclerview_cart_coupon)
    private RecyclerView mCouponRecyclerView;
    /**
     * Code-entry row, shown when no coupon is applied and swapped with mCouponLayout when one is.
     */
    @ViewInject(R.id.layout_coupon_edit)
    private RelativeLayout mCouponEditLayout;
    /**
     * Takes focus in touch mode only after it has been touched (see the touch listener); onResume
     * turns that off again.
     */
    @ViewInject(R.id.edit_coupon)
    private EditText mCouponEditText;
    /**
     * A tap copies the typed text into mCouponEntity and applies it through initAddCouponSoap.
     */
    @ViewInject(R.id.image_coupon_sure)
    private ImageView mSureCouponImage;

    /**
     * Card that shows the applied coupon's code, expiry and description instead of the entry row.
     */
    @ViewInject(R.id.layout_coupon)
    private RelativeLayout mCouponLayout;
    @ViewInject(R.id.text_coupon_code)
    private TextView mCouponCodeText;
    @ViewInject(R.id.text_coupon_time)
    private TextView mCouponTimeText;
    @ViewInject(R.id.text_coupon_title)
    private TextView mCouponTitleText;
    /**
     * A tap removes the applied coupon through initDelCouponSoap.
     */
    @ViewInject(R.id.image_coupon_del)
    private ImageView mDelCouponImage;

    /**
     * A tap opens or closes the price breakdown panel, tracked by pricedown.
     */
    @ViewInject(R.id.layout_price_detail)
    private RelativeLayout mBottomPriceDatailLayout;
    /**
     * Arrow that switches between up and down as the breakdown opens and closes.
     */
    @ViewInject(R.id.image_price_down)
    private ImageView mPriceDownImage;
    /**
     * Shows the grand total in the bottom bar.
     */
    @ViewInject(R.id.text_pirce)
    private TextView mPriceText;

    /**
     * Hidden at the start of every cart-list request and shown again only when the answer has at
     * least one item.
     */
    @ViewInject(R.id.layout_bottom)
    private RelativeLayout mBottomLayout;
    /**
     * Breakdown panel slid in by showAnim; hideAnim's listener sets it GONE when the slide ends.
     */
    @ViewInject(R.id.layout_total_down)
    private LinearLayout mTotalLayout;
    /**
     * Discount, subtotal and grand total are filled on each cart answer and again each time the
     * panel is opened.
     */
    @ViewInject(R.id.text_cart_discount)
    private TextView discountText;
    @ViewInject(R.id.text_cart_subtotal)
    private TextView subTotalText;
    @ViewInject(R.id.text_cart_grandtotal)
    private TextView grandTotalText;
    /**
     * Its label carries the price detail's havingCount, for example CHECKOUT(3).
     */
    @ViewInject(R.id.btn_checkout)
    private Button mCheckBtn;

    /**
     * Holds the cart content; hidden while the full-page loader or the network-error page is
     * shown.
     */
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    /**
     * Shown when the cart has items; mNoDataLayout is shown instead when skuList is empty.
     */
    @ViewInject(R.id.layout_havedata)
    private LinearLayout mHaveDataLayout;
    @ViewInject(R.id.layout_nodata)
    private LinearLayout mNoDataLayout;
    /**
     * Switches the main activity to tab 0.
     */
    @ViewInject(R.id.btn_goshop)
    private Button mGoShopBtn;
    /**
     * Asks for confirmation, then empties the cart through initClearCartSoap.
     */
    @ViewInject(R.id.image_del_all)
    private ImageView mDelImage;
    /**
     * Opens the wish list when logged in, otherwise the login screen.
     */
    @ViewInject(R.id.image_wish)
    private ImageView mWishImage;


    /**
     * Network-error page, shown 1.5 seconds after a failed cart-list request.
     */
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    /**
     * Retries the cart-list request with the full-page loader, plus the coupon list.
     */
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    /**
     * Large title that shows the cart string, followed by the item count in parentheses when
     * havingCount is non-empty and not 0.
     */
    @ViewInject(R.id.text_big_title)
    private TextView mBigTitleText;

    /**
     * Greeting-card form, visible while mCardSwitch is on.
     */
    @ViewInject(R.id.layout_gift_card)
    private RelativeLayout mCardGiftLayout;
    /**
     * Card message; the watchers cap it at 350 characters and keep mCardEditNumText1 counting.
     */
    @ViewInject(R.id.edit_card_gift_message)
    private EditText mCardMessageEdit;
    /**
     * Card signature, capped at 50 characters and counted in mCardEditNumText2.
     */
    @ViewInject(R.id.edit_card_gift_signature)
    private EditText mCardSignEdit;
    @ViewInject(R.id.image_gift_card)
    private ImageView mCardMainImage;
    @ViewInject(R.id.text_card_gift_title)
    private TextView mCardTitleText;
    /**
     * Set to "  Add to Cart" when the card has no price label.
     */
    @ViewInject(R.id.text_cardgift_addcart)
    private TextView mCardAddText;
    /**
     * A tap sends the card with its message and signature through initAddCardSoap once both fields
     * are filled.
     */
    @ViewInject(R.id.layout_cardgift_add)
    private LinearLayout mCardAddLayout;
    @ViewInject(R.id.layout_cardgift_click)
    private LinearLayout mCardShowLayout;
    @ViewInject(R.id.text_message_number)
    private TextView mCardEditNumText1;
    @ViewInject(R.id.text_message_number2)
    private TextView mCardEditNumText2;
    /**
     * Shows or hides the greeting-card form; it is switched off again after the card is added.
     */
    @ViewInject(R.id.switch_cardgift)
    private Switch mCardSwitch;

    /**
     * Offer row for the greeting card, shown only when greetingCardDetail has a non-empty sku.
     */
    @ViewInject(R.id.layout_need_giftcard)
    private RelativeLayout mNeedGiftLayout;
    @ViewInject(R.id.view_line_giftcard)
    private View mCardLineView;


    /**
     * Full-page loader, shown only when initCartListSoap is asked to show it.
     */
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    /**
     * Its letters are animated in a wave by JumpingBeans from onViewCreated.
     */
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    /**
     * Divider lines around the recommendations, hidden when the list is empty.
     */
    @ViewInject(R.id.line_recommend)
    private View mline1;
    @ViewInject(R.id.line_recommend2)
    private View mline2;

    /**
     * Small title that stays empty until the page is scrolled up far enough (see the scroll
     * listener).
     */
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    /**
     * Its window position drives the small title in the scroll listener.
     */
    @ViewInject(R.id.layout_top)
    private RelativeLayout mTopLayout;
    /**
     * Page scroller; onResume scrolls it back to the top.
     */
    @ViewInject(R.id.scrollview)
    public ScrollView mScrollView;
    /**
     * Pull-to-refresh wrapper; every cart-list outcome calls finishRefresh on it, the failure path
     * after its delay.
     */
    @ViewInject(R.id.refreshLayout)
    public RefreshLayout mRefreshLayout;


    /**
     * Replaced by each successful cart answer and read again when the breakdown panel opens.
     */
    private CartPriceEntity mPriceDetail = new CartPriceEntity();
    /**
     * This adapter and the three below are created on their first init call and then only given
     * new lists through setNewData.
     */
    private CommonRecyAdapter<ProductEntity> recommendRecyAdapter;
    private List<ProductEntity> mRecommendList = new ArrayList<>();
    /**
     * Replaced by each cart answer. Row bindings read it by position, the recommendation rows
     * compare skus against it, and checkout passes it on.
     */
    private List<CartItemEntity> mItemList = new ArrayList<>();
    private CommonRecyAdapter<CartItemEntity> cartItemRecyAdapter;
    private CommonRecyAdapter<CartGiftEntity> cartGiftRecyAdapter;
    /**
     * First gift group of the last cart answer; cleared when the answer has none.
     */
    private List<CartGiftEntity> mGiftList = new ArrayList<>();
    /**
     * Replaced by each successful coupon-list answer, empty or not.
     */
    private List<CouponEntity> mCouponList = new ArrayList<>();
    private CommonRecyAdapter<CouponEntity> cartCouponRecyAdapter;
    /**
     * Null until a cart answer parses greetingCardDetail; it keeps its last value when that key is
     * missing.
     */
    private GiftCardEntity mGiftCard;

    /**
     * A new dialog is built on each quantity tap by initBottomDialog.
     */
    private BottomDialog dialogBottom;
    private WheelPicker wheelPicker;
    /**
     * View ids whose taps BottomDialog reports to the listener set in initBottomDialog.
     */
    private List<Integer> bottomIds = new ArrayList<>();
    private List<Integer> priceIds = new ArrayList<>();
    /**
     * Quantity choices for the wheel, rebuilt on each quantity tap.
     */
    private List<String> numlist = new ArrayList<>();
    /**
     * Quantity chosen on the wheel, reset to 1 when the dialog opens and sent by the change
     * button.
     */
    private String productNum = "1";
    /**
     * Slide animations for the price breakdown panel, built in onViewCreated.
     */
    TranslateAnimation showAnim, hideAnim;

    private List<String> skus = new ArrayList<>();
    /**
     * Cart id from paypalExpressCheckout.quoteId; sent with quantity updates, coupon add and
     * delete, wish-list moves and PayPal express. Empty until the first cart answer.
     */
    private String quoteId = "";
    /**
     * Coupon applied or being applied. The coupon rows highlight the entry whose code equals its
     * code, and it is reset to a new entity after a coupon is removed.
     */
    private CouponEntity mCouponEntity = new CouponEntity();

    /**
     * When it reads "yes", onResume starts a pull-to-refresh and sets it back to "no".
     */
    public static String CartChange = "no";

    /**
     * Inflates the ContentView layout and injects the view fields, returning the root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * Wires the listeners and animations and reports the screen, then starts the first cart and
     * coupon loads.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read here and read again at the start of each cart-list request, so request headers
        // follow the stored user.
        userEntity = SharePerfaceUtils.getUser(getContext());

        mGiftLayout.setOnClickListener(this);
        mCheckBtn.setOnClickListener(this);
        mDelCouponImage.setOnClickListener(this);
        mWishImage.setOnClickListener(this);
        mSureCouponImage.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mGoShopBtn.setOnClickListener(this);
        mDelImage.setOnClickListener(this);
        mBottomPriceDatailLayout.setOnClickListener(this);
        mPaypalLayout.setOnClickListener(this);
        mCardAddLayout.setOnClickListener(this);
        // The two vertical lists don't take focus or scroll on their own, which leaves scrolling
        // to the enclosing ScrollView.
        mItemsRecyclerView.setFocusableInTouchMode(false);
        mItemsRecyclerView.setFocusable(false);
        mGiftRecyclerView.setFocusableInTouchMode(false);
        mGiftRecyclerView.setFocusable(false);
        mItemsRecyclerView.setNestedScrollingEnabled(false);
        mGiftRecyclerView.setNestedScrollingEnabled(false);

        // Makes getInstance return this instance from now on.
        bagFragment = this;
        // Animates every character of the loading text in a wave that repeats each 1000 ms.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();

        // Gets the application's tracker and reports this screen to Firebase and to GAUtils under
        // the cart name.
        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        MyApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(), GAUtils.GA_Activity_Cart, GAUtils.GA_Activity_Cart);
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_Cart);

        // Puts divider lines between rows; the gift list starts hidden, matching down = 2.
        mItemsRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mGiftRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mGiftRecyclerView.setVisibility(View.GONE);

        // Only image_close, layout_top and text_change are handled in initBottomDialog; wheel_sort
        // falls to the default case.
        bottomIds.add(R.id.image_close);
        bottomIds.add(R.id.wheel_sort);
        bottomIds.add(R.id.layout_top);
        bottomIds.add(R.id.text_change);


        // Slides up from one own height below its place to its place in 300 ms; hideAnim below is
        // the reverse slide.
        showAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
        showAnim.setDuration(300);
        hideAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
        hideAnim.setDuration(300);

        // The panel stays visible while it slides down and is set GONE only when the animation
        // ends.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mTotalLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        // Lets the coupon field take focus once it is touched; returning false keeps the normal
        // touch handling, so the cursor and keyboard still work.
        mCouponEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mCouponEditText.setFocusableInTouchMode(true);
                return false;
            }
        });


        mRefreshLayout.setEnableRefresh(true);//是否启用下拉刷新功能
        mRefreshLayout.setEnableLoadMore(false);//是否启用上拉加载功能
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() { //下拉刷新
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull reloads without the full-page loader; the cart callbacks end the refresh
                // spinner.
                initCartListSoap(false);
                initCouponSoap();


            }
        });

        // setOnScrollChangeListener exists on View from API 23, so on older systems the small
        // title is never switched and the panel is not closed by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Any scroll closes an open price breakdown.
                    if (pricedown == 2) {
                        pricedown = 1;
                        mTotalLayout.startAnimation(hideAnim);
                    }
                    //获取某个控件的位置
                    int[] position = new int[2];
                    mTopLayout.getLocationInWindow(position);
                    // In window pixels. With the top row at y = 250 the small title is blank;
                    // after scrolling it to y = 40 it shows the cart string.
                    if (position[1] > 100) {
                        mTitleText.setText("");
                    } else {
                        mTitleText.setText(getString(R.string.cart));
                    }
                }
            });
        }

        //礼品卡开关
        mCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on shows the form, sets the add label when the card has no price label
                // and loads its image; switching off hides the form but keeps the typed text.
                if (isChecked) {
                    mCardGiftLayout.setVisibility(View.VISIBLE);
                    if (mGiftCard.getPriceLabel() == null) {
                        mCardAddText.setText("  Add to Cart");
                    }
                    if (mGiftCard.getImage() != null) {
                        Glide.with(Tag).load(mGiftCard.getImage())
                                .error(R.mipmap.soufeelloading)
                                .placeholder(R.mipmap.soufeelloading)
                                .into(mCardMainImage);
                    }
                } else {
                    mCardGiftLayout.setVisibility(View.GONE);
                }
            }
        });

        //礼品卡留言输入
        mCardMessageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 12 characters show 12/350; when afterTextChanged trims a long
                // paste, the delete runs this again, so the counter ends at 350/350.
                mCardEditNumText1.setText(s.length() + "/350");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The excess is cut from the text just typed or pasted, which ends at the cursor,
                // wherever that sits. For example, 356 characters with the cursor at 356 lose the
                // 6 before it. The delete re-enters this watcher with length 350, which stops the
                // recursion.
                if (s.length() > 350) {
                    //输入的字数超出上限，进行字段的截取
                    s.delete(mCardMessageEdit.getSelectionEnd() - (s.length() - 350), mCardMessageEdit.getSelectionEnd());
                }

            }
        });
        //礼品卡签字输入
        mCardSignEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the field's text after the change, for example 7/50.
                mCardEditNumText2.setText(mCardSignEdit.getText().length() + "/50");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same trim for the signature with a 50-character cap: 53 characters lose the
                // 3 before the cursor.
                if (s.length() > 50) {
                    //输入的字数超出上限，进行字段的截取
                    s.delete(mCardSignEdit.getSelectionEnd() - (s.length() - 50), mCardSignEdit.getSelectionEnd());
                }

            }
        });

        // The first load shows the full-page loader; the coupon list is requested at the same
        // time.
        initCartListSoap(true);
        initCouponSoap();
    }

    /**
     * Recreates the layout manager on each call. The adapter is built once over mItemList; later
     * calls pass the newest list to it, and it is then reattached to the list view.
     */
    private void initItemAdapter() {
        LinearLayoutManager cartitemLayoutManager = new LinearLayoutManager(Tag);
        mItemsRecyclerView.setLayoutManager(cartitemLayoutManager);
        if (cartItemRecyAdapter == null) {
            cartItemRecyAdapter = new CommonRecyAdapter<CartItemEntity>(Tag, mItemList, R.layout.item_cartitem) {
                @Override
                public void convert(ViewRecyHolder holder, CartItemEntity cartItemEntity, int position) {

                    TextView productPrice = (TextView) holder.getView(R.id.text_cart_price);
                    TextView productInfo = (TextView) holder.getView(R.id.text_cart_info);
                    TextView productTotal = (TextView) holder.getView(R.id.text_cart_total);
                    TextView productNumText = (TextView) holder.getView(R.id.text_cart_num);
                    TextView productNumNoClick = (TextView) holder.getView(R.id.text_cart_num_noclick);
                    ImageView productImage = (ImageView) holder.getView(R.id.image_cartitem);
                    ImageView productAdd = (ImageView) holder.getView(R.id.image_cart_add);
                    ImageView giftImage = (ImageView) holder.getView(R.id.image_cart_gift);
                    ImageView productDel = (ImageView) holder.getView(R.id.image_cart_del);

                    // The loading image stands in while the product image loads and also when it
                    // fails.
                    Glide.with(Tag).load(cartItemEntity.getImage())
                            .error(R.mipmap.soufeelloading)
                            .placeholder(R.mipmap.soufeelloading)
                            .into(productImage);

                    // An isFreeGift of "1" marks a free gift. Its row shows the free-gift text
                    // instead of a price, hides delete, total and the wish-list button, shows a
                    // fixed quantity label and a gift badge. Other rows show the discount price
                    // and the clickable controls.
                    if (mItemList.get(position).getIsFreeGift().equals("1")) {
                        productDel.setVisibility(View.GONE);
                        productTotal.setVisibility(View.GONE);
                        productPrice.setText(R.string.free_gift);
                        productNumNoClick.setVisibility(View.VISIBLE);
                        productNumText.setVisibility(View.GONE);
                        productAdd.setVisibility(View.GONE);
                        giftImage.setVisibility(View.VISIBLE);
                    } else {
                        productPrice.setText(cartItemEntity.getDiscountPrice());
                        productDel.setVisibility(View.VISIBLE);
                        productTotal.setVisibility(View.VISIBLE);
                        productNumNoClick.setVisibility(View.GONE);
                        productNumText.setVisibility(View.VISIBLE);
                        productAdd.setVisibility(View.VISIBLE);
                        giftImage.setVisibility(View.GONE);
                    }
                    productInfo.setText(cartItemEntity.getTitle());
                    productTotal.setText(cartItemEntity.getRowTotal());
                    // Both quantity labels get the same text; only one of them is visible,
                    // depending on the free-gift flag.
                    productNumText.setText("QTY：" + cartItemEntity.getQuantity());
                    productNumNoClick.setText("QTY：" + cartItemEntity.getQuantity());


                    // Builds the wheel choices as "1" followed by a window around the current
                    // quantity. For a quantity of 3, i runs 1..11 and adds "2".."12", giving
                    // 1..12. For 15, i runs 5..24 and adds "6".."25", giving 1, 6..25.
                    productNumText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            numlist.clear();
                            numlist.add("1");
                            // The value read here is replaced by "1" once initBottomDialog opens
                            // the wheel.
                            productNum = mItemList.get(position).getQuantity();
                            int numNow = Integer.parseInt(productNum);
                            if (numNow > 10) {
                                for (int i = (numNow - 10); i < (numNow + 10); i++) {
                                    numlist.add("" + (i + 1));
                                }
                            } else {
                                for (int i = 1; i < (numNow + 10); i++) {
                                    numlist.add("" + (i + 1));
                                }
                            }
                            // Passes the row's item id and the quoteId from the last cart answer.
                            initBottomDialog(mItemList.get(position).getItemId(), quoteId);

                        }
                    });

                    // Treated as logged in when the stored login state is non-null and not
                    // "nologin"; otherwise the login screen opens for a result.
                    productAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
                             showAddwishDialog(mItemList.get(position).getItemId(), mItemList.get(position).getTitle(), mItemList.get(position).getProductId());
                            } else {
                                Intent loginIntent = new Intent(Tag, LoginActivity.class);
                                startActivityForResult(loginIntent, IntentCodeManager.TO_LOGIN);
                            }
                        }
                    });

                    // Deletion goes through a confirmation dialog first.
                    productDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDelDialog(mItemList.get(position).getItemId(), mItemList.get(position).getTitle(), mItemList.get(position).getProductId());
                        }
                    });

                    // Set again on every bind; a tap on a row that is not a free gift opens its
                    // jump url through JumpUrlManager.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object data, int position) {
                            Log.i("--------", "" + position);
                            if(!mItemList.get(position).getIsFreeGift().equals("1")){
                                JumpUrlManager.JumpToActivity(Tag, mItemList.get(position).getJumpUrl(),mItemList.get(position).getTitle());
                            }
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
                            return false;
                        }
                    });

                }
            };
        } else {
            // The adapter keeps its convert code, and its rows now come from the latest mItemList.
            cartItemRecyAdapter.setNewData(mItemList);
        }
        mItemsRecyclerView.setAdapter(cartItemRecyAdapter);
    }

    /**
     * Built like initItemAdapter: one adapter over mGiftList, refreshed with setNewData on later
     * calls.
     */
    private void initGiftAdapter() {
        LinearLayoutManager cartitemLayoutManager = new LinearLayoutManager(Tag);
        mGiftRecyclerView.setLayoutManager(cartitemLayoutManager);
        if (cartGiftRecyAdapter == null) {
            cartGiftRecyAdapter = new CommonRecyAdapter<CartGiftEntity>(Tag, mGiftList, R.layout.item_giftitem) {
                @Override
                public void convert(ViewRecyHolder holder, CartGiftEntity cartGiftEntity, int position) {

                    TextView productPrice = (TextView) holder.getView(R.id.text_cart_price);
                    TextView productInfo = (TextView) holder.getView(R.id.text_cart_info);
                    TextView productTotal = (TextView) holder.getView(R.id.text_cart_total);
                    TextView productOldTotal = (TextView) holder.getView(R.id.text_cart_oldtotal);
                    ImageView productImage = (ImageView) holder.getView(R.id.image_cartitem);
                    ImageView productCheck = (ImageView) holder.getView(R.id.image_check_gift);

                    Glide.with(Tag).load(cartGiftEntity.getImage())
                            .error(R.mipmap.soufeelloading)
                            .placeholder(R.mipmap.soufeelloading)
                            .into(productImage);
                    productPrice.setText(cartGiftEntity.getGiftDesc());
                    productInfo.setText(cartGiftEntity.getTitle());
                    productTotal.setText(cartGiftEntity.getPrice());
                    productOldTotal.setText(cartGiftEntity.getOriginPrice());
                    // An isSelected of "1" shows the pressed mark, otherwise the normal one.
                    if(mGiftList.get(position).getIsSelected().equals("1")){
                        productCheck.setImageResource(R.mipmap.address_press);
                    }else{
                        productCheck.setImageResource(R.mipmap.address_normal);
                    }
                    // A selectable gift shows its check mark in black text; a gift that can't be
                    // chosen hides the mark and colours its description pink and its price grey.
                    if(mGiftList.get(position).getIsCanSelected().equals("1")){
                        productCheck.setVisibility(View.VISIBLE);
                        productPrice.setTextColor(getResources().getColor(R.color.text_black));
                        productTotal.setTextColor(getResources().getColor(R.color.text_black));
                    }else{
                        productCheck.setVisibility(View.GONE);
                        productPrice.setTextColor(getResources().getColor(R.color.color_main_pink));
                        productTotal.setTextColor(getResources().getColor(R.color.text_gary));
                    }
                    // A tap on an unselected gift adds it to the cart with quantity 1 through
                    // initAddSoap; a tap on the selected one only writes a log line.
                    productCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if( mGiftList.get(position).getIsSelected().equals("1"))        {
                                Log.i("----","----");
                            }else{
                                initAddSoap(mGiftList.get(position).getProductId(),1,mGiftList.get(position).getTitle(),mGiftList.get(position).getPrice(),mGiftList.get(position).getSku());
                            }
                        }
                    });


                    // Row taps on gifts only log their position.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object data, int position) {
                            Log.i("--------", "" + position);

                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
                            return false;
                        }
                    });

                }
            };
        } else {
            cartGiftRecyAdapter.setNewData(mGiftList);
        }
        mGiftRecyclerView.setAdapter(cartGiftRecyAdapter);
    }

    /**
     * Horizontal strip of recommended products, built once and given new lists afterwards.
     */
    private void initRecommendAdapter() {
        LinearLayoutManager recommendLayoutManager = new LinearLayoutManager(Tag);
        recommendLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecommendRecyclerView.setLayoutManager(recommendLayoutManager);
        if (recommendRecyAdapter == null) {
            recommendRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag, mRecommendList, R.layout.item_daily) {
                @Override
                public void convert(ViewRecyHolder holder, ProductEntity allEntity, int position) {

                    LinearLayout dailySaleLayout = (LinearLayout) holder.getView(R.id.layout_item_sale);
                    TextView dailySaleText = (TextView) holder.getView(R.id.text_item_sale);
                    TextView dailyGoldenText = (TextView) holder.getView(R.id.text_daily_sale);
                    ImageView productAdd = (ImageView) holder.getView(R.id.image_cart_add);
                    ImageView productDel = (ImageView) holder.getView(R.id.image_cart_del);

                    // Shows the origin price in text_daily_price and the current price in grey in
                    // text_daily_sale, with the sale badge hidden.
                    holder.setText(R.id.text_daily_price, allEntity.getOriginPrice());
                    ImageView imageView = (ImageView) holder.getView(R.id.image_daily);
                    // Defaults to the add button, then switches to delete when any cart item has
                    // the same sku. With an empty cart the loop doesn't run and the add button
                    // stays.
                    productDel.setVisibility(View.GONE);
                    productAdd.setVisibility(View.VISIBLE);
                    for (int i = 0; i < mItemList.size(); i++) {
                        if (allEntity.getSku().equals(mItemList.get(i).getSku())) {
                            productDel.setVisibility(View.VISIBLE);
                            productAdd.setVisibility(View.GONE);

                            break;
                        } else {
                            productDel.setVisibility(View.GONE);
                            productAdd.setVisibility(View.VISIBLE);
                        }
                    }
                    Glide.with(Tag).load(allEntity.getImage())
                            .error(R.mipmap.soufeelloading)
                            .placeholder(R.mipmap.soufeelloading)
                            .into(imageView);
                    dailyGoldenText.setText(allEntity.getPrice());

                    dailySaleLayout.setVisibility(View.GONE);
                    dailyGoldenText.setTextColor(getResources().getColor(R.color.text_gary));
                    dailySaleText.setText("");

                    // Looks up the cart item id by sku at tap time; when no cart item matches,
                    // itemID stays empty.
                    productDel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String itemID = "";
                            for (int i = 0; i < mItemList.size(); i++) {
                                if (allEntity.getSku().equals(mItemList.get(i).getSku())) {
                                    productDel.setVisibility(View.VISIBLE);
                                    productAdd.setVisibility(View.GONE);
                                    itemID = mItemList.get(i).getItemId();
                                    break;
                                } else {
                                    productDel.setVisibility(View.GONE);
                                    productAdd.setVisibility(View.VISIBLE);
                                }
                            }

                            // Title and product id come from the recommendation, not from the
                            // matched cart item.
                            showDelDialog(itemID, mRecommendList.get(position).getTitle(), mRecommendList.get(position).getProductId());
                        }
                    });

                    // Reports the add to GAUtils, then adds one unit of this product.
                    productAdd.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action, GAUtils.GA_Action_AddCart, GAUtils.GA_Action_AddCart, 0);
                            initAddSoap(mRecommendList.get(position).getProductId(), 1, mRecommendList.get(position).getTitle(), mRecommendList.get(position).getPrice(), mRecommendList.get(position).getSku());
                        }
                    });


                    // Opens the recommendation's jump url with its title.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object data, int position) {
                            Log.i("--------", "" + position);
                            JumpUrlManager.JumpToActivity(Tag, mRecommendList.get(position).getJumpUrl(), mRecommendList.get(position).getTitle());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
                            return false;
                        }
                    });

                }
            };
        } else {
            recommendRecyAdapter.setNewData(mRecommendList);
        }
        mRecommendRecyclerView.setAdapter(recommendRecyAdapter);
    }

    /**
     * Horizontal coupon strip, built once and refreshed with setNewData.
     */
    private void initCouponAdapter() {
        LinearLayoutManager couponLayoutManager = new LinearLayoutManager(Tag);
        couponLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mCouponRecyclerView.setLayoutManager(couponLayoutManager);
        if (cartCouponRecyAdapter == null) {
            cartCouponRecyAdapter = new CommonRecyAdapter<CouponEntity>(Tag, mCouponList, R.layout.item_cart_coupon) {
                @Override
                public void convert(ViewRecyHolder holder, CouponEntity allEntity, int position) {
                    LinearLayout layoutBackground = (LinearLayout) holder.getView(R.id.layout_background);
                    TextView couponCodeText = (TextView) holder.getView(R.id.text_coupon_code);
                    TextView couponTitleText = (TextView) holder.getView(R.id.text_coupon_title);
                    TextView couponTimeText = (TextView) holder.getView(R.id.text_coupon_time);

                    couponCodeText.setText(allEntity.getCouponCode());
                    couponTitleText.setText(allEntity.getCouponDescribe());
                    // The expiry is shown after the fixed "Vaild Through : " label.
                    couponTimeText.setText("Vaild Through : " + allEntity.getExpiryDate());
                    // The row whose code equals the current mCouponEntity code gets the blue look
                    // and black text; the others are grey.
                    if (mCouponEntity.getCouponCode().equals(mCouponList.get(position).getCouponCode())) {
                        layoutBackground.setBackgroundResource(R.drawable.shape_blue);
                        couponCodeText.setBackgroundResource(R.drawable.shape_blue_back);
                        couponTitleText.setTextColor(getResources().getColor(R.color.text_black));
                    } else {
                        layoutBackground.setBackgroundResource(R.drawable.shape_gray);
                        couponCodeText.setBackgroundResource(R.drawable.shape_gray_dark_5dp);
                        couponTitleText.setTextColor(getResources().getColor(R.color.text_gary));
                    }


                    // A tap makes that coupon the current one and applies it at once.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object data, int position) {
                            mCouponEntity = mCouponList.get(position);
                            initAddCouponSoap();
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object data, int position) {
                            return false;
                        }
                    });

                }
            };
        } else {
            cartCouponRecyAdapter.setNewData(mCouponList);
        }
        mCouponRecyclerView.setAdapter(cartCouponRecyAdapter);
    }


    /**
     * Loads the cart and redraws most of the screen. With isShowLoding true it shows the full-page
     * loader and hides the content (first load, reload). With false it hides that loader and keeps
     * the content (refresh, after an action).
     */
    private void initCartListSoap(boolean isShowLoding) {
        mBottomLayout.setVisibility(View.GONE);
        userEntity = SharePerfaceUtils.getUser(getContext());
        if (isShowLoding) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(R.mipmap.refresh_new)
                    .into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        HashMap<String, String> mapTest = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        // When reading the user throws, for example because userEntity is null, the request goes
        // out with an empty cid and the currency chosen in preferences. The other requests below
        // build their header the same way.
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Cart_List, headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Content and the network page are switched before parsing, so a malformed answer
                // still leaves the content layout visible.
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                Log.i("-----cart result----", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    // rspCode 0 means success. Any other code only hides the loaders and keeps the
                    // current content.
                    if (responseHeader.getRspCode().equals("0")) {


                        // quoteId is stored here for later requests before anything else is read,
                        // and PayPal express is shown only when isActive is 1.
                        JSONObject payObject = resultObject.getJSONObject("paypalExpressCheckout");
                        quoteId = payObject.getString("quoteId");
                        if (payObject.getInt("isActive") == 1) {
                            mPaypalLayout.setVisibility(View.VISIBLE);
                        } else {
                            mPaypalLayout.setVisibility(View.GONE);
                        }

                        //Item
                        JSONArray itemArray = resultObject.getJSONArray("skuList");
                        // Assigns a new list object, which initItemAdapter then hands to the
                        // existing adapter, so the rows on screen stay whole until the new list
                        // is read.
                        mItemList = JsonUtils.fromJsonList(itemArray.toString(), CartItemEntity.class);
                        initItemAdapter();
                        // An empty skuList shows the empty-cart layout and hides the bottom bar.
                        if (mItemList.size() > 0) {
                            mHaveDataLayout.setVisibility(View.VISIBLE);
                            mNoDataLayout.setVisibility(View.GONE);
                            mBottomLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            mHaveDataLayout.setVisibility(View.GONE);
                            mBottomLayout.setVisibility(View.GONE);
                        }

                        //Gift
                        JSONObject giftObject = resultObject.getJSONObject("selectableGift");
                        JSONArray giftArray = giftObject.getJSONArray("giftList");
                        // giftList is an array of arrays, and only the first inner array is shown,
                        // with desc as its header. With no groups the section is hidden and
                        // mGiftList is emptied.
                        if (giftArray.length() > 0) {
                            JSONArray itemGiftArray = giftArray.getJSONArray(0);
                            mGiftText.setText(giftObject.getString("desc"));
                            mGiftList = JsonUtils.fromJsonList(itemGiftArray.toString(), CartGiftEntity.class);
                            mGiftAllLayout.setVisibility(View.VISIBLE);
                        } else {
                            mGiftList.clear();
                            mGiftAllLayout.setVisibility(View.GONE);
                        }

                        // Runs whether or not a gift group arrived, so the adapter gets the
                        // emptied list too.
                        initGiftAdapter();

                        //Price
                        JSONObject priceDetailObject = resultObject.getJSONObject("priceDetail");
                        // The price entity is replaced, and its values are written into the
                        // breakdown, the bottom total and the checkout label, for example
                        // havingCount 3 gives CHECKOUT(3).
                        mPriceDetail = JsonUtils.fromJsonObject(priceDetailObject.toString(), CartPriceEntity.class);
                        discountText.setText("" + mPriceDetail.getDiscountPrice());
                        subTotalText.setText("" + mPriceDetail.getSubtotalPrice());
                        grandTotalText.setText("" + mPriceDetail.getGrandTotalPrice());
                        mPriceText.setText("" + mPriceDetail.getGrandTotalPrice());
                        mCheckBtn.setText("CHECKOUT(" + mPriceDetail.getHavingCount() + ")");

                        try {
                            // null, "0" and "" all give the plain title; a count such as 3 gives
                            // the title followed by (3).
                            if (mPriceDetail.getHavingCount() == null || mPriceDetail.getHavingCount().equals("0") || mPriceDetail.getHavingCount().equals("")) {
                                mBigTitleText.setText(getString(R.string.cart));
                            }else{
                                mBigTitleText.setText(getString(R.string.cart) + "(" + mPriceDetail.getHavingCount() + ")");
                            }


                        } catch (Exception e) {

                        }
                        mSpendTitleText.setText(mPriceDetail.getShippingFreeTxt());

                        // The recommendation request is started only after a successful cart
                        // answer, and its callbacks hide the loaders. MainActivity's
                        // intiGetNumSoap is called here as well.
                        initRecommendSoap();
                        MainActivity.getInstance().intiGetNumSoap();

                        // couponDetail read as a string: empty or "[]" means no coupon, and
                        // mCouponEntity then keeps its previous value. Otherwise the object
                        // becomes mCouponEntity, the coupon card is filled and the coupon list is
                        // requested again so the highlight follows it.
                        if (resultObject.getString("couponDetail").equals("") || resultObject.getString("couponDetail") == null || resultObject.getString("couponDetail").equals("[]")) {
                            mCouponEditLayout.setVisibility(View.VISIBLE);
                            mCouponLayout.setVisibility(View.GONE);
                        } else {
                            JSONObject couponObject = resultObject.getJSONObject("couponDetail");
                            mCouponEntity = JsonUtils.fromJsonObject(couponObject.toString(), CouponEntity.class);

                            mCouponEditLayout.setVisibility(View.GONE);
                            mCouponLayout.setVisibility(View.VISIBLE);
                            mCouponCodeText.setText(mCouponEntity.getCouponCode());
                            mCouponTimeText.setText(mCouponEntity.getExpiryDate());
                            mCouponTitleText.setText(mCouponEntity.getCouponDescribe());
                            initCouponSoap();
                        }

                        //necessary card
                        try {
                            JSONObject giftCardObject = resultObject.getJSONObject("greetingCardDetail");
                            mGiftCard = JsonUtils.fromJsonObject(giftCardObject.toString(), GiftCardEntity.class);

                            if (mGiftCard != null && mGiftCard.getSku() != null && !mGiftCard.getSku().equals("")) {
                                mNeedGiftLayout.setVisibility(View.VISIBLE);
                                mCardLineView.setVisibility(View.VISIBLE);

                            } else {
                                mNeedGiftLayout.setVisibility(View.GONE);
                                mCardLineView.setVisibility(View.GONE);

                            }
                        } catch (JSONException e) {
                            mNeedGiftLayout.setVisibility(View.GONE);
                            mCardLineView.setVisibility(View.GONE);
                        }




                    } else {
                        // A non-zero code ends both loaders here because initRecommendSoap is not
                        // reached.
                        mLoadingLayout.setVisibility(View.GONE);
                        hideClickLoading();
                    }
                    mRefreshLayout.finishRefresh();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    hideClickLoading();
                    mRefreshLayout.finishRefresh();
                    // On a malformed answer the bottom bar is hidden and the rest of the screen
                    // keeps whatever it showed.
                    mBottomLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);

                // Waits 1500 ms before showing the network-error page and dropping both loaders
                // and the refresh spinner.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        hideClickLoading();
                        mDataLayout.setVisibility(View.GONE);
                        mBottomLayout.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                    }
                }, 1500);


            }
        });
    }

    /**
     * Loads the recommendations after a successful cart answer; each outcome, including a non-zero
     * code, ends the full-page and click loaders.
     */
    private void initRecommendSoap() {
        HashMap<String, String> mapTest = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Cart_Recommend, headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("recommed cart----", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {

                        // An empty or missing-text title falls back to the recommended string.
                        if (resultObject.getString("recommendTitle") != null && !resultObject.getString("recommendTitle").equals("")) {
                            mRecommendTitleText.setText(resultObject.getString("recommendTitle"));
                        } else {
                            mRecommendTitleText.setText(R.string.recommended);
                        }


                        JSONArray recommendArray = resultObject.getJSONArray("recommendList");
                        // With no recommendations, the list is emptied and the title and both divider
                        // lines are hidden.
                        if (recommendArray.length() > 0) {
                            mRecommendList = JsonUtils.fromJsonList(recommendArray.toString(), ProductEntity.class);

                            initRecommendAdapter();
                        } else {
                            mRecommendList.clear();
                            initRecommendAdapter();
                            mline1.setVisibility(View.GONE);
                            mline2.setVisibility(View.GONE);
                            mRecommendTitleText.setVisibility(View.GONE);

                        }

                    }
                    // The full-page loader is hidden only once the recommendations answer, so a
                    // first load stays behind it until then, whatever the answer.
                    mLoadingLayout.setVisibility(View.GONE);
                    hideClickLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    hideClickLoading();
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                mLoadingLayout.setVisibility(View.GONE);
                hideClickLoading();
            }
        });
    }

    /**
     * Adds one unit of a product. The body has productId and a param JSON that always carries qty
     * "1"; num is used only for the analytics events. On success it logs the add to several
     * analytics services and reloads the cart.
     */
    private void initAddSoap(String productId, int num, String productName, String price, String productSku) {
        showClickLoading(getString(R.string.loading));

        HashMap<String, String> paramsTest = new HashMap<String, String>();
        Map<String, String> mapTest = new HashMap<String, String>();
        mapTest.put("qty", "1");
        // For example the param value becomes {"qty":"1"}.
        Gson gsonTest = new GsonBuilder().disableHtmlEscaping().create();//防止特殊字符自动转义
        final String jsonStringTest = gsonTest.toJson(mapTest);
        paramsTest.put("productId", productId);
        paramsTest.put("param", jsonStringTest);

        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Add_Cart, headerEntity, 1, paramsTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("ADD cart-------", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {


                        // The price string becomes the event value: "19.99" gives 19.99, while
                        // null or text such as "$19.99" throws and leaves 0.0.
                        Double doubletPrice = 0.0;
                        try {
                            doubletPrice = Double.parseDouble(price);
                        } catch (Exception e) {
                            doubletPrice = 0.0;
                        }
                        // One item bundle with name, id and quantity is wrapped in the items array
                        // together with the value and the chosen currency.
                        Bundle bundle0 = new Bundle();
                        bundle0.putString("item_name", productName);//商品名称
                        bundle0.putString("item_id", productId);//商品Id
                        bundle0.putInt("quantity", num);//数量
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArray("items", new Bundle[]{bundle0});//商品信息Bundle数组
                        bundle.putDouble("value", doubletPrice);
                        bundle.putString("currency", SharePerfaceUtils.getCurrencyChoose(Tag));
                        MyStatisticalUtils.CarEvent("add_to_cart", bundle);

                        //Adjust*******************************************************************************************
                        String goods = "";
                        // The event payload is the sku and quantity as JSON, for example
                        // {"sku":"A1","qty":"1"}, Base64-encoded from its bytes.
                        Map<String, String> obj = new HashMap<>();
                        obj.put("sku",productSku);
                        obj.put("qty",""+num);
                        goods = new GsonBuilder().disableHtmlEscaping().create().toJson(obj);
                        goods = Base64Utils.encodeToString(goods.getBytes(),"UTF-8");
                        String eventToken = "0";
                        // Any exception from the attribution call is swallowed, so it cannot stop
                        // the cart refresh below.
                        try {
                            AttributionManager.getInstance().initAnalyticsEvent(getContext(),"addCartEvent",goods,eventToken);
                            Log.e("BagFragment:===","addcartEvent");
                        } catch (Exception e) {

                        }
                        //************************************************************************************************

                        //-------------------------facebook--------------------------------------------------
                        Bundle bundle2 = new Bundle();
                        // The currency is fixed to USD here, while the add_to_cart event above
                        // uses the chosen currency.
                        bundle2.putString("fb_currency", "USD");
                        // The item's values as JSON (Gson can't read a Bundle's own fields).
                        Map<String, Object> content = new HashMap<>();
                        for (String key : bundle0.keySet()) content.put(key, bundle0.get(key));
                        bundle2.putString("fb_content", new Gson().toJson(content));
                        MyStatisticalUtils.CarEvent("fb_mobile_add_to_cart", doubletPrice, bundle2);


                        //-------------------------Appsflyer--------------------------------------------------
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        // Keyed by sku, unlike the other events, which use the product id.
                        eventValue.put("af_content_id", productSku);
                        MyStatisticalUtils.CarEvent(eventValue);


                        // The click loader stays up through the chained cart and recommendation
                        // requests and is dropped by their callbacks.
                        initCartListSoap(false);
                        initCouponSoap();


                    } else {
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Adds the greeting card. Its param JSON carries qty "1", the sku and the message and
     * signature typed in the card form.
     */
    private void initAddCardSoap(String productId, int num, String productName, String price, String productSku) {
        showClickLoading(getString(R.string.loading));

        HashMap<String, String> paramsTest = new HashMap<String, String>();
        Map<String, String> mapTest = new HashMap<String, String>();
        mapTest.put("qty", "1");
        mapTest.put("productSku", productSku);
        mapTest.put("cardmessageText", mCardMessageEdit.getText().toString());
        mapTest.put("cardmessageSign", mCardSignEdit.getText().toString());
        Gson gsonTest = new GsonBuilder().disableHtmlEscaping().create();//防止特殊字符自动转义
        final String jsonStringTest = gsonTest.toJson(mapTest);
        paramsTest.put("productId", productId);
        paramsTest.put("param", jsonStringTest);

        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Add_Cart, headerEntity, 1, paramsTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("ADD cart-------", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {

                        // Unchecking fires the switch listener, which hides the form as well; the
                        // typed message and signature stay in their fields.
                        mCardSwitch.setChecked(false);
                        mCardGiftLayout.setVisibility(View.GONE);

                        Double doubletPrice = 0.0;
                        try {
                            doubletPrice = Double.parseDouble(price);
                        } catch (Exception e) {
                            doubletPrice = 0.0;
                        }
                        Bundle bundle0 = new Bundle();
                        bundle0.putString("item_name", productName);//商品名称
                        bundle0.putString("item_id", productId);//商品Id
                        bundle0.putInt("quantity", num);//数量

                        Bundle bundle = new Bundle();
                        bundle.putParcelableArray("items", new Bundle[]{bundle0});//商品信息Bundle数组
                        bundle.putDouble("value", doubletPrice);
                        bundle.putString("currency", SharePerfaceUtils.getCurrencyChoose(Tag));
                        // This path sends the add_to_cart and sku events but not the attribution
                        // or fb_mobile_add_to_cart ones.
                        MyStatisticalUtils.CarEvent("add_to_cart", bundle);


                        //-------------------------Appsflyer--------------------------------------------------
                        Map<String, Object> eventValue = new HashMap<String, Object>();
                        eventValue.put("af_content_id", productSku);
                        MyStatisticalUtils.CarEvent(eventValue);


                        initCartListSoap(false);
                        initCouponSoap();
                    } else {
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Deletes one cart item by its item id; on a non-zero code the server's description is shown.
     */
    private void initDelSoap(String itemId, String productName, String productId) {
        showClickLoading(getString(R.string.loading));
        HashMap<String, String> mapTest = new HashMap<>();
        mapTest.put("itemId", itemId);
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/cart/delete", headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("DEL cart-------", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {


                        // Reports the removal with the item's name and product id.
                        Bundle bundle0 = new Bundle();
                        bundle0.putString("item_name", productName);//商品名称
                        bundle0.putString("item_id", productId);//商品Id
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArray("items", new Bundle[]{bundle0});//商品信息Bundle数组
                        MyStatisticalUtils.CarEvent("remove_from_cart", bundle);


                        initCartListSoap(false);
                        initCouponSoap();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Posts an empty body to clear the whole cart, then reloads the cart and coupon list.
     */
    private void initClearCartSoap() {
        showClickLoading(getString(R.string.loading));
        HashMap<String, String> mapTest = new HashMap<>();

        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/cart/delete/all", headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("DEL cart-------", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        initCartListSoap(false);
                        initCouponSoap();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Moves one cart item to the wish list by item id and quoteId, reports add_to_wishlist and
     * reloads the cart.
     */
    private void initAddWishSoap(String quoteId, String itemId,String productName, String productId) {
        showClickLoading(getString(R.string.loading));
        HashMap<String, String> mapTest = new HashMap<>();
        mapTest.put("itemId", itemId);
        mapTest.put("quoteId", quoteId);
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/wishlist/fromcart", headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("AddWish--------", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {


                        Bundle bundle0 = new Bundle();
                        bundle0.putString("item_name", productName);//商品名称
                        bundle0.putString("item_id", productId);//商品Id
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArray("items", new Bundle[]{bundle0});//商品信息Bundle数组
                        MyStatisticalUtils.CarEvent("add_to_wishlist", bundle);



                        initCartListSoap(false);
                        initCouponSoap();

                        MeFragment.MeChangeCurrency = "yes";
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Sets a cart item's quantity. The body carries itemId, the chosen qty string (for example
     * "5") and quoteId; the cart and coupons reload on success.
     */
    private void initUpdataSoap(String itemId, String num, String quoteId) {
        showClickLoading(getString(R.string.loading));

        Map<String, String> mapTest = new HashMap<>();
        Gson gsonTest = new GsonBuilder().disableHtmlEscaping().create();//防止特殊字符自动转义
        final String jsonStringTest = gsonTest.toJson(mapTest);

        HashMap<String, String> paramsTest = new HashMap<>();
        paramsTest.put("itemId", itemId);
        paramsTest.put("qty", num);
        paramsTest.put("quoteId", quoteId);


        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/cart/update", headerEntity, 1, paramsTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("cart Updata----", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        initCartListSoap(false);
                        initCouponSoap();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * Applies the code held in mCouponEntity, set either by a tap on a coupon row or from the
     * typed text, against the current quoteId.
     */
    private void initAddCouponSoap() {
        showClickLoading(getString(R.string.loading));
        HashMap<String, String> mapTest = new HashMap<>();
        mapTest.put("quoteId", quoteId);
        mapTest.put("code", mCouponEntity.getCouponCode());

        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn("/cart/coupon/add", headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("add coupon------", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        initCartListSoap(false);
                        // The card is filled at once from mCouponEntity. When the code was typed,
                        // only the code is new; the cart answer then replaces the entity from
                        // couponDetail and fills the card again.
                        mCouponEditLayout.setVisibility(View.GONE);
                        mCouponLayout.setVisibility(View.VISIBLE);
                        mCouponCodeText.setText(mCouponEntity.getCouponCode());
                        mCouponTimeText.setText(mCouponEntity.getExpiryDate());
                        mCouponTitleText.setText(mCouponEntity.getCouponDescribe());
                        initCouponSoap();
                    } else {
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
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
     * Removes the coupon whose code mCouponEntity holds.
     */
    private void initDelCouponSoap() {
        showClickLoading(getString(R.string.loading));
        HashMap<String, String> mapTest = new HashMap<>();
        mapTest.put("code", mCouponEntity.getCouponCode());
        mapTest.put("quoteId", quoteId);
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/cart/coupon/delete", headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("del coupon----", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        // Resets the current coupon before reloading, so the reloaded coupon rows
                        // are compared against a fresh entity.
                        mCouponEntity = new CouponEntity();
                        initCartListSoap(false);
                        initCouponSoap();
                        mCouponEditLayout.setVisibility(View.VISIBLE);
                        mCouponLayout.setVisibility(View.GONE);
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
     * Starts PayPal express for the current quoteId and, on success, opens approveUrl through
     * JumpUrlManager with an empty title; the click loader is dropped in every outcome.
     */
    private void initPaypalFastSoap() {
        showClickLoading(getString(R.string.loading));
        HashMap<String, String> mapTest = new HashMap<String, String>();

        HeaderEntity headerEntity = new HeaderEntity();
        mapTest.put("quoteId", quoteId);
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn("/checkout/express/start", headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-----PaypalFast----", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {

                        String expressUrl = resultObject.getString("approveUrl");
                        JumpUrlManager.JumpToActivity(getActivity(), expressUrl, "");

                    }
                    hideClickLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
            }
        });
    }


    /**
     * Loads the coupon list without a loader. An empty list hides the strip but leaves the
     * adapter's old rows in place; failures and malformed answers only log.
     */
    private void initCouponSoap() {
        HashMap<String, String> mapTest = new HashMap<>();

        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Coupons_Cart, headerEntity, 1, mapTest, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-----Coupon result----", result);
                try {
                    JSONObject resultObject = (new JSONObject(result.toString())).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(resultObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        JSONArray couponArray = resultObject.getJSONArray("couponCodeList");
                        mCouponList = JsonUtils.fromJsonList(couponArray.toString(), CouponEntity.class);
                        if (mCouponList.size() > 0) {
                            mCouponRecyclerView.setVisibility(View.VISIBLE);
                            initCouponAdapter();
                        } else {
                            mCouponRecyclerView.setVisibility(View.GONE);

                        }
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
     * Builds a new quantity dialog over numlist. Because productNum is reset to "1", confirming
     * without moving the wheel sends 1, the first entry.
     */
    private void initBottomDialog(String product, String quoteId) {
        dialogBottom = new BottomDialog(Tag, R.layout.item_dialog, bottomIds);
        dialogBottom.show();
        wheelPicker = (WheelPicker) dialogBottom.findViewById(R.id.wheel_sort);
        wheelPicker.setData(numlist);
        productNum = "1";
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Keeps the selected entry as a string, for example "7".
                productNum = numlist.get(position);
            }
        });


        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.layout_top:
                        dialog.cancel();
                        break;
                    // Sends the chosen quantity for this item and cart, then closes the dialog.
                    case R.id.text_change:
                        initUpdataSoap(product, productNum, quoteId);
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Delete confirmation. The view named text_dialog_cancle is labelled with the sure string and
     * performs the delete, while text_dialog_sure is labelled cancel and only closes, so the ids
     * and labels are swapped.
     */
    private void showDelDialog(String itemid, String title, String productId) {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView titleText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView cancelText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView sureName = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        titleText.setText(getString(R.string.del_cart_info));
        cancelText.setText(getString(R.string.sure));
        sureName.setText(getString(R.string.cancle));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        initDelSoap(itemid, title,productId);
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same dialog as showDelDialog with the clear-all text: text_dialog_cancle empties the cart,
     * text_dialog_sure only closes.
     */
    private void showDelAllDialog() {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView titleText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView cancelText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView sureName = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        titleText.setText(getString(R.string.delall_cart_info));
        cancelText.setText(getString(R.string.sure));
        sureName.setText(getString(R.string.cancle));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        initClearCartSoap();
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Same dialog again: text_dialog_cancle moves the item to the wish list with the current
     * quoteId, text_dialog_sure only closes.
     */
    private void showAddwishDialog(String itemid, String title, String productId) {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView titleText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView cancelText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView sureName = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        titleText.setText(getString(R.string.add_wish_info));
        cancelText.setText(getString(R.string.sure));
        sureName.setText(getString(R.string.cancle));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        initAddWishSoap(quoteId, itemid, title,productId);
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Gift list state: 1 means expanded, 2 means collapsed, starting at 2 to match the hidden
     * list.
     */
    int down = 2;
    /**
     * Price panel state: 1 means closed, 2 means open; the scroll listener also sets it back to 1.
     */
    int pricedown = 1;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_cardgift_add:
                // Both card fields need at least one character; otherwise a toast asks for all the
                // information.
                if (mCardMessageEdit.getText().toString().length() > 0 && mCardSignEdit.getText().toString().length() > 0) {
                    initAddCardSoap(mGiftCard.getProductId(), 1, mGiftCard.getTitle(), mGiftCard.getPrice(), mGiftCard.getSku());
                } else {
                    Toast.makeText(Tag, getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.layout_gift:
                if (down == 1) {
                    down = 2;
                    mGiftRecyclerView.setVisibility(View.GONE);
                    mGiftDownImage.setImageResource(R.mipmap.down);
                } else {
                    down = 1;
                    mGiftRecyclerView.setVisibility(View.VISIBLE);
                    mGiftDownImage.setImageResource(R.mipmap.up);
                }
                break;
            case R.id.btn_checkout:
                Intent checkOutIntent = new Intent(Tag, CheckOutActivity.class);
                // Passes the current item list to checkout as the cartList extra.
                checkOutIntent.putExtra("cartList", (Serializable) mItemList);
                startActivity(checkOutIntent);
                break;
            case R.id.btn_goshop:
                ((MainActivity) getActivity()).SetTabsSelectedImg(0);
                break;
            case R.id.image_coupon_del:
                initDelCouponSoap();
                break;
            case R.id.image_coupon_sure:
                // Writes the typed code into the current coupon entity before applying it.
                mCouponEntity.setCouponCode(mCouponEditText.getText().toString());
                initAddCouponSoap();
                break;
            case R.id.image_del_all:
                showDelAllDialog();
                break;
            case R.id.image_wish:
                if (SharePerfaceUtils.getLoginState(Tag) != null && !SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
                    Intent wishIntent = new Intent(getActivity(), WishListActivity.class);
                    // Started through the activity, so the activity receives the result, not this
                    // fragment.
                    getActivity().startActivityForResult(wishIntent, IntentCodeManager.TO_WISH);
                } else {
                    Intent loginIntent = new Intent(Tag, LoginActivity.class);
                    startActivityForResult(loginIntent, IntentCodeManager.TO_LOGIN);
                }
                break;
            case R.id.layout_paypal:
                initPaypalFastSoap();
                break;
            case R.id.text_reload:
                // Reloads with the full-page loader, as on first load.
                initCartListSoap(true);
                initCouponSoap();
                break;
            case R.id.layout_price_detail:
                // Opening refreshes the three breakdown values and starts showAnim before making
                // the panel visible; closing leaves the panel visible until hideAnim ends.
                if (pricedown == 1) {
                    pricedown = 2;
                    discountText.setText("" + mPriceDetail.getDiscountPrice());
                    subTotalText.setText("" + mPriceDetail.getSubtotalPrice());
                    grandTotalText.setText("" + mPriceDetail.getGrandTotalPrice());
                    mTotalLayout.startAnimation(showAnim);
                    mTotalLayout.setVisibility(View.VISIBLE);
                    mPriceDownImage.setImageResource(R.mipmap.up);
                } else {
                    pricedown = 1;
                    mTotalLayout.startAnimation(hideAnim);
                    mPriceDownImage.setImageResource(R.mipmap.down);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Drops focus and touch focus from the coupon field so it isn't focused when the screen
        // returns, and scrolls the page back to the top.
        mCouponEditText.clearFocus();
        mCouponEditText.setFocusableInTouchMode(false);
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        // autoRefresh runs the pull-to-refresh listener, which reloads the cart and coupons
        // without the full-page loader.
        if (CartChange.equals("yes")) {
            mRefreshLayout.autoRefresh();
            CartChange = "no";
        }

    }


}
