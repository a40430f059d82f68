/*
 * Shows one order fetched from "/order/detail" by the id in the launching intent's "id" extra, and
 * lets the user act on it: expand tracking, copy the order number, reorder, cancel with a reason,
 * switch payment method, pay by card or PayPal, or contact support. Each request builds a header
 * from mUser, falling back to an empty cid and the stored currency, and treats rspCode "0" as
 * success. Dialogs write shared fields (paymentID, paymentCode, cancleID) that later requests
 * read. Calls that change the order reload the page through intiSoap(false). PayPal results come
 * back through onActivityResult, are confirmed with the server, and end on PaymentResultActivity.
 */
package com.Brivovo.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.chat.IntentKayaKoUtil;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.moudle.CancleReasonEntity;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.moudle.OrderDetailEntity;
import com.Brivovo.moudle.PayPalIDEntity;
import com.Brivovo.moudle.PaymentEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.thirdparty.paypal.CheckoutPaymentManager;
import com.Brivovo.thirdparty.paypal.PayPalHelper;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.EmailUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.ChooseAlertDialog;
import com.Brivovo.views.MyLoadingDialog;
import com.Brivovo.views.NoSignInDialog;
import com.Brivovo.views.RushBuyCountDownTimerView;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.GsonBuilder;
import com.paypal.android.sdk.payments.PayPalItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * A single onClick below serves every view registered in initView and switches on the view id; the
 * dialogs opened from it report their taps through their own listeners instead.
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.text_order_number)
    private TextView mOrderNumText;

    @ViewInject(R.id.text_order_date)
    private TextView mOrderDateText;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;

    @ViewInject(R.id.text_order_tracknum)
    private TextView mTrackNumText;
    @ViewInject(R.id.text_order_shipdate)
    private TextView mShipDateText;
    @ViewInject(R.id.text_order_shipcompart)
    private TextView mShipCompanyText;
    @ViewInject(R.id.text_ship_1)
    private TextView mShipText1;
    @ViewInject(R.id.text_ship_2)
    private TextView mShipText2;
    @ViewInject(R.id.text_ship_3)
    private TextView mShipText3;
    @ViewInject(R.id.text_billing_1)
    private TextView mBillingText1;
    @ViewInject(R.id.text_billing_2)
    private TextView mBillingText2;
    @ViewInject(R.id.text_billing_3)
    private TextView mBillingText3;
    @ViewInject(R.id.text_order_subtotal)
    private TextView mSubtotalText;
    @ViewInject(R.id.text_order_handling)
    private TextView mHandingText;
    @ViewInject(R.id.text_order_discount)
    private TextView mDiscountText;
    @ViewInject(R.id.text_order_insurance)
    private TextView mInsuranceText;
    @ViewInject(R.id.text_order_total)
    private TextView mTotalText;
    @ViewInject(R.id.recyclerview_order_type)
    private RecyclerView mOrderItemRecycleView;
    @ViewInject(R.id.recyclerview_tracking)
    private RecyclerView mTrackRecycleView;

    @ViewInject(R.id.text_order_more)
    private TextView mMoreText;
    @ViewInject(R.id.text_order_type)
    private TextView mTypeText;
    @ViewInject(R.id.image_order_type)
    private ImageView mTypeImage;

    @ViewInject(R.id.text_order_support)
    private TextView mSupportText;

    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;

    @ViewInject(R.id.layout_payment)
    private LinearLayout mPaymentLayout;

    @ViewInject(R.id.layout_paytype)
    private RelativeLayout mPayTypeLayout;

    @ViewInject(R.id.text_card)
    private TextView mCardPayText;

    @ViewInject(R.id.image_paylogo)
    private ImageView mPayLogoImage;
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    @ViewInject(R.id.text_order_copy)
    private TextView mCopyText;

    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;
    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;

    @ViewInject(R.id.image_reorder)
    private ImageView mReOrderImage;

    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    /**
     * Started in intiSoap with the time left until the order's countdown timestamp, expressed as
     * total hours, minutes and seconds.
     */
    @ViewInject(R.id.countdown_time)
    private RushBuyCountDownTimerView mCountDownTimer;
    @ViewInject(R.id.text_order_cancle)
    private TextView mCancleText;
    @ViewInject(R.id.text_editpayment)
    private TextView mEditPayText;
    @ViewInject(R.id.text_method)
    private TextView mMethodText;

    /**
     * Replaced by the checkout response in initPaymentSoap and tagged with the order id there;
     * initPaymentPaypalSoap later reads its revenue, so before any payment request it is only an
     * empty entity.
     */
    private CheckoutPaymentEntity mCheckoutPaymentEntity = new CheckoutPaymentEntity();

    /**
     * Sent as "orderId" by every order request; set once in initView from the intent extra.
     */
    private String orderID = "";
    /**
     * Null until the first successful detail response; the scroll listener, the copy action and
     * the payment-tips toast all read it.
     */
    private OrderDetailEntity orderEntity;
    /**
     * Full tracking node list of the current order; track3List holds at most its first three
     * nodes, and the More/Less toggle swaps the track adapter between the two lists.
     */
    private List<OrderDetailEntity.TrackingNode> orderNodeList = new ArrayList<>();
    private List<OrderDetailEntity.TrackingNode> track3List = new ArrayList<>();

    private List<OrderDetailEntity.OrderItem> orderItemList = new ArrayList<>();
    private CommonRecyAdapter<OrderDetailEntity.TrackingNode> commonOrderRecyAdapter;
    private CommonRecyAdapter<OrderDetailEntity.OrderItem> commonOrderItemRecyAdapter;

    /**
     * View ids handed to the payment-method BottomDialog; the click listener set in
     * initBottomDialog switches on these same ids.
     */
    private List<Integer> dialogIds = new ArrayList<>();
    private BottomDialog dialogBottom;
    private RecyclerView payRecycleView;

    /**
     * Same role as dialogIds but for the cancel-reason dialog, whose confirm button is text_sure
     * instead of text_change.
     */
    private List<Integer> dialogCancleIds = new ArrayList<>();

    private CommonRecyAdapter<PaymentEntity> commonPaymentRecyAdapter;
    private List<PaymentEntity> paymentList = new ArrayList<>();

    private CommonRecyAdapter<CancleReasonEntity> commonCancleRecyAdapter;
    private List<CancleReasonEntity> cancleReasonList = new ArrayList<>();

    /**
     * Selected payment method. Both start as the PayPal defaults, are overwritten by each detail
     * response, and change again when a row in the picker is tapped; in onClick, code "1" starts
     * PayPal and code "2" starts card payment.
     */
    private String paymentID = "paypal_rest";
    private String paymentCode = "1";
    /**
     * Chosen cancel reason id. While it is empty, the confirm button only closes the dialog; the
     * value is kept between openings of the dialog.
     */
    private String cancleID = "";

    /**
     * Tracking list state: 0 means only three nodes are shown behind "More", 1 means all nodes are
     * shown, 2 means the order had three or fewer nodes, so the toggle changes nothing.
     */
    private int moreStatus = 0;

    /**
     * Last failure text from the PayPal confirmation request, forwarded as "rspDesc" to
     * PaymentResultActivity; it stays null until such a failure arrives.
     */
    private String desc;

    private PayPalItem[] items;
    private List<PayPalItem> payItems = new ArrayList<>();

    @Override
    protected int LayoutResources() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mTracker =  ((MyApplication)getApplication()).getDefaultTracker();
        orderID = getIntent().getStringExtra("id");
        // Both lists live inside the NestedScrollView. Nested scrolling and focus are turned off
        // so the outer view scrolls them as one page and a list taking focus does not pull the
        // scroll position to itself.
        mTrackRecycleView.setFocusableInTouchMode(false);
        mTrackRecycleView.setFocusable(false);
        mTrackRecycleView.setNestedScrollingEnabled(false);
        mTrackRecycleView.setHasFixedSize(true);

        mOrderItemRecycleView.setNestedScrollingEnabled(false);
        mOrderItemRecycleView.setFocusableInTouchMode(false);
        mOrderItemRecycleView.setHasFixedSize(true);
        mOrderItemRecycleView.setFocusable(false);

        // mUser is read again in onResume; every request header falls back to guest values when
        // reading it throws.
        mUser = SharePerfaceUtils.getUser(Tag);

        // The payment dialog ids include text_change, the button that submits the picked method.
        dialogIds.add(R.id.image_close);
        dialogIds.add(R.id.recyclerview_pay);
        dialogIds.add(R.id.layout_top);
        dialogIds.add(R.id.text_change);

        dialogCancleIds.add(R.id.image_close);
        dialogCancleIds.add(R.id.recyclerview_reason);
        dialogCancleIds.add(R.id.layout_top);
        dialogCancleIds.add(R.id.text_sure);

        mBackImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mEditPayText.setOnClickListener(this);
        mMoreText.setOnClickListener(this);
        mPayTypeLayout.setOnClickListener(this);
        mSupportText.setOnClickListener(this);
        mReOrderImage.setOnClickListener(this);
        mCopyText.setOnClickListener(this);
        mCancleText.setOnClickListener(this);

        // Animates every character of the loading caption as a wave, with one full loop each 1000
        // ms.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the toolbar
        // title is never swapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The large title's window position decides the toolbar text: while its top is
                    // more than 100 px down, the toolbar stays blank; once it scrolls to 100 or
                    // less, the toolbar shows the order number instead.
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    if (location[1] > 100){
                        mTitleText.setText("");

                    }else{
                        mTitleText.setText("Order#"+orderEntity.getIncrementId());
                    }
                }
            });
        }

        // The first load hides the data layout behind the loader until the response arrives.
        intiSoap(true);
    }

    /**
     * Copies the parsed order into the header, address and totals views; intiSoap calls it right
     * after parsing, before the lists and the status-dependent views are set up.
     */
    private void initViewSet(){
        mOrderNumText.setText("Order#"+orderEntity.getIncrementId());
        // Tracking number and company are set even for orders that are not shipped yet, showing
        // whatever the server sends.
        mTrackNumText.setText(orderEntity.getTrackingInfo().getTrackingNumber());

        try {
            // Server times are Unix seconds, so they are multiplied by 1000 to get milliseconds:
            // "1600000000" becomes 1600000000000. Any parse failure is swallowed and leaves the
            // text as it was, and a bad order date also skips the shipping date because both sit
            // in the same try block.
            mOrderDateText.setText("Date："+DateUtils.timeStampToDate(Long.parseLong(orderEntity.getDate())*1000, "MM/dd/yyyy"));
            // The shipping date is written only when the field is non-null and non-empty, so an
            // unshipped order keeps the layout's default text.
            if (orderEntity.getTrackingInfo().getShippingDate() != null && !orderEntity.getTrackingInfo().getShippingDate().equals("")){
                mShipDateText.setText(DateUtils.timeStampToDate(Long.parseLong(orderEntity.getTrackingInfo().getShippingDate())*1000, "yyyy-MM-dd HH:mm:ss"));
            }

        }catch (Exception e){

        }

        mShipCompanyText.setText(orderEntity.getTrackingInfo().getShippingCompany());
        // Each address is spread over three lines: name and phone, then street and postcode, then
        // city and country.
        mShipText1.setText(orderEntity.getShippingAddress().getFirstName()+" "+orderEntity.getShippingAddress().getLastName()+" "+orderEntity.getShippingAddress().getTelephone());
        mShipText2.setText(orderEntity.getShippingAddress().getStreet()+" "+orderEntity.getShippingAddress().getPostcode());
        mShipText3.setText(orderEntity.getShippingAddress().getCity()+" "+orderEntity.getShippingAddress().getCountry());

        mBillingText1.setText(orderEntity.getBillingAddress().getFirstName()+" "+orderEntity.getBillingAddress().getLastName()+" "+orderEntity.getBillingAddress().getTelephone());
        mBillingText2.setText(orderEntity.getBillingAddress().getStreet()+" "+orderEntity.getBillingAddress().getPostcode());
        mBillingText3.setText(orderEntity.getBillingAddress().getCity()+" "+orderEntity.getBillingAddress().getCountry());

        // Amounts are shown exactly as the server formats them; nothing is added up here.
        mSubtotalText.setText(orderEntity.getSubTotal());
        mHandingText.setText(orderEntity.getShippingAmount());
        mDiscountText.setText(orderEntity.getDiscountAmount());
        mInsuranceText.setText(orderEntity.getInsurance());
        mTotalText.setText(orderEntity.getGrandTotal());
        mTypeText.setText(orderEntity.getStatusLabel());
        mMethodText.setText(orderEntity.getShippingMethod());
    }

    /**
     * Fetches the order detail and redraws the whole page. With loadingShow true, the full-page
     * loader replaces the data. With false, the current page stays visible; callers use this while
     * a click-loading dialog is already open, and every outcome below calls hideClickLoading to
     * close it.
     */
    private void intiSoap(boolean loadingShow){
        if (loadingShow){
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
        }else{
            mLoadingLayout.setVisibility(View.GONE);
        }

        // The only parameter is the order id; identity and currency travel in the header.
        Map<String,String> params = new HashMap<>();
        params.put("orderId", orderID);

        HeaderEntity header = new HeaderEntity();
        // If mUser or one of its getters throws, the request still goes out as a guest, with an
        // empty cid and the currency chosen in preferences.
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn("/order/detail", header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // Any reply first removes the error page and reveals the data layout; the
                // JSONException branch reverses this when the body cannot be parsed.
                Log.i("-------order result----", result);
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");

                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);//返回的成功或失败

                    // rspCode "0" marks success. Any other code only shows rspDesc in a toast and
                    // removes the loaders, leaving the earlier content in place.
                    if (header.getRspCode().equals("0")) {
                        // track3List is emptied before it is refilled, so a reload after a cancel
                        // or a payment change does not append a second copy of the first three
                        // nodes.
                        track3List.clear();
                        orderEntity = JsonUtils.fromJsonObject(responseJson.toString(),OrderDetailEntity.class);

                        // initViewSet runs before the lists are rebuilt, so the text fields update
                        // even if a later step throws.
                        initViewSet();

                        // Example: five nodes show "More", put nodes 0 to 2 in track3List and set
                        // moreStatus to 0; three nodes hide "More", show all three and set
                        // moreStatus to 2. A null list only hides "More" and leaves the track
                        // adapter as it was.
                        orderNodeList = orderEntity.getTrackingInfo().getNodes();
                        if (orderNodeList != null){
                            if (orderNodeList.size() <= 3){
                                mMoreText.setVisibility(View.GONE);
                            }else{
                                mMoreText.setVisibility(View.VISIBLE);
                            }

                            if (orderNodeList.size() > 3) {
                                for (int i = 0; i < 3; i++) {
                                    track3List.add(orderNodeList.get(i));
                                }
                                initTrackAdapter(track3List);
                                moreStatus = 0;
                            } else {
                                initTrackAdapter(orderNodeList);
                                moreStatus = 2;
                            }
                        }else{
                            mMoreText.setVisibility(View.GONE);
                        }


                        // Payment id and code are reset from the order, replacing any choice left
                        // over from the picker; the pay button in onClick reads paymentCode.
                        paymentID = orderEntity.getPaymentId();
                        paymentCode = orderEntity.getPaymentCode();
                        orderItemList = orderEntity.getItems();
                        // orderItemList is replaced before the adapter call, because
                        // initOrderItemAdapter reads the field rather than taking a parameter.
                        initOrderItemAdapter();

                        // Only a "pending" order shows the payment area and the cancel button and
                        // hands its payment list to the picker. "canceled", "processing" and any
                        // other status hide both and differ only in icon.
                        if (orderEntity.getStatus().equals("canceled")){
                            mTypeImage.setImageResource(R.mipmap.order_cancell);
                            mPaymentLayout.setVisibility(View.GONE);
                            mCancleText.setVisibility(View.GONE);
                        }else if (orderEntity.getStatus().equals("processing")){
                            mTypeImage.setImageResource(R.mipmap.order_car);
                            mPaymentLayout.setVisibility(View.GONE);
                            mCancleText.setVisibility(View.GONE);
                        }else if (orderEntity.getStatus().equals("pending")){
                            mTypeImage.setImageResource(R.mipmap.order_card);
                            paymentList = orderEntity.getPaymentList();
                            mPaymentLayout.setVisibility(View.VISIBLE);
                            mCancleText.setVisibility(View.VISIBLE);
                            // A PayPal order shows the PayPal logo on a blue button; any other
                            // method shows the card text on a pink button.
                            if (orderEntity.getPaymentId().equals("paypal_rest")){
                                mCardPayText.setVisibility(View.GONE);
                                mPayLogoImage.setVisibility(View.VISIBLE);
                                mPayTypeLayout.setBackgroundResource(R.drawable.shape_pay_blue);
                            }else{
                                mCardPayText.setVisibility(View.VISIBLE);
                                mPayLogoImage.setVisibility(View.GONE);
                                mPayTypeLayout.setBackgroundResource(R.drawable.shape_mainpink_round);
                            }
                        }else{
                            mTypeImage.setImageResource(R.mipmap.order_complete);
                            mPaymentLayout.setVisibility(View.GONE);
                            mCancleText.setVisibility(View.GONE);
                        }

                        // Splits the time left until the server's countdown timestamp (in seconds)
                        // into days, hours, minutes and seconds, then folds the days into hours
                        // for the timer. Example: 90061000 ms left gives 1 day, 1 hour, 1 minute
                        // and 90061 − 90000 − 60 = 1 second, so the timer starts at 25, 1, 1.
                        Date date1 = new Date(System.currentTimeMillis());//当前时间
                        Log.i("----date1--",date1+"");
                        try {
                            Date date2 = new Date(Long.parseLong(orderEntity.getCountDown())*1000);//设置结束时间
                            Log.i("----date2--",date2+"");
                            long diff = date2.getTime() - date1.getTime();//这样得到的差值是毫秒级别

                            long days = diff / (1000 * 60 * 60 * 24);
                            long hours = (diff-days*(1000 * 60 * 60 * 24))/(1000* 60 * 60);
                            long minutes = (diff-days*(1000 * 60 * 60 * 24)-hours*(1000* 60 * 60))/(1000* 60);
                            long s = (diff/1000 - (days*24*60*60+hours*60*60)-minutes*60);
                            mCountDownTimer.setTime((hours+days*24)+"",minutes+"", s+"");
                            mCountDownTimer.start();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        // Both loaders are closed here because callers may have opened either one.
                        mLoadingLayout.setVisibility(View.GONE);
                        hideClickLoading();
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                        mLoadingLayout.setVisibility(View.GONE);
                        hideClickLoading();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    hideClickLoading();
                    mDataLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);

                // The error page appears 1500 ms after the failure callback rather than at once,
                // and the loaders are removed at that point.
                new Handler().postDelayed(new Runnable() {
                    @Override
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
     * Shows the given tracking nodes. The adapter is built once, from the first list it receives,
     * and afterwards only receives setNewData, so More/Less and reloads just swap its data. A new
     * layout manager is set on every call.
     */
    private void initTrackAdapter(List<OrderDetailEntity.TrackingNode> list){
        LinearLayoutManager manager = new LinearLayoutManager(Tag);
        mTrackRecycleView.setLayoutManager(manager);

        if(commonOrderRecyAdapter == null){
            commonOrderRecyAdapter = new CommonRecyAdapter<OrderDetailEntity.TrackingNode>(Tag,list,R.layout.item_order_track) {
                @Override
                public void convert(ViewRecyHolder holder, OrderDetailEntity.TrackingNode item, int position) {

                    ImageView mTrackImage = (ImageView) holder.getView(R.id.image_track);
                    TextView mTrackDate = (TextView) holder.getView(R.id.text_track_date);
                    TextView mTrackTitle = (TextView) holder.getView(R.id.text_track_title);

                    mTrackTitle.setText(item.getStatus());

                    // Node times are Unix seconds as well, scaled by 1000 like the order dates.
                    mTrackDate.setText(DateUtils.timeStampToDate(Long.parseLong(item.getTime())*1000, "yyyy-MM-dd HH:mm:ss"));

                    TextPaint paint = mTrackTitle.getPaint();
                    // Only the first row is highlighted, in accent color and bold. Rows are
                    // recycled, so the else branch must reset bold and grey; otherwise an old
                    // highlight would reappear on another row.
                    if (position == 0){
                        mTrackImage.setImageResource(R.mipmap.track_press);
                        mTrackTitle.setTextColor(getResources().getColor(R.color.colorAccent));

                        paint.setFakeBoldText(true);
                        mTrackDate.setTextColor(getResources().getColor(R.color.colorAccent));

                    }else {
                        mTrackImage.setImageResource(R.mipmap.track_normal);
                        paint.setFakeBoldText(false);
                        mTrackTitle.setTextColor(getResources().getColor(R.color.text_gary));

                        mTrackDate.setTextColor(getResources().getColor(R.color.text_gary));
                    }

                }
            };
        }else{
            commonOrderRecyAdapter.setNewData(list);
        }
        // The adapter is set again even when it is reused, which rebinds the list after the data
        // swap.
        mTrackRecycleView.setAdapter(commonOrderRecyAdapter);
    }

    /**
     * Builds or refreshes the product list from orderItemList, with the same build-once, then
     * setNewData pattern as the tracking list.
     */
    private void initOrderItemAdapter(){
        LinearLayoutManager manager = new LinearLayoutManager(Tag);
        mOrderItemRecycleView.setLayoutManager(manager);

        if(commonOrderItemRecyAdapter == null){
            commonOrderItemRecyAdapter = new CommonRecyAdapter<OrderDetailEntity.OrderItem>(Tag,orderItemList,R.layout.item_order_item) {
                @Override
                public void convert(ViewRecyHolder holder, OrderDetailEntity.OrderItem item, int position) {

                    TextView mItemName = (TextView) holder.getView(R.id.text_orderitem_name);
                    TextView mItemNum = (TextView) holder.getView(R.id.text_orderitem_price);
                    TextView mItemSku = (TextView) holder.getView(R.id.text_orderitem_sku);
                    TextView mItemTotal = (TextView) holder.getView(R.id.text_orderitem_rowtotal);

                    mItemName.setText(item.getItemName());
                    // The price line reads price, " x ", quantity, for example "9.99 x 2"; the row
                    // total is the server's value and is not computed here.
                    mItemNum.setText(item.getPrice()+ " x " + item.getQuantity());
                    mItemSku.setText("SKU："+item.getSku());
                    mItemTotal.setText(item.getRowTotal());

                }
            };
        }else{
            commonOrderItemRecyAdapter.setNewData(orderItemList);
        }
        mOrderItemRecycleView.setAdapter(commonOrderItemRecyAdapter);
    }

    /**
     * Fills the payment picker. payRecycleView must already point at the dialog's list, which
     * initBottomDialog sets just before calling this.
     */
    private void initPayItemAdapter(){
        LinearLayoutManager manager = new LinearLayoutManager(Tag);
        payRecycleView.setLayoutManager(manager);

        if(commonPaymentRecyAdapter == null){
            // The adapter is created with the paymentList in place at the first opening; later
            // openings pass the current list through setNewData.
            commonPaymentRecyAdapter = new CommonRecyAdapter<PaymentEntity>(Tag,paymentList,R.layout.item_payment) {
                @Override
                public void convert(ViewRecyHolder holder, PaymentEntity entity, int position) {

                    TextView mPayName = (TextView) holder.getView(R.id.text_payment_name);
                    ImageView mPayLogo = (ImageView) holder.getView(R.id.image_paylogo_small);
                    CheckBox mPayCb = (CheckBox) holder.getView(R.id.cb_payment);

                    // The check mark follows paymentID and is worked out again on every bind, so a
                    // redraw moves it to the last tapped method.
                    if (paymentID != null && paymentID.equals(entity.getPaymentId())){
                        mPayCb.setChecked(true);
                    }else{
                        mPayCb.setChecked(false);
                    }

                    // Code "1" gets the PayPal logo, code "2" the credit-card logo, and any other
                    // code the payment_ship icon.
                    if (entity.getPaymentCode().equals("1")){
                        mPayLogo.setImageResource(R.mipmap.pay_paypal);
                    }else if (entity.getPaymentCode().equals("2")){
                        mPayLogo.setImageResource(R.mipmap.pay_credit);
                    }else {
                        mPayLogo.setImageResource(R.mipmap.payment_ship);
                    }
                    mPayName.setText(entity.getPaymentName());

                    // The listener is set again at every bind. Each tap stores the tapped row's id
                    // and code and redraws all rows; the choice reaches the server only when the
                    // dialog's change button calls initChangePaymentSoap.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            paymentID = paymentList.get(position).getPaymentId();
                            paymentCode = paymentList.get(position).getPaymentCode();
                            notifyDataSetChanged();
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        }else{
            commonPaymentRecyAdapter.setNewData(paymentList);
        }
        payRecycleView.setAdapter(commonPaymentRecyAdapter);
    }

    /**
     * Follows the same pattern as the payment picker but lists cancel reasons in the payment row
     * layout with the logo hidden; the list view is passed in because only the dialog holds it.
     */
    private void initCancleItemAdapter(RecyclerView recyclerView){
        LinearLayoutManager manager = new LinearLayoutManager(Tag);
        recyclerView.setLayoutManager(manager);

        if(commonCancleRecyAdapter == null){
            commonCancleRecyAdapter = new CommonRecyAdapter<CancleReasonEntity>(Tag,cancleReasonList,R.layout.item_payment) {
                @Override
                public void convert(ViewRecyHolder holder, CancleReasonEntity entity, int position) {

                    TextView mPayName = (TextView) holder.getView(R.id.text_payment_name);
                    ImageView mPayLogo = (ImageView) holder.getView(R.id.image_paylogo_small);
                    CheckBox mPayCb = (CheckBox) holder.getView(R.id.cb_payment);

                    // cancleID starts empty, so no row is checked until the user taps one.
                    if (cancleID.equals(entity.getReasonId())){
                        mPayCb.setChecked(true);
                    }else{
                        mPayCb.setChecked(false);
                    }
                    mPayLogo.setVisibility(View.GONE);
                    mPayName.setText(entity.getTitle());

                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            // A tap stores the reason id, which initCancleOrederSoap later sends
                            // as "reasonId".
                            cancleID = cancleReasonList.get(position).getReasonId();
                            notifyDataSetChanged();
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        }else{
            commonCancleRecyAdapter.setNewData(cancleReasonList);
        }
        recyclerView.setAdapter(commonCancleRecyAdapter);
    }

    /**
     * 更换支付方式
     */
    private void initChangePaymentSoap(){
        // Sends the picked paymentID for this order. On success the loading dialog stays open
        // while intiSoap(false) reloads the page, and the reload closes it. On any failure it is
        // closed here with a toast.
        showClickLoading(getResources().getString(R.string.loading));
        Map<String,String> params = new HashMap<>();
        params.put("orderId", orderID);
        params.put("paymentId", paymentID);
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn("/order/payment", header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----CheckOut result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);

                    if (header.getRspCode().equals("0")) {
                        // The reload brings back the server's payment id and code, so the screen
                        // shows the stored method rather than the local selection.
                        intiSoap(false);
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initReOrderSoap(){
        // Posts the order id to the reorder endpoint. On success it shows the added toast, marks
        // the cart as changed and asks the bag screen to refresh.
        showClickLoading(getResources().getString(R.string.loading));
        Map<String,String> params = new HashMap<>();
        params.put("orderId", orderID);

        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn("/order/reorder", header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----reorder result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);

                    if (header.getRspCode().equals("0")) {
                        Toast.makeText(Tag,getResources().getString(R.string.add_success),Toast.LENGTH_SHORT).show();
                        // CartChange is a static flag; the bag fragment is refreshed at once only
                        // when its refresh layout already exists.
                        BagFragment.CartChange = "yes";
                        if (BagFragment.getInstance().mRefreshLayout != null) {
                            BagFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                    }
                    // The loader is closed once here, for both a server success and a server
                    // error.
                    hideClickLoading();
                }catch (JSONException e){
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * 付款申请
     * @param OrderID
     * @param type "paypal" 或 "card"
     */
    private void initPaymentSoap(final String OrderID, final String type){
        // Requests checkout data for the order and hands it to CheckoutPaymentManager. Type "card"
        // opens card payment and keeps this screen; "paypal" opens the PayPal URL and finishes
        // this screen; any other type only closes the loader.
        showClickLoading(getResources().getString(R.string.loading));
        Map<String,String> params = new HashMap<>();
        params.put("orderId", OrderID);

        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn(UrlManager.URL_CheckOut_Payment, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);

                    if (header.getRspCode().equals("0")) {
                        // The pay-action analytics event is reported as soon as the server accepts
                        // the request, before the payment screen opens.
                        GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action,
                                GAUtils.GA_Action_PayAction, GAUtils.GA_Action_PayAction, 0L);

                        // The entity is stored in the field and tagged with the order id, so
                        // initPaymentPaypalSoap can later read its revenue.
                        mCheckoutPaymentEntity = JsonUtils.fromJsonObject(responseJson.toString(),CheckoutPaymentEntity.class);
                        mCheckoutPaymentEntity.setOrderId(OrderID);
                        if (type.equals("card")) {
                            CheckoutPaymentManager.CardPayIntent(Tag, mCheckoutPaymentEntity);
                        } else if (type.equals("paypal")) {
                            CheckoutPaymentManager.PaypalPayIntent(Tag, mCheckoutPaymentEntity.getPaypalUrl(),getString(R.string.payment));
                            finish();
                        }
                        hideClickLoading();
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);

                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                hideClickLoading();
            }
        });
    }

    /**
     * 付款申请
     * @param OrderID
     * @param paypalid
     */
    private void initPaymentPaypalSoap(final String OrderID, String paypalid){
        // Reports a PayPal payment id to the server. It uses its own MyLoadingDialog rather than
        // the click loader, and every outcome dismisses that dialog.
        myLoadingDialog = new MyLoadingDialog(Tag,getResources().getString(R.string.loading_paypal));
        myLoadingDialog.show();
        PayPalIDEntity.PayID payResponse = new PayPalIDEntity.PayID();
        payResponse.setId(paypalid);
        PayPalIDEntity entity = new PayPalIDEntity();
        entity.setResponse(payResponse);
        // Serialises a PayPalIDEntity whose response id is the PayPal id. HTML escaping is turned
        // off so characters such as <, >, = and & stay literal in the JSON text sent as
        // "paypalConfirmation".
        String iDinfo = new GsonBuilder().disableHtmlEscaping().create().toJson(entity);
        Log.i("----111-----",iDinfo);

        Map<String,String> params = new HashMap<>();
        params.put("orderId", OrderID);
        params.put("paypalConfirmation", iDinfo);

        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn(UrlManager.URL_Payment_Paypal, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);

                    // A server success and a server error both end on PaymentResultActivity and
                    // close this screen. The extras carry the field orderID, the result word, and
                    // either the revenue or rspDesc.
                    if (header.getRspCode().equals("0")) {
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID",orderID);
                        intent.putExtra("revenue",mCheckoutPaymentEntity.getRevenue());
                        intent.putExtra("result","success");

                        startActivity(intent);
                        finish();

                    } else {
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("result","failed");
                        intent.putExtra("orderID",orderID);
                        // desc is kept so that a later fail dialog or a PayPal network error can
                        // forward the same text.
                        desc = header.getRspDesc();
                        intent.putExtra("rspDesc",desc);
                        startActivity(intent);
                        finish();

                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                    }
                    myLoadingDialog.dismiss();
                }catch (JSONException e){
                    e.printStackTrace();
                    myLoadingDialog.dismiss();

                    // An unreadable reply keeps this screen open and offers a retry with the same
                    // order and PayPal ids.
                    showFailDialog(OrderID, paypalid);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                myLoadingDialog.dismiss();

                // A transport failure takes the same retry path as an unreadable reply.
                showFailDialog(OrderID, paypalid);
            }
        });
    }

    private void intiCancleReasonSoap(){
        // Loads the cancel reasons with no parameters and opens the reason dialog only on success.
        // This request passes 0 where the other requests pass 1.
        showClickLoading(getResources().getString(R.string.loading));
        Map<String,String> params = new HashMap<>();

        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn("/order/cancel/tips", header, 0, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("cancle list-----",result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);

                    if (header.getRspCode().equals("0")) {
                        // The "orderCancel" array replaces cancleReasonList before
                        // initCancleDialog builds or refreshes the adapter from it.
                        JSONArray jsonArray = responseJson.getJSONArray("orderCancel");
                        cancleReasonList = JsonUtils.fromJsonList(jsonArray.toString(),CancleReasonEntity.class);
                        initCancleDialog();
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                    }
                    hideClickLoading();
                }catch (JSONException e){
                    e.printStackTrace();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                    hideClickLoading();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                Log.e("result--------", errorMsg);
                hideClickLoading();
            }
        });
    }

    private void initCancleOrederSoap(){
        // Cancels the order with the chosen reason. On success, intiSoap(false) reloads the page,
        // closes the loader and, once the status reads "canceled", hides the cancel and payment
        // views.
        showClickLoading(getResources().getString(R.string.loading));
        Map<String,String> params = new HashMap<>();
        params.put("orderId", orderID);
        params.put("reasonId", cancleID);

        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager manager = OkHttpManager.getInstance(Tag);
        manager.requestAsyn("/order/cancel", header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----cancle result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(),ResponseHeader.class);

                    if (header.getRspCode().equals("0")) {
                        intiSoap(false);
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                    hideClickLoading();
                    Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                Toast.makeText(Tag,getResources().getString(R.string.network_error_toast),Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Opens the payment picker. The dialog is shown before its list is looked up, and
     * initPayItemAdapter then fills that list. Close and the top area only cancel; text_change
     * sends the choice and then closes.
     */
    private void initBottomDialog(){
        dialogBottom =  new BottomDialog(Tag,R.layout.item_pay_dialog, dialogIds);
        dialogBottom.show();

        payRecycleView = (RecyclerView) dialogBottom.findViewById(R.id.recyclerview_pay);
        initPayItemAdapter();
        //切换去付款方式
        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View view) {
                switch (view.getId()){
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.layout_top:
                        dialog.cancel();
                        break;
                    case R.id.text_change:
                        initChangePaymentSoap();
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Raises the static OrderListActivity.OrderChange flag as soon as the dialog opens, whether or
     * not a reason is confirmed.
     */
    private void initCancleDialog(){
        OrderListActivity.OrderChange = true;
        dialogBottom =  new BottomDialog(Tag,R.layout.item_cancleorder_dialog, dialogCancleIds);
        dialogBottom.show();

        RecyclerView recyclerView = (RecyclerView) dialogBottom.findViewById(R.id.recyclerview_reason);
        initCancleItemAdapter(recyclerView);
        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View view) {
                switch (view.getId()){
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.layout_top:
                        dialog.cancel();
                        break;
                    case R.id.text_sure:
                        // Confirm sends the cancel request only when a reason has been chosen;
                        // otherwise it just closes the dialog.
                        if (!cancleID.equals("") && cancleID != null){
                            initCancleOrederSoap();
                            dialog.cancel();
                        } else{
                            dialog.cancel();
                        }

                        break;
                }
            }
        });
    }

    /**
     * Offers a retry after the PayPal confirmation could not be sent or read. Close opens the
     * failed result page but keeps this screen; cancel opens that page and finishes; try again
     * repeats initPaymentPaypalSoap with the same ids.
     */
    private void showFailDialog(final String OrderID, final String paypalid) {
        // The shared mChooseIds and mChooseDialog fields are replaced on each call, so only the
        // newest choose dialog is referenced.
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);

        mChooseDialog = new ChooseAlertDialog(Tag,R.layout.dialog_choose,mChooseIds);
        mChooseDialog.show();
        TextView mTitle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView mCancle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView mSure = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);

        mTitle.setText(getResources().getString(R.string.net_error));
        mCancle.setText(getResources().getString(R.string.cancle));
        mSure.setText(getResources().getString(R.string.try_again));

        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()){
                    case R.id.image_close:
                        dialog.cancel();
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID",OrderID);
                        intent.putExtra("result","failed");
                        intent.putExtra("rspDesc",desc);

                        startActivity(intent);
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        Intent intent1 = new Intent(Tag, PaymentResultActivity.class);
                        intent1.putExtra("orderID",OrderID);
                        intent1.putExtra("result","failed");
                        intent1.putExtra("rspDesc",desc);

                        startActivity(intent1);
                        finish();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        initPaymentPaypalSoap(OrderID, paypalid);
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation before reordering; only the confirm button reports the analytics event
     * and starts the reorder request.
     */
    private void showReorderDialog() {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);

        mChooseDialog = new ChooseAlertDialog(Tag,R.layout.dialog_choose,mChooseIds);
        mChooseDialog.show();
        TextView mTitle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView mCancle = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView mSure = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);

        mTitle.setText(getResources().getString(R.string.reorder_info));
        mCancle.setText(getResources().getString(R.string.cancle));
        mSure.setText(getResources().getString(R.string.sure));

        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()){
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_sure:
                        GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action,
                                GAUtils.GA_Action_OrderDetailReorder, GAUtils.GA_Action_OrderDetailReorder, 0L);
                        initReOrderSoap();
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        mUser = SharePerfaceUtils.getUser(Tag);
    }

    /**
     * Shown to guests who tap support. The local mChooseIds list shadows the field that the other
     * dialogs use.
     */
    private void showSignInDialog() {
        List<Integer> mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.image_nologin_dialog);
        mChooseIds.add(R.id.text_dialog_signin);

        mNoSignInDialog = new NoSignInDialog(Tag,R.layout.dialog_nologin,mChooseIds);
        mNoSignInDialog.show();
        ImageView mLogo = (ImageView) mNoSignInDialog.findViewById(R.id.image_nologin_dialog);
        EditText mEmail = (EditText) mNoSignInDialog.findViewById(R.id.edit_dialog_nologin);
        TextView mSure = (TextView) mNoSignInDialog.findViewById(R.id.text_dialog_signin);

        // setFlags replaces every paint flag with underline alone, so the next line turns
        // anti-aliasing back on.
        mSure.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        mSure.getPaint().setAntiAlias(true);//抗锯齿
        mNoSignInDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(NoSignInDialog dialog, View view) {
                switch (view.getId()){
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.image_nologin_dialog:
                        // The image acts as the send button. A valid email opens support chat with
                        // that email and an empty name; an invalid one only shows a toast and
                        // keeps the dialog open.
                        if (EmailUtils.EmailVerify(mEmail.getText())){
                            IntentKayaKoUtil.IntentKayako(mEmail.getText().toString(),"",Tag);
                            dialog.cancel();
                        }else{
                            Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.id.text_dialog_signin:
                        Intent intent = new Intent(Tag, LoginActivity.class);
                        // Login is opened for a result with TO_LOGIN, and onResume then picks up
                        // the new user.
                        startActivityForResult(intent, IntentCodeManager.TO_LOGIN);
                        dialog.cancel();
                        break;
                }
            }
        });
    }


    /**
     * 处理PayPal支付的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to PayPalHelper, which chooses the
        // callback; data is logged even when it is null.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("-------支付成功------", data + "");

        PayPalHelper.getInstance().confirmPayResult(Tag, requestCode, resultCode, data, new PayPalHelper.DoResult() {
            @Override
            public void confirmSuccess(String ID) {
                Log.i("-------------", "支付成功"+ID);
                // A confirmed PayPal id is reported to the server for this screen's order.
                initPaymentPaypalSoap(orderID, ID);
            }

            @Override
            public void confirmNetWorkError() {
                Log.i("", "支付失败");
                // desc is null here unless an earlier confirmation request failed with a server
                // message; this screen stays open underneath.
                Intent intent = new Intent(Tag, PaymentResultActivity.class);
                intent.putExtra("orderID",orderID);
                intent.putExtra("result","failed");
                intent.putExtra("rspDesc",desc);

                startActivity(intent);
            }

            @Override
            public void customerCanceled() {
                // A cancel logs a Firebase event with an empty bundle, reports it to the tracker,
                // and leaves the user on this screen.
                Bundle bundle = new Bundle();
                MyApplication.mFirebaseAnalytics.logEvent(GAUtils.GA_Action_PayCancel,bundle);
                GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action,
                        GAUtils.GA_Action_PayCancel, GAUtils.GA_Action_PayCancel, 0L);
                Log.i("", "支付取消");
            }

            @Override
            public void confirmFuturePayment() {

            }

            @Override
            public void invalidPaymentConfiguration() {

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The activity start and stop are reported to analytics in pairs, in onStart and onStop.
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }

    @Override
    protected void onDestroy() {
        // Stops the PayPal service and closes the click loader, in case a request is still running
        // when the screen goes away.
        super.onDestroy();
        //停止PayPayl服务
        PayPalHelper.getInstance().stopPayPalService(Tag);
        if (mClickLoadingDialog != null){
            mClickLoadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click target registered in initView arrives here. Several branches first raise
        // OrderListActivity.OrderChange.
        switch (v.getId()){
            case R.id.text_reload:
                // Reload shows the full-page loader again, as on first entry.
                intiSoap(true);
                break;
            case R.id.image_back:
                finish();

                break;
            case R.id.text_order_copy:
                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setPrimaryClip(ClipData.newPlainText("", orderEntity.getIncrementId()));
                Toast.makeText(Tag,getResources().getString(R.string.copy_success),Toast.LENGTH_SHORT).show();
                break;
            // The reorder itself waits for confirmation in showReorderDialog.
            case R.id.image_reorder:
                OrderListActivity.OrderChange = true;
                showReorderDialog();
                break;
            case R.id.text_editpayment:
                OrderListActivity.OrderChange = true;
                initBottomDialog();
                break;
            case R.id.text_order_cancle:
                intiCancleReasonSoap();
                break;
            case R.id.text_order_support:
                // A missing or "nologin" login state counts as a guest and opens the sign-in
                // dialog; otherwise support chat opens with the stored user's email and full name.
                if(SharePerfaceUtils.getLoginState(Tag) == null || SharePerfaceUtils.getLoginState(Tag).equals("nologin")){
                    showSignInDialog();
                }else{
                    IntentKayaKoUtil.IntentKayako(mUser.getEmail(), mUser.getFirstName() + " " + mUser.getLastName(), Tag);
                }
                break;
            case R.id.text_order_more:
                OrderListActivity.OrderChange = true;
                // Switches between the first three nodes and all nodes. A moreStatus of 2 (three
                // or fewer nodes) matches neither branch, so the tap only raises the flag.
                if (moreStatus == 0){
                    mMoreText.setText("Less");
                    moreStatus = 1;
                    initTrackAdapter(orderNodeList);
                }else if (moreStatus == 1){
                    mMoreText.setText("More");
                    moreStatus = 0;
                    initTrackAdapter(track3List);
                }
                break;
            case R.id.layout_paytype:
                OrderListActivity.OrderChange = true;
                // Pay button: code "1" starts PayPal, code "2" starts card payment, and any other
                // code shows the server's payment tips and opens the payment picker.
                if (paymentCode.equals("1")){
                    initPaymentSoap(orderID,"paypal");
                }else if (paymentCode.equals("2")){
                    initPaymentSoap(orderID,"card");
                }else{
                    Toast.makeText(Tag,orderEntity.getPaymentTips(),Toast.LENGTH_LONG).show();
                    OrderListActivity.OrderChange = true;
                    initBottomDialog();
                }
                break;
        }
    }

}
