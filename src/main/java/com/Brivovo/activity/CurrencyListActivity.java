/*
 * Shows the list of currencies with an icon per row and lets the user pick one as the display
 * currency. intiSoap uses the same version-checked cache as the country list: it sends the stored
 * currency version, reuses the cached list when the server returns an equal version, and otherwise
 * downloads, saves and re-versions it. For a logged-out user a tap saves the choice locally. For a
 * logged-in user the choice goes to the server through intiSaveSoap, and the stored user is
 * updated on success. Both paths set change flags on HomeFragment, MeFragment and BagFragment, ask
 * BagFragment's refresh layout to refresh, then close this screen.
 */
package com.Brivovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.CurrencyEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class CurrencyListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.text_currency_bigtitle)
    private TextView mBigTitleText;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.recyclerview_currency)
    private RecyclerView mRecycleView;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    private CommonRecyAdapter<CurrencyEntity> commonRecyAdapter;
    private VersionEntity versionEntity = new VersionEntity();
    /**
     * Shared by intiSoap, which refills it, and by the adapter, which is created once over this
     * list and later given it again through setNewData. Click handlers index into it by position.
     */
    private List<CurrencyEntity> currencyList = new ArrayList<>();

    @Override
    protected int LayoutResources() {
        return R.layout.activity_currency_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mUser = SharePerfaceUtils.getUser(Tag);
        versionEntity = SharePerfaceUtils.getVersion(Tag);
        mBackImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        // Loads the list as soon as the views are injected, with the loading overlay shown.
        intiSoap(true);
    }


    private void intiSoap(final boolean isshow) {
        // isshow controls the loading overlay; both callers here pass true, and each result path
        // hides the overlay again.
        if (isshow) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("version", versionEntity.getCurrencyVersion());
        HeaderEntity userHeader = new HeaderEntity();
        // If reading the stored user throws, as when mUser is null, the request goes out with an
        // empty member id and the locally chosen currency.
        try {
            userHeader.setCid(mUser.getMemberId());
            userHeader.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            userHeader.setCid("");
            userHeader.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Currency_List, userHeader, 0, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-------result----", result);
                mNetwrokLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject response = jsonObject.getJSONObject("response");
                    ResponseHeader head = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);

                    // Only code "0" counts as success; another code shows the server's description
                    // and leaves currencyList as it was for the emptiness check below.
                    if (head.getRspCode().equals("0")) {
                        currencyList.clear();
                        String version = response.getString("version");
                        // Matching versions mean the cached currencies are current; a new version
                        // replaces them with the "list" array and stores both the list and the
                        // version.
                        if (version.equals(versionEntity.getCurrencyVersion())) {
                            //如果版本相同，使用本地数据
                            currencyList.addAll(SharePerfaceUtils.getCurrency(Tag));
                            initAdapter();
                        } else {
                            JSONArray jsonArray = response.getJSONArray("list");
                            currencyList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), CurrencyEntity.class));
                            initAdapter();
                            versionEntity.setCurrencyVersion(version);
                            SharePerfaceUtils.saveVersion(versionEntity, Tag);
                            SharePerfaceUtils.saveCurrency(currencyList, Tag);
                        }
                    } else {
                        Toast.makeText(Tag, head.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // If the list is empty, the stored version is reset to "1.0", so the next
                    // request no longer reports the version whose cache was empty.
                    if (currencyList.size() < 1) {
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        mAddText.setVisibility(View.GONE);
                        versionEntity.setCurrencyVersion("1.0");
                        SharePerfaceUtils.saveVersion(versionEntity, Tag);
                    } else {
                        mNoDataLayout.setVisibility(View.GONE);
                        mAddText.setVisibility(View.GONE);
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    // A parse failure falls back to the cached currencies and shows the network
                    // error page, with its reload button, only if that cache is empty.
                    e.printStackTrace();
                    currencyList.addAll(SharePerfaceUtils.getCurrency(Tag));
                    initAdapter();
                    mLoadingLayout.setVisibility(View.GONE);
                    if (currencyList.size() < 1) {
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                    } else {
                        mNetwrokLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A network failure shows whatever is cached; the error page appears only when
                // nothing is cached.
                currencyList.addAll(SharePerfaceUtils.getCurrency(Tag));
                initAdapter();
                mLoadingLayout.setVisibility(View.GONE);
                if (currencyList.size() < 1) {
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mAddText.setVisibility(View.GONE);
                } else {
                    mNetwrokLayout.setVisibility(View.GONE);
                    mAddText.setVisibility(View.GONE);
                }
                Log.e("result--------", errorMsg);
            }
        });
    }


    private void initAdapter() {
        // The adapter is built once and afterwards only given the list again through setNewData,
        // while the layout manager is replaced on every call.
        LinearLayoutManager manager = new LinearLayoutManager(Tag);
        mRecycleView.setLayoutManager(manager);
        if (commonRecyAdapter == null) {
            commonRecyAdapter = new CommonRecyAdapter<CurrencyEntity>(Tag, currencyList, R.layout.item_currency_list) {
                @Override
                public void convert(ViewRecyHolder holder, CurrencyEntity item, int position) {
                    ImageView img = (ImageView) holder.getView(R.id.image_currency);
                    TextView currencyInfoText = (TextView) holder.getView(R.id.text_currency_info);
                    currencyInfoText.setText(item.getLabel());
                    // The icon is looked up by the lowercased label, so "USD" uses the mipmap
                    // named "usd". "TRY" is special-cased to "tryy" because "try" is a Java
                    // keyword and cannot be a field name in R.mipmap.
                    if (item.getLabel().equals("TRY")) {
                        img.setImageResource(getResourceId("tryy"));
                    } else {
                        img.setImageResource(getResourceId(item.getLabel().toLowerCase()));
                    }


                    // The click listener is installed on the adapter from inside convert, so it is
                    // set each time a row is bound; the handler resolves the currency through
                    // currencyList and the clicked position.
                    setOnItemClickListener(new OnItemClickListener<CurrencyEntity>() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, CurrencyEntity category, int postion) {
                            // An empty or "nologin" login state means there is no account to
                            // update, so the choice is only saved on the device.
                            if (SharePerfaceUtils.getLoginState(Tag).equals("") || SharePerfaceUtils.getLoginState(Tag).equals("nologin")) {
                                SharePerfaceUtils.saveCurrencyChoose(currencyList.get(postion).getLabel(), Tag);
                                // These static flags and the refresh call signal the other screens
                                // that the currency changed; the refresh runs only when
                                // BagFragment's refresh layout exists.
                                HomeFragment.HomeChangeCurrency = "yes";
                                MeFragment.MeChangeCurrency = "yes";
                                if (BagFragment.getInstance().mRefreshLayout != null) {
                                    BagFragment.getInstance().mRefreshLayout.autoRefresh();
                                }
                                BagFragment.CartChange = "yes";
                                finish();
                            } else {
                                // A logged-in user's choice is sent to the server first, and the
                                // screen stays open until that save succeeds.
                                intiSaveSoap(currencyList.get(postion).getLabel());
                            }
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, CurrencyEntity category, int postion) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonRecyAdapter.setNewData(currencyList);
        }
        mRecycleView.setAdapter(commonRecyAdapter);
    }

    private void intiSaveSoap(final String currency) {
        // Sends the chosen currency in the "currency" parameter, while the header still carries
        // the user's current currency.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("currency", currency);
        HeaderEntity userHeader = new HeaderEntity();
        try {
            userHeader.setCid(mUser.getMemberId());
            userHeader.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            userHeader.setCid("");
            userHeader.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Currency_Save, userHeader, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-------saveresult----", result);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject response = jsonObject.getJSONObject("response");
                    ResponseHeader head = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    // mUser is updated and persisted only after the server accepts the change, so
                    // a failed save leaves the stored user unchanged.
                    if (head.getRspCode().equals("0")) {
                        Toast.makeText(Tag, "Set Up OK !", Toast.LENGTH_SHORT).show();
                        mUser.setCurrency(currency);
                        HomeFragment.HomeChangeCurrency = "yes";
                        MeFragment.MeChangeCurrency = "yes";
                        // Sends the same change signals as the logged-out path, before the updated
                        // user is saved and the screen closes.
                        if (BagFragment.getInstance().mRefreshLayout != null) {
                            BagFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                        BagFragment.CartChange = "yes";
                        SharePerfaceUtils.saveUser(mUser, Tag);
                        finish();
                    } else {
                        Toast.makeText(Tag, head.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response is reported with the generic network error message, and
                    // the screen stays open.
                    e.printStackTrace();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request also shows the generic network error message and keeps the
                // screen open for another try.
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                Log.e("result--------", errorMsg);
            }
        });
    }


    /**
     * Resolves a mipmap id from its field name through reflection on R.mipmap; a name with no
     * matching field logs the exception and yields 0.
     */
    public static int getResourceId(String flag) {
        Field field = null;
        int i = 0;
        try {
            field = R.mipmap.class.getField(flag);
            return Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }


    @Override
    public void onClick(View view) {
        // The back image closes the screen without choosing; reload repeats the version-checked
        // list request with the overlay shown.
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_reload:
                intiSoap(true);
                break;

        }
    }
}
