/*
 * Shows a selectable list of countries grouped under A–Z headers, with a wave side bar for jumping
 * between letters, and returns the tapped country to the caller. initView wires the listeners and
 * calls intiSoap. intiSoap sends the locally stored country-list version to the server, then
 * either reuses the cached list when the server reports the same version or downloads, caches and
 * re-versions a fresh one. Every outcome, including a failed request, ends in initAdapter, which
 * rebuilds the adapter from countryList via fillData. The side bar listener reads mAdapter, which
 * is set only once initAdapter has run.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.CountryEntity;
import com.Brivovo.moudle.CurrencyEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.AZItemAdapter;
import com.Brivovo.views.AZItemEntity;
import com.Brivovo.views.AZTitleDecoration;
import com.Brivovo.views.AZWaveSideBarView;
import com.Brivovo.views.MyLoadingDialog;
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

public class CountryListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.bar_list)
    private AZWaveSideBarView mBarList;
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
    private List<CountryEntity> currencyTopList = new ArrayList<>();
    /**
     * Holds the rows to show; intiSoap refills it and initAdapter rebuilds the whole list from it.
     */
    private List<CountryEntity> countryList = new ArrayList<>();
    /**
     * Replaced on every initAdapter call; the side bar listener looks up letter positions in
     * whichever adapter is current.
     */
    private AZItemAdapter mAdapter;

    @Override
    protected int LayoutResources() {
        return R.layout.activity_country_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mUser = SharePerfaceUtils.getUser(Tag);
        // The stored version is what intiSoap sends and later compares against the server's
        // version to decide whether the cached country list is still current.
        versionEntity = SharePerfaceUtils.getVersion(Tag);
        mBackImg.setOnClickListener(this);
        // Draws the letter section headers above rows, using the sort letters that fillData
        // assigns to each item.
        mRecycleView.addItemDecoration(new AZTitleDecoration(new AZTitleDecoration.TitleAttributes(Tag)));
        initEvent();
        intiSoap();
        mReloadText.setOnClickListener(this);
    }

    private void intiSoap() {
        myLoadingDialog=new MyLoadingDialog(Tag,getResources().getString(R.string.loading));
        myLoadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        Log.i("//*/*//////",versionEntity.getCountryVersion());
        params.put("version", versionEntity.getCountryVersion());
        HeaderEntity userHeader = new HeaderEntity();
        // If reading the stored user throws, for example when mUser is null, the request falls
        // back to an empty member id and the locally chosen currency.
        try {
            userHeader.setCid(mUser.getMemberId());
            userHeader.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            userHeader.setCid("");
            userHeader.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Country, userHeader, 0, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("-------result----", result);
                mNetwrokLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject response = jsonObject.getJSONObject("response");
                    ResponseHeader head = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    // A response code of "0" means success; any other code shows the server's
                    // description and falls back to the cached list.
                    if (head.getRspCode().equals("0")) {
                        countryList.clear();
                        String version = response.getString("version");
                        // Equal versions mean the cached list is current, so nothing is parsed
                        // from the response. Otherwise the new list is built from "commonList"
                        // followed by "list", so the common entries come first in countryList.
                        if (version.equals(versionEntity.getCountryVersion())) {
                            //如果版本相同，使用本地数据
                            List<CountryEntity> country = SharePerfaceUtils.getCountry(Tag);
                            Log.i("///////22///", country.size() + "");
                            countryList.addAll(country);
                            initAdapter();
                        } else {
                            JSONArray jsonArray = response.getJSONArray("commonList");
                            countryList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), CountryEntity.class));
                            JSONArray jsonArray1 = response.getJSONArray("list");
                            countryList.addAll(JsonUtils.fromJsonList(jsonArray1.toString(), CountryEntity.class));
                            initAdapter();
                            // The new version is saved together with the freshly parsed list, so a
                            // later response with the same version can be served from this cache.
                            versionEntity.setCountryVersion(version);
                            SharePerfaceUtils.saveVersion(versionEntity, Tag);
                            SharePerfaceUtils.saveCountry(countryList, Tag);
                        }
                    } else {
                        Toast.makeText(Tag, head.getRspDesc(), Toast.LENGTH_SHORT).show();
                        countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                        initAdapter();
                    }
                    // An empty result resets the stored version to "1.0", so the next request no
                    // longer reports the version whose cached list turned out empty.
                    if (countryList.size() < 1) {
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        mAddText.setVisibility(View.GONE);
                        versionEntity.setCountryVersion("1.0");
                        SharePerfaceUtils.saveVersion(versionEntity, Tag);
                    } else {
                        mNoDataLayout.setVisibility(View.GONE);
                        mAddText.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // Malformed JSON or a missing key lands here; the list is rebuilt from the
                    // cache and the no-data page is shown if that cache is empty.
                    e.printStackTrace();
                    countryList.clear();
                    countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                    initAdapter();
                    if (countryList.size() < 1) {
                        mNoDataLayout.setVisibility(View.VISIBLE);
                        mAddText.setVisibility(View.GONE);
                    } else {
                        mNoDataLayout.setVisibility(View.GONE);
                        mAddText.setVisibility(View.GONE);
                    }
                }
                myLoadingDialog.dismiss();


            }

            @Override
            public void onReqFailed(String errorMsg) {
                // On request failure the cached list is shown; the network error page with its
                // reload button appears only when that cache is empty.
                Log.e("result--------", errorMsg);
                countryList.addAll(SharePerfaceUtils.getCountry(Tag));
                initAdapter();
                myLoadingDialog.dismiss();
                if (countryList.size() < 1) {
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mAddText.setVisibility(View.GONE);
                } else {
                    mNetwrokLayout.setVisibility(View.GONE);
                    mAddText.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initEvent() {
        //设置右侧SideBar触摸监听
        mBarList.setOnLetterChangeListener(new AZWaveSideBarView.OnLetterChangeListener() {
            @Override
            public void onLetterChange(String letter) {
                //该字母首次出现的位置
                int position = mAdapter.getSortLettersFirstPosition(letter);
                // getSortLettersFirstPosition returns -1 when no item carries that letter, in
                // which case the list stays where it is.
                if (position != -1) {
                    // scrollToPositionWithOffset with offset 0 puts the item at the top edge,
                    // whereas scrollToPosition only scrolls until the item is visible.
                    if (mRecycleView.getLayoutManager() instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) mRecycleView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
                    } else {
                        mRecycleView.getLayoutManager().scrollToPosition(position);
                    }
                }
            }
        });
    }

    private void initAdapter() {
        // A new layout manager and adapter are created on each call, so a reload replaces the
        // previous list completely.
        LinearLayoutManager manager = new LinearLayoutManager(Tag);
        mRecycleView.setLayoutManager(manager);
        List<AZItemEntity<CountryEntity>> dateList = fillData(countryList);
        mAdapter = new AZItemAdapter(dateList);
        mRecycleView.setAdapter(mAdapter);
        mAdapter.setOnitemClickLintener(new AZItemAdapter.OnitemClick() {
            @Override
            public void onItemClick(int position) {
                 // The tapped CountryEntity is handed back under the "result" extra with result
                 // code 1001, and the screen closes. The position indexes dateList, which is in
                 // the same order as the adapter.
                 Intent intent=new Intent();
                 intent.putExtra("result",dateList.get(position).getValue());
                setResult(1001,intent);
                finish();
            }
        });

    }

    /**
     * 为RecyclerView填充数据
     */
    private List<AZItemEntity<CountryEntity>> fillData(List<CountryEntity> countryList) {
        List<AZItemEntity<CountryEntity>> mDatas = new ArrayList<>();
        for (CountryEntity country : countryList) {
            AZItemEntity<CountryEntity> item = new AZItemEntity<>();
            item.setValue(country);
            // The first character of the label decides the section; an empty label makes substring
            // throw, and a null label throws NullPointerException.
            String letter = country.getLabel().substring(0, 1);
            // After upper-casing, only a single ASCII letter A–Z keeps its own section. For
            // example, "brazil" goes under "B", while a label starting with a digit or with "Å"
            // goes under "#".
            letter = letter.toUpperCase();

            //若不在指定的A-Z中，则列入#中
            if (letter.matches("[A-Z]")) {
                item.setSortLetters(letter.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
            mDatas.add(item);
        }
        return mDatas;
    }

    /**
     * Looks up a drawable id by name through reflection on R.mipmap; for a name such as "usd" it
     * returns the value of R.mipmap.usd. For an unknown name the exception is logged and 0 is
     * returned.
     */
    public static int getResourceId(String flag) {
        Field field = null;
        int i = 0;
        try {
            field = R.mipmap.class.getField(flag);
            // field.get(null) reads the static int field as a boxed Integer, which is converted
            // through its string form back to int.
            return Integer.parseInt(field.get(null).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return i;
    }


    @Override
    public void onClick(View view) {
        // The back image closes the screen without a result; reload repeats the whole version
        // check and request from intiSoap.
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_reload:
                intiSoap();
                break;

        }
    }
}
