/*
 * Shows the user's orders in a paged, pull-to-refresh list and lets a pending order be paid again
 * by card or PayPal. intiSoap posts page requests to "/order" and either rebuilds the list for
 * page 1 or appends later pages, switching the loading, error, empty and no-more views. Tapping a
 * row's pay area calls initPaymentSoap, which fetches checkout data and hands off to
 * CheckoutPaymentManager. A PayPal result reaching onActivityResult goes through PayPalHelper, and
 * a confirmed payment id is posted by initPaymentPaypalSoap, which opens PaymentResultActivity or
 * a retry dialog. The static OrderChange flag, set when a payment starts, makes onResume refresh
 * the list.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.CheckoutPaymentEntity;
import com.Brivovo.moudle.OrderEntity;
import com.Brivovo.moudle.PageInfo;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.PayPalIDEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.services.PaypalBackService;
import com.Brivovo.thirdparty.paypal.CheckoutPaymentManager;
import com.Brivovo.thirdparty.paypal.PayPalHelper;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.ChooseAlertDialog;
import com.Brivovo.views.MyHeaderView;
import com.Brivovo.views.MyLoadingDialog;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.GsonBuilder;
import com.paypal.android.sdk.payments.PayPalItem;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.header_view)
    private MyHeaderView mHeaderView;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    @ViewInject(R.id.recyclerview_order)
    private RecyclerView mOrderRecycleView;

    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;

    @ViewInject(R.id.text_page_add)
    private TextView mAddText;

    @ViewInject(R.id.layout_nomore)
    private LinearLayout mNoMoreLayout;

    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;

    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;

    @ViewInject(R.id.text_notice_bigtitle)
    private TextView mBigTitleText;

    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;

    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;

    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;

    @ViewInject(R.id.text_reload)
    private TextView mReloadText;

    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;

    /**
     * One-based page number for the next request. A pull-refresh sets it to 1 and a load-more adds
     * 1 before calling intiSoap. The success callback reads it to decide whether to replace or
     * append the list.
     */
    private int pageNumber = 1;

    /**
     * Rows per page, sent as a string inside the pageInfo JSON and used again by the server's echo
     * to decide whether more pages remain.
     */
    private int pageSize = 20;

    /**
     * Created on the first initAdapter call and reused afterwards; later pages only notify it of
     * changes.
     */
    private CommonRecyAdapter<OrderEntity> commonOrderRecyAdapter;

    /**
     * Id of the order the user last tapped. The PayPal result in onActivityResult carries no order
     * id, so confirmSuccess and confirmNetWorkError read it from here.
     */
    private String OrderID = "";

    /**
     * Holds the "goDetail" extra; "yes" makes initView open OrderDetailActivity straight away.
     */
    private String goDetail = "no";

    /**
     * Static, so it is shared by every instance. initPaymentSoap sets it when a payment screen is
     * started, and onResume reads it and clears it, so one payment causes one refresh.
     */
    public static boolean OrderChange = false;

    /**
     * Backing list passed to the adapter. Row click handlers index into it by position, so it must
     * stay in step with what the adapter shows.
     */
    private List<OrderEntity> orderList = new ArrayList<>();

    /**
     * Filled by a successful initPaymentSoap response. initPaymentPaypalSoap later reads its
     * revenue for the success screen.
     */
    private CheckoutPaymentEntity mCheckoutPaymentEntity = new CheckoutPaymentEntity();

    private PayPalItem[] items;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // getStringExtra returns null when the extra is absent, which is why the check below tests
        // for null before comparing.
        goDetail = getIntent().getStringExtra("goDetail");
        // Animates every character of the loading text as a repeating wave with a one-second loop.
        JumpingBeans.with(mLoadingText).makeTextJump(0,mLoadingText.getText().length()).setIsWave(true).setLoopDuration(1000).build();
        // The detail screen opens on top while this activity still goes on to load its list, so
        // going back from the detail lands on the order list.
        if (goDetail != null && goDetail.equals("yes")){
            OrderID = getIntent().getStringExtra("orderId");
            Intent intent = new Intent(Tag, OrderDetailActivity.class);
            intent.putExtra("id", OrderID);
            startActivity(intent);
        }
        // mTracker is the analytics tracker later passed to GAUtils.reportClickEvent for pay and
        // cancel events.
        mTracker = ((MyApplication)getApplication()).getDefaultTracker();
        // The list sits inside a NestedScrollView. Turning off its own nested scrolling lets the
        // outer view scroll everything as one, and the focus settings keep the list from taking
        // focus.
        mOrderRecycleView.setFocusableInTouchMode(false);
        mOrderRecycleView.setNestedScrollingEnabled(false);
        mOrderRecycleView.setFocusable(false);
        mReloadText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        // The no-data page's button is relabelled as reload. Its click reaches onClick and
        // restarts a full first load.
        mAddText.setText(getResources().getString(R.string.reload));
        // View.setOnScrollChangeListener exists only from API 23, so older devices keep the
        // toolbar title as it is.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // location[1] is the big title's top edge in window pixels. At 240 it is still
                    // well below the toolbar, so the toolbar title is blank. Once scrolling brings
                    // it to 100 or less, for example 80, the toolbar shows the "order" string in
                    // its place.
                    int location[]=new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    if(location[1]>100){
                        mTitleText.setText("");
                    }else{
                        mTitleText.setText(getResources().getString(R.string.order));
                    }
                }
            });
        }
        // mUser can be null for a guest. Every request below catches the resulting exception and
        // falls back to an empty cid.
        mUser= SharePerfaceUtils.getUser(Tag);
        mBackImg.setOnClickListener(this);
        // Refresh listeners are set before the first request so that gestures made during the
        // initial load already page correctly.
        initRefresh();
        intiSoap(true);
    }

    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the success callback clear orderList and rebuild the
                // adapter rather than append.
                pageNumber = 1;
                intiSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request. The success callback then sees a value
                // above 1 and appends.
                pageNumber += 1;
                intiSoap(false);
            }
        });
    }

    /**
     * isFrist true is used for the initial load and the reload buttons: full-screen spinner, data
     * hidden, load-more off. False is used by the pull gestures, which have their own indicators.
     */
    private void intiSoap(boolean isFrist) {
        if (isFrist){
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
            mRefreshLayout.setEnableLoadMore(false);
        }else {
            mLoadingLayout.setVisibility(View.GONE);
            mRefreshLayout.setEnableLoadMore(true);
        }
        // Page size and number go to the server as strings inside one JSON object, sent as the
        // single form field "pageInfo". HTML escaping is off so characters such as '=' are not
        // turned into unicode escapes.
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize(pageSize + "");
        pageInfo.setPageNumber(pageNumber + "");
        String jsonItem=new GsonBuilder().disableHtmlEscaping().create().toJson(pageInfo);
        HashMap<String, String> params = new HashMap<>();
        params.put("pageInfo", jsonItem);
        HeaderEntity headerEntity = new HeaderEntity();
        // With no user, mUser.getMemberId() throws a NullPointerException. The catch then sends an
        // empty cid and the currency the user picked in preferences.
        try{
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/order", headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                // The error page is hidden and the data area shown before parsing. The
                // JSONException branch below reverses this if the body is malformed.
                Log.i("-------order result----", result);
                mRefreshLayout.setEnableLoadMore(true);
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(), ResponseHeader.class);
                    // rspCode "0" marks success. Any other code only shows the server's rspDesc as
                    // a toast and leaves the current list as it was.
                    if (header.getRspCode().equals("0")) {
                        PageInfoEntity pageInfo = JsonUtils.fromJsonObject(responseJson.getJSONObject("pageInfo").toString(), PageInfoEntity.class);
                        JSONArray array = responseJson.getJSONArray("orderList");
                        // Page 1 replaces the contents and reinstalls the adapter. Later pages
                        // append to the same list and notify the existing adapter, which must
                        // already exist from an earlier page 1.
                        if (pageNumber == 1){
                            orderList.clear();
                            orderList.addAll(JsonUtils.fromJsonList(array.toString(), OrderEntity.class));
                            initAdapter();
                        }else {
                            orderList.addAll(JsonUtils.fromJsonList(array.toString(), OrderEntity.class));
                            commonOrderRecyAdapter.notifyDataSetChanged();
                        }
                        // An empty result on page 1 shows the no-data page over the list area.
                        if (orderList == null || orderList.size() < 1){
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        }else {
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                        // More pages remain while pageNumber * pageSize < totalCount. For
                        // example, with size 20 and total 45, page 2 gives 40 < 45, so load-more
                        // stays enabled; page 3 gives 60 >= 45, which shows the no-more footer and
                        // stops load-more.
                        if ((Integer.parseInt(pageInfo.getPageNumber()) * Integer.parseInt(pageInfo.getPageSize())) < Integer.parseInt(pageInfo.getTotalCount())){
                            mNoMoreLayout.setVisibility(View.GONE);
                            mRefreshLayout.setNoMoreData(false);
                        }else {
                            mNoMoreLayout.setVisibility(View.VISIBLE);
                            mRefreshLayout.setNoMoreData(true);
                        }
                    }else {
                        Toast.makeText(Tag,header.getRspDesc(),Toast.LENGTH_SHORT).show();
                    }
                    // Both refresh indicators are stopped whatever the code, since the request may
                    // have come from either gesture.
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mDataLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onReqFailed(final String errorMsg) {
                // The error page appears after a 1500 ms delay, so the refresh spinners keep
                // running briefly before the failure is shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mDataLayout.setVisibility(View.GONE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mRefreshLayout.setEnableLoadMore(false);
                        Log.e("result--------", errorMsg);
                    }
                }, 1500);
            }
        });
    }

    /**
     * A new LinearLayoutManager is set on every call. The adapter is built only once and
     * afterwards gets the same orderList through setNewData.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(Tag);
        mOrderRecycleView.setLayoutManager(layoutManager);
        if(commonOrderRecyAdapter == null) {
            commonOrderRecyAdapter = new CommonRecyAdapter<OrderEntity>(Tag, orderList, R.layout.item_order_list) {
                @Override
                public void convert(ViewRecyHolder holder, OrderEntity entity, final int position) {
                    ImageView mOrderTypeImage = (ImageView) holder.getView(R.id.image_order_type);
                    ImageView mPayLogoImage = (ImageView) holder.getView(R.id.image_paylogo);
                    TextView mOrderTypeText = (TextView) holder.getView(R.id.text_order_type);
                    TextView mOrderPayText = (TextView) holder.getView(R.id.text_order_pay);
                    TextView mOrderViewText = (TextView) holder.getView(R.id.text_order_view);
                    TextView mOrderDateText = (TextView) holder.getView(R.id.text_order_date);
                    TextView mOrderNumberText = (TextView) holder.getView(R.id.text_order_number);
                    TextView mOrderShiptoText = (TextView) holder.getView(R.id.text_order_ship);
                    TextView mOrderTotalText = (TextView) holder.getView(R.id.text_order_total);
                    RelativeLayout layoutPayPal = (RelativeLayout) holder.getView(R.id.layout_paypal);
                    mOrderTypeText.setText(entity.getStateLabel());
                    // The order date arrives as a string of seconds and is multiplied by 1000 for
                    // milliseconds. "60" becomes 60000 ms before formatting as MM-dd-yyyy. A
                    // non-numeric value makes parseLong throw.
                    mOrderDateText.setText(DateUtils.timeStampToDate((Long.parseLong(entity.getDate())) * 1000, "MM-dd-yyyy"));
                    mOrderShiptoText.setText(entity.getShipTo());
                    mOrderTotalText.setText(entity.getGrandTotal());
                    mOrderNumberText.setText("#"+entity.getIncrementId());
                    // Only the pending branch shows the pay layout. Canceled, processing and
                    // every other status hide it.
                    if (entity.getStatus().equals("canceled")) {
                        mOrderTypeImage.setImageResource(R.mipmap.order_cancell);
                        layoutPayPal.setVisibility(View.GONE);
                    }else if (entity.getStatus().equals("processing")){
                        mOrderTypeImage.setImageResource(R.mipmap.order_car);
                        layoutPayPal.setVisibility(View.GONE);
                    }else if (entity.getStatus().equals("pending")){
                        mOrderTypeImage.setImageResource(R.mipmap.order_card);
                        layoutPayPal.setVisibility(View.VISIBLE);
                    }else {
                        mOrderTypeImage.setImageResource(R.mipmap.order_complete);
                        layoutPayPal.setVisibility(View.GONE);
                    }
                    // Payment code "1" styles the pay area as a blue button with the logo image.
                    // Every other code gives a pink button with a text label.
                    if (entity.getPaymentCode().equals("1")){
                        layoutPayPal.setBackgroundResource(R.drawable.shape_pay_blue);
                        mPayLogoImage.setVisibility(View.VISIBLE);
                        mOrderPayText.setVisibility(View.GONE);
                    }else {
                        layoutPayPal.setBackgroundResource(R.drawable.shape_mainpink_round);
                        mPayLogoImage.setVisibility(View.GONE);
                        mOrderPayText.setVisibility(View.VISIBLE);
                    }
                    // Sets OrderID before starting payment so the PayPal result handlers can find
                    // it later. Code "1" pays through PayPal, "2" by card, and any other code
                    // shows the server's paymentTips as a long toast.
                    layoutPayPal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderID = orderList.get(position).getOrderId();
                            if (orderList.get(position).getPaymentCode().equals("1")){
                                initPaymentSoap(orderList.get(position).getOrderId(), "paypal");
                            }else if (orderList.get(position).getPaymentCode().equals("2")){
                                initPaymentSoap(orderList.get(position).getOrderId(), "card");
                            }else {
                                Toast.makeText(Tag,orderList.get(position).getPaymentTips(),Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                    // Runs on every bind and replaces the adapter-wide listener each time. The
                    // handler uses the position passed at click time, not the bound row's, to pick
                    // the order whose detail screen opens.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            OrderID = orderList.get(position).getOrderId();
                            Intent intent = new Intent(Tag, OrderDetailActivity.class);
                            intent.putExtra("id",OrderID);
                            startActivity(intent);
                        }
                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        }else {
            commonOrderRecyAdapter.setNewData(orderList);
        }
        mOrderRecycleView .setAdapter(commonOrderRecyAdapter);
    }

    /**
     * Requests checkout data for one order and starts the chosen payment screen. The click loading
     * indicator is hidden on every outcome: success, error code, bad JSON and request failure.
     */
    private void initPaymentSoap(String OrderID, final String type) {
        showClickLoading(getResources().getString(R.string.loading));
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", OrderID);
        HeaderEntity headerEntity = new HeaderEntity();
        try{
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_CheckOut_Payment, headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(), ResponseHeader.class);
                    if (header.getRspCode().equals("0")) {
                        // The pay-action analytics event is reported only when the server accepts
                        // the checkout request.
                        GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action, GAUtils.GA_Action_PayAction, GAUtils.GA_Action_PayAction, 0);
                        // The whole response object maps onto CheckoutPaymentEntity. The order id
                        // is then set from the argument, and the stored entity is later read for
                        // revenue.
                        mCheckoutPaymentEntity = JsonUtils.fromJsonObject(responseJson.toString(), CheckoutPaymentEntity.class);
                        mCheckoutPaymentEntity.setOrderId(OrderID);
                        // Card payment opens its own screen and this activity stays, so onResume
                        // sees OrderChange and refreshes. PayPal opens the returned URL and
                        // finishes this activity.
                        if (type.equals("card")){
                            CheckoutPaymentManager.CardPayIntent(Tag, mCheckoutPaymentEntity);
                            OrderChange = true;
                        }else if (type.equals("paypal")){
                            OrderChange = true;
                            CheckoutPaymentManager.PaypalPayIntent(Tag, mCheckoutPaymentEntity.getPaypalUrl(), getString(R.string.payment));
                            finish();
                        }
                        hideClickLoading();
                    } else {
                        Toast.makeText(Tag,header.getRspDesc(), Toast.LENGTH_SHORT).show();
                        hideClickLoading();
                    }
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
     * Server description from the last rejected PayPal confirmation. Until one happens it is null,
     * and the result screens receive a null "rspDesc".
     */
    private String desc;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stopService(new Intent(Tag, PaypalBackService.class));
        Log.i("-------支付成功------", data+"");
        PayPalHelper.getInstance().confirmPayResult(Tag, requestCode, resultCode, data, new PayPalHelper.DoResult() {
            @Override
            public void customerCanceled() {
                // A cancel is logged twice: to Firebase Analytics with an empty bundle and as a
                // tracker click event.
                Bundle bundle = new Bundle();
                MyApplication.mFirebaseAnalytics.logEvent(GAUtils.GA_Action_PayCancel,bundle);
                GAUtils.reportClickEvent(mTracker, GAUtils.GA_Action, GAUtils.GA_Action_PayCancel, GAUtils.GA_Action_PayCancel, 0);
                Log.i("", "支付取消");
            }
            @Override
            public void invalidPaymentConfiguration() {

            }
            @Override
            public void confirmSuccess(String paymentId) {
                Log.i("-------------","支付成功"+paymentId);
                // The payment id from PayPal is confirmed with the server for the order the user
                // tapped, kept in the OrderID field.
                initPaymentPaypalSoap(OrderID, paymentId);
            }
            @Override
            public void confirmFuturePayment() {

            }
            @Override
            public void confirmNetWorkError() {
                Log.i("", "支付失败");
                // A network error in the PayPal flow goes straight to the failure result screen,
                // carrying whatever desc holds.
                Intent intent = new Intent(Tag, PaymentResultActivity.class);
                intent.putExtra("orderID", OrderID);
                intent.putExtra("result", "failed");
                intent.putExtra("rspDesc", desc);
                startActivity(intent);
            }
        });
    }

    /**
     * Wraps the PayPal payment id as {"response":{"id":...}} and posts it with the order id. The
     * OrderID parameter shadows the field of the same name, and the retry dialog calls this again
     * with the same two values.
     */
    private void initPaymentPaypalSoap(String OrderID, String paymentId) {
        // A new loading dialog is created per attempt and dismissed on every path below, so a
        // retry does not leave an old one showing.
        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading_paypal));
        myLoadingDialog.show();
        PayPalIDEntity.PayID payID = new PayPalIDEntity.PayID();
        payID.setId(paymentId);
        PayPalIDEntity payPalIDEntity = new PayPalIDEntity();
        payPalIDEntity.setResponse(payID);
        String json=new GsonBuilder().disableHtmlEscaping().create().toJson(payPalIDEntity);
        Log.i("----111-----", json);
        HashMap<String, String> params = new HashMap<>();
        params.put("orderId", OrderID);
        params.put("paypalConfirmation", json);
        HeaderEntity headerEntity = new HeaderEntity();
        try{
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Payment_Paypal, headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----payment result----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseJson = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseJson.getJSONObject("header").toString(), ResponseHeader.class);
                    // On success the result screen gets the revenue from the checkout entity saved
                    // by initPaymentSoap, and this activity closes.
                    if (header.getRspCode().equals("0")) {
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", OrderID);
                        intent.putExtra("result", "success");
                        intent.putExtra("revenue",mCheckoutPaymentEntity.getRevenue());
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", OrderID);
                        intent.putExtra("result", "failed");
                        // The rejection text is saved in desc so the failure screen and any later
                        // failure path carry the same message.
                        desc = header.getRspDesc();
                        intent.putExtra("rspDesc", desc);
                        startActivity(intent);
                        finish();
                        Toast.makeText(Tag,header.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    myLoadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    myLoadingDialog.dismiss();
                    // Unparseable replies and request failures both offer a retry through
                    // showFailDialog, since the payment may already be complete at PayPal.
                    showFailDialog(OrderID,paymentId);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                hideClickLoading();
                myLoadingDialog.dismiss();
                showFailDialog(OrderID,paymentId);
            }
        });
    }

    /**
     * Three outcomes: cancel opens the failure result and finishes this activity; "try again"
     * repeats the confirmation with the same order and payment ids; the close icon opens the
     * failure result but leaves this activity underneath.
     */
    private void showFailDialog(final String OrderID, final String paymentId) {
        // The ids are passed with the dialog layout to ChooseAlertDialog. Clicks on them arrive in
        // the listener set below.
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();
        TextView title = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        TextView cancelText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView sureText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);
        title.setText(getResources().getString(R.string.net_error));
        cancelText.setText(getResources().getString(R.string.cancle));
        sureText.setText(getResources().getString(R.string.try_again));
        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                switch (view.getId()) {
                    case R.id.text_dialog_cancle:
                        dialog.cancel();
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", OrderID);
                        intent.putExtra("result", "failed");
                        intent.putExtra("rspDesc", desc);
                        startActivity(intent);
                        finish();
                        break;
                    case R.id.text_dialog_sure:
                        dialog.cancel();
                        initPaymentPaypalSoap(OrderID,paymentId);
                        break;
                    case R.id.image_close:
                        dialog.cancel();
                        Intent intent2 = new Intent(Tag, PaymentResultActivity.class);
                        intent2.putExtra("orderID", OrderID);
                        intent2.putExtra("result", "failed");
                        intent2.putExtra("rspDesc", desc);
                        startActivity(intent2);
                        break;
                }
            }
        });
    }

    /**
     * Returns the layout resource that BaseActivity uses for this screen.
     */
    @Override
    protected int LayoutResources() {
        return R.layout.activity_order_list;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports screen start and stop to analytics, paired so each visible period is counted.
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
    protected void onResume() {
        super.onResume();
        // Each return to this screen scrolls back to the top, which also resets the toolbar title
        // logic above.
        mScrollView.fullScroll(View.FOCUS_UP);
        // autoRefresh runs the pull-refresh listener, which reloads from page 1. The flag is
        // cleared so only one refresh follows a payment.
        if (OrderChange){
            mRefreshLayout.autoRefresh();
            OrderChange = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_back:
                // Sets MainActivity's static ChooseTab to 4 before closing this screen.
                MainActivity.ChooseTab = 4;
                finish();
                break;
            // Both reload controls restart a full-screen first load using the current pageNumber.
            case R.id.text_page_add:
                intiSoap(true);
                break;
            case R.id.text_reload:
                intiSoap(true);
                break;
            default:
                break;
        }
    }
}
