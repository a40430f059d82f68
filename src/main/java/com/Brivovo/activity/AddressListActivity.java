/*
 * Shows the user's saved addresses, loaded from the server, in one of two modes set by the
 * "choose" intent extra. In "yes" mode, tapping a row returns that address to the caller with
 * result code 3003, and the row whose id matches the "address" extra is checked. In any other
 * mode, rows open NewAddressActivity for editing, can be deleted after a confirmation dialog, and
 * a non-default row can be made the default. Delete and set-default requests call autoRefresh on
 * success, which reaches intiSoap(false) through the refresh listener and refills addressList
 * before the adapter is rebound.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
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
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.AddressEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.ChooseAlertDialog;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as the click listener for the back, add, reload and empty-page add views registered in
 * initView.
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.recyclerview_address)
    private RecyclerView mRecycleView;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;
    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;
    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.image_add)
    private ImageView mAddImg;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    /**
     * Static, so it is shared by every instance and outlives this screen; onResume reads it and
     * resets it to false after triggering a reload.
     */
    public static boolean AddressChange;
    /**
     * Replaced in initView by the "address" extra; in picker mode each row's id is compared with
     * it to decide which row shows as chosen.
     */
    private String addressid = "";
    /**
     * Replaced in initView by the "choose" extra; "yes" selects picker mode in convert, and any
     * other value selects the manage mode.
     */
    private String choose = "no";
    /**
     * The same list instance is handed to the adapter, so intiSoap refills it in place rather than
     * assigning a new list.
     */
    private List<AddressEntity> addressList = new ArrayList<>();
    /**
     * Created on the first call to initAdapter and reused by every later reload.
     */
    private CommonRecyAdapter<AddressEntity> commonAddrRecyAdapter;

    @Override
    protected int LayoutResources() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        MyApplication.NowActivity = this;

        // With focus and nested scrolling turned off, the outer NestedScrollView does all the
        // scrolling and the list lays out at full height inside it.
        mRecycleView.setFocusableInTouchMode(false);
        mRecycleView.setFocusable(false);
        mRecycleView.setNestedScrollingEnabled(false);

        // The request headers below wrap every read of mUser in a try block, falling back to an
        // empty cid and the stored currency choice if it throws.
        mUser = SharePerfaceUtils.getUser(Tag);

        mBackImg.setOnClickListener(this);
        mAddImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        choose = getIntent().getStringExtra("choose");
        addressid = getIntent().getStringExtra("address");
        // Animates every character of the loading text as a wave on a 1000 ms loop.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();
        // Only pull-to-refresh is enabled; the list has no paging, so load-more stays off.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setEnableLoadMore(false);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull reloads without the full-page loading layer, leaving the refresh header
                // as the only progress indicator.
                intiSoap(false);
            }
        });
        // View.setOnScrollChangeListener needs API 23, so on older devices the small title is
        // never updated by scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int i, int i1, int i2, int i3) {
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    // For example, if the big title's top is at y = 240 it is still on screen, so
                    // the bar title is cleared; at y = 60 it has scrolled up and the bar shows the
                    // address title.
                    if (location[1] > 100) {
                        mTitleText.setText("");
                    } else {
                        mTitleText.setText(getResources().getString(R.string.address));
                    }
                }
            });
        }
        // The first load covers the page with the loading layer until the request returns.
        intiSoap(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AddressChange) {
            // autoRefresh animates the header and fires the OnRefreshListener, which runs
            // intiSoap(false); clearing the flag afterwards keeps later resumes from reloading
            // again.
            mRefreshLayout.autoRefresh();
            AddressChange = false;
        }
    }

    /**
     * isLoad true shows the full-page loading layer and hides the data. false is the
     * pull-to-refresh path, where the refresh header is the only indicator. Every outcome ends by
     * hiding the loading layer and finishing the refresh.
     */
    private void intiSoap(boolean isLoad) {
        if (isLoad) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadMore(false);
            // Loads the refresh_new resource through Glide into the loading image for the
            // full-page loader.
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
        } else mLoadingLayout.setVisibility(View.GONE);
        // The list request sends no body fields; the user is identified only through the header.
        HashMap<String, String> params = new HashMap<>();
        HeaderEntity header = new HeaderEntity();
        // Any exception here, such as mUser being null, switches to an empty cid and the currency
        // chosen in preferences.
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Address_List, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-------homeresult----", result);
                // The error page is hidden and data shown before parsing; the branches below may
                // hide the data layout again.
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                try {
                    JSONObject object = new JSONObject(result.toString());
                    JSONObject response = object.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    // Only rspCode "0" counts as success; any other code shows rspDesc in a toast
                    // and leaves the previous list on screen.
                    if (responseHeader.getRspCode().equals("0")) {
                        JSONArray addressArray = response.getJSONArray("addressList");
                        // Clearing and refilling keeps the adapter's reference valid, so a reload
                        // that returns fewer rows drops the old ones.
                        addressList.clear();
                        addressList.addAll(JsonUtils.fromJsonList(addressArray.toString(), AddressEntity.class));
                        if (addressList == null || addressList.size() < 1) {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                            mDataLayout.setVisibility(View.GONE);
                        } else {
                            mNoDataLayout.setVisibility(View.GONE);
                            mDataLayout.setVisibility(View.VISIBLE);
                        }
                        // Runs even when the list is empty so the adapter matches the cleared
                        // data.
                        initAdapter();
                    } else Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    mRefreshLayout.finishRefresh();
                    // Also closes the click loading dialog left open by a delete or set-default
                    // request, whose success path hands off to this reload.
                    hideClickLoading();
                    mLoadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    hideClickLoading();
                    mRefreshLayout.finishRefresh();
                    mDataLayout.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReqFailed(final String errorMsg) {
                // The error page appears only after 1500 ms; until then the refresh header or
                // loading layer stays visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideClickLoading();
                        mRefreshLayout.finishRefresh();
                        Log.e("result--------", errorMsg);
                        mDataLayout.setVisibility(View.GONE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                    }
                }, 1500);
            }
        });
    }

    /**
     * Sends only the addressId to the delete endpoint, showing the click loading dialog for the
     * duration of the request.
     */
    private void initDelSoap(AddressEntity address) {
        showClickLoading(getResources().getString(R.string.loading));
        final HashMap<String, String> params = new HashMap<>();
        params.put("addressId", address.getAddressId());
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Address_Del, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddreAdd result----", result);
                try {
                    JSONObject object = new JSONObject(result.toString());
                    JSONObject response = object.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        // The loading dialog is not hidden here; the reload fired by autoRefresh
                        // hides it when it succeeds or fails.
                        mRefreshLayout.autoRefresh();
                    } else {
                        hideClickLoading();
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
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
                hideClickLoading();
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Posts the whole address record to the edit endpoint, copying each field from the entity so
     * only the default flag changes.
     */
    private void initSetDefaultSoap(AddressEntity address) {
        showClickLoading(getResources().getString(R.string.loading));
        final HashMap<String, String> params = new HashMap<>();
        params.put("street", address.getStreet());
        params.put("lastName", address.getLastName());
        params.put("postcode", address.getPostcode());
        params.put("region", address.getRegion());
        params.put("regionId", address.getRegionId());
        // "1" marks the address as the default; this matches the value convert checks to show the
        // default label.
        params.put("isDefaultShipping", "1");
        params.put("firstName", address.getFirstName());
        params.put("telephone", address.getTelephone());
        params.put("city", address.getCity());
        params.put("fax", address.getFax());
        params.put("countryId", address.getCountryId());
        params.put("addressId", address.getAddressId());
        HeaderEntity header = new HeaderEntity();
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Address_Edit, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddreAdd result----", result);
                try {
                    JSONObject object = new JSONObject(result.toString());
                    JSONObject response = object.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        // As with delete, the reload started here is what dismisses the loading
                        // dialog.
                        mRefreshLayout.autoRefresh();
                    } else {
                        hideClickLoading();
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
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
                hideClickLoading();
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets a new LinearLayoutManager and reattaches the adapter on every call, so each reload
     * rebinds all rows.
     */
    private void initAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(Tag);
        mRecycleView.setLayoutManager(layoutManager);
        if (commonAddrRecyAdapter == null) {
            // convert runs for each bound row; holders are recycled, so every visibility, check
            // state and listener is set again on each bind.
            commonAddrRecyAdapter = new CommonRecyAdapter<AddressEntity>(Tag, addressList, R.layout.item_address_list) {

                @Override
                public void convert(ViewRecyHolder holder, final AddressEntity item, final int position) {
                    ImageView delImage = holder.getView(R.id.image_del);
                    TextView cityText = holder.getView(R.id.text_address_city);
                    TextView codeText = holder.getView(R.id.text_address_code);
                    TextView defaultText = holder.getView(R.id.text_address_default);
                    TextView nameText = holder.getView(R.id.text_address_name);
                    TextView phoneText = holder.getView(R.id.text_address_phone);
                    TextView streetText = holder.getView(R.id.text_address_street);
                    final CheckBox addressCheck = holder.getView(R.id.check_address);
                    CheckBox choosecheck = holder.getView(R.id.check_address_choose);
                    // The choose checkbox only displays state; making it unclickable lets taps
                    // fall through to the row layout.
                    choosecheck.setChecked(false);
                    choosecheck.setFocusable(false);
                    choosecheck.setClickable(false);
                    choosecheck.setFocusableInTouchMode(false);
                    CheckBox defaultCheck = holder.getView(R.id.check_default);
                    final LinearLayout addressLayout = holder.getView(R.id.edit_address_layout);
                    final LinearLayout allLayout = holder.getView(R.id.layout_all);
                    // Reset on every bind because a recycled holder may carry state from another
                    // row.
                    defaultCheck.setChecked(true);
                    addressCheck.setChecked(false);
                    // Picker mode hides delete and default controls and shows the edit link and
                    // choose checkbox.
                    if (choose.equals("yes")) {
                        addressLayout.setVisibility(View.VISIBLE);
                        addressCheck.setVisibility(View.GONE);
                        defaultCheck.setVisibility(View.GONE);
                        defaultText.setVisibility(View.GONE);
                        delImage.setVisibility(View.GONE);
                        choosecheck.setVisibility(View.VISIBLE);
                        allLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent();
                                intent.putExtra("address", addressList.get(position));
                                // The caller receives the tapped AddressEntity under the "address"
                                // extra with result code 3003.
                                setResult(3003, intent);
                                finish();
                            }
                        });
                        // Checks only the row whose id equals the one passed in by the caller.
                        if (addressid.equals(addressList.get(position).getAddressId())) {
                            choosecheck.setChecked(true);
                        } else {
                            choosecheck.setChecked(false);
                        }
                    } else {
                        choosecheck.setVisibility(View.GONE);
                        addressLayout.setVisibility(View.GONE);
                        delImage.setVisibility(View.VISIBLE);
                        // In manage mode, tapping anywhere on the row opens the edit form for that
                        // address.
                        allLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(Tag, NewAddressActivity.class);
                                intent.putExtra("edit", "yes");
                                intent.putExtra("address", addressList.get(position));
                                startActivity(intent);
                            }
                        });
                        // A default row shows its label and the filled default checkbox; other
                        // rows show addressCheck, which when tapped makes that address the
                        // default.
                        if (item.getIsDefaultShipping().equals("1")) {
                            defaultText.setVisibility(View.VISIBLE);
                            defaultCheck.setVisibility(View.VISIBLE);
                            addressCheck.setVisibility(View.GONE);
                        } else {
                            defaultText.setVisibility(View.GONE);
                            addressCheck.setVisibility(View.VISIBLE);
                            defaultCheck.setVisibility(View.GONE);
                        }
                    }
                    // Registered in both modes, but in picker mode addressCheck and delImage are
                    // gone, so these listeners only fire in manage mode.
                    addressCheck.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Uses the position captured at bind time to fetch the entry from
                            // addressList.
                            initSetDefaultSoap(addressList.get(position));
                        }
                    });
                    delImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDelDialog(addressList.get(position));
                        }
                    });
                    nameText.setText(item.getFirstName() + " " + item.getLastName());
                    streetText.setText(item.getStreet());
                    // Joins city, region and country with single spaces; a null field would appear
                    // as the text "null".
                    cityText.setText(item.getCity() + " " + item.getRegion() + " " + item.getCountry());
                    phoneText.setText(item.getTelephone());
                    codeText.setText(item.getPostcode());
                    // addressLayout is visible only in picker mode, so this is the edit path while
                    // choosing an address.
                    addressLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(Tag, NewAddressActivity.class);
                            intent.putExtra("edit", "yes");
                            intent.putExtra("address", addressList.get(position));
                            startActivity(intent);
                        }
                    });
                }
            };
        } else {
            commonAddrRecyAdapter.setNewData(addressList);
        }
        mRecycleView.setAdapter(commonAddrRecyAdapter);
    }

    /**
     * Builds a new ChooseAlertDialog on each call, passing the ids whose clicks are forwarded to
     * the listener below; the list and dialog are kept in inherited fields.
     */
    private void showDelDialog(final AddressEntity address) {
        mChooseIds = new ArrayList<>();
        mChooseIds.add(R.id.image_close);
        mChooseIds.add(R.id.text_dialog_cancle);
        mChooseIds.add(R.id.text_dialog_sure);
        mChooseIds.add(R.id.text_dialog_title);
        mChooseDialog = new ChooseAlertDialog(Tag, R.layout.dialog_choose, mChooseIds);
        mChooseDialog.show();

        TextView titleText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_title);
        // The view with id text_dialog_cancle is labelled "sure" and confirms deletion, while
        // text_dialog_sure is labelled "cancel" and only dismisses; the variable names follow the
        // labels.
        TextView okText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_cancle);
        TextView cancelText = (TextView) mChooseDialog.findViewById(R.id.text_dialog_sure);

        titleText.setText(getResources().getString(R.string.del_cart_info));
        okText.setText(getResources().getString(R.string.sure));
        cancelText.setText(getResources().getString(R.string.cancle));

        mChooseDialog.setOnBottomItemClickListener(new ChooseAlertDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(ChooseAlertDialog dialog, View view) {
                // The title id is registered but falls to the default branch, so tapping it does
                // nothing.
                switch (view.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_cancle:
                        // The delete request starts before the dialog closes, and its own loading
                        // dialog then covers the screen.
                        initDelSoap(address);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh animation and dismisses any open click loading dialog so neither stays
        // attached to the destroyed window.
        mRefreshLayout.finishRefresh();
        if (mClickLoadingDialog != null) mClickLoadingDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                // Returns result code 4 with an empty intent, which the caller can tell apart from
                // the 3003 selection result.
                setResult(4, new Intent());
                finish();
                break;
            case R.id.image_add:
                Intent intent = new Intent(Tag, NewAddressActivity.class);
                // "edit" set to "no" opens NewAddressActivity with an empty form; the header add
                // icon and the empty-page add text both lead here.
                intent.putExtra("edit", "no");
                startActivity(intent);
                break;
            case R.id.text_reload:
                // Reloading from the error page uses the full-page loading layer again.
                intiSoap(true);
                break;
            case R.id.text_page_add:
                Intent intent1 = new Intent(Tag, NewAddressActivity.class);
                intent1.putExtra("edit", "no");
                startActivity(intent1);
                break;
        }
    }
}
