/*
 * Runs the product search screen, showing three lists in RecyclerViews built on CommonRecyAdapter:
 * locally saved search history, hot words fetched once from /search/recommend, and suggestions
 * fetched from /search/suggest as the user types. Picking any word, or tapping the search-all text
 * with the typed query, opens ProductListActivity with that word as "searchKey" and "/search" as
 * "jumpurl". Hot words, suggestions and typed queries are first recorded by saveHistory, which
 * keeps the list most-recent-first and writes it through SharePerfaceUtils; history taps are not
 * re-recorded. onResume reloads the history, so entries saved before leaving appear on return.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class SearchActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image_back)
    private ImageView mBackImage;

    @ViewInject(R.id.edit_search)
    private EditText mEdittext;

    @ViewInject(R.id.text_search_all)
    private TextView mSearchTextView;

    @ViewInject(R.id.text_history)
    private TextView mHistoryTextView;

    @ViewInject(R.id.view_line)
    private View mLineView;

    @ViewInject(R.id.recyclerview_search_history)
    private RecyclerView mHistoryRecyclerView;

    @ViewInject(R.id.recyclerview_search_hot)
    private RecyclerView mHotRecyclerview;

    @ViewInject(R.id.recyclerview_search_tips)
    private RecyclerView mTipRecyclerView;

    /**
     * Replaced, not refilled, by each successful hot-word response. The click handler reads this
     * field at click time, so it indexes the latest list.
     */
    private List<String> hotList = new ArrayList<>();

    /**
     * Also replaced by each successful suggestion response.
     */
    private List<String> tipList = new ArrayList<>();

    /**
     * Shared with the history adapter and with saveHistory, which changes it in place and persists
     * it.
     */
    private List<String> historyList = new ArrayList<>();


    /**
     * Each adapter is created on its first load and later given fresh data through setNewData.
     */
    private CommonRecyAdapter<String> commonHistoryRecyAdapter;

    private CommonRecyAdapter<String> commonHotRecyAdapter;

    private CommonRecyAdapter<String> commonTipRecyAdapter;

    @Override
    protected int LayoutResources() {
        return R.layout.activity_search;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both requests below read mUser to fill their request header.
        mUser = SharePerfaceUtils.getUser(Tag);
        mBackImage.setOnClickListener(this);
        mSearchTextView.setOnClickListener(this);
        //GA
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        //firebase
        MyApplication.mFirebaseAnalytics.setCurrentScreen(this, GAUtils.GA_Activity_Search, null);
        // [START screen_view_hit]
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_Search);
        // [END screen_view_hit]

        try {
            // Any exception while reading saved history leaves the list empty, which hides the
            // header and divider below.
            historyList.addAll(SharePerfaceUtils.getSearchList(Tag));
        } catch (Exception e) {

        }
        // The history adapter is only built when there is history. onResume repeats this same
        // check.
        if (historyList.size() == 0) {
            mHistoryTextView.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        } else {
            mHistoryTextView.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.VISIBLE);
            initHistoryAdapter();
        }

        // Hot words are requested once here, not again on resume.
        intiHotSoap();

        mEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the suggestion list. Any other text sends a new /search/suggest
                // request on every edit, and the list is shown again only when a reply with code
                // "0" arrives.
                if (mEdittext.getText().toString().equals("") || mEdittext.getText().toString() == null) {
                    mTipRecyclerView.setVisibility(View.GONE);
                } else {
                    intiTipSoap();
                }

            }
        });
    }

    private void initHistoryAdapter() {
        // Horizontal list of saved searches. A history tap opens results without calling
        // saveHistory, so the history order is left unchanged.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHistoryRecyclerView.setLayoutManager(linearLayoutManager);

        if (commonHistoryRecyAdapter == null) {
            commonHistoryRecyAdapter = new CommonRecyAdapter<String>(Tag, historyList, R.layout.item_search_hot) {
                @Override
                public void convert(ViewRecyHolder holder, final String s, int position) {
                    TextView wordText = (TextView) holder.getView(R.id.text_search);
                    wordText.setText(s);
                    // The listener is registered on the adapter during each bind and looks the
                    // word up in historyList by the clicked position.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            Intent intent = new Intent(Tag, ProductListActivity.class);
                            intent.putExtra("searchKey", historyList.get(position));
                            intent.putExtra("jumpurl", "/search");
                            startActivity(intent);


                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            // setNewData receives the same historyList instance the adapter was built with, since
            // onResume refills it in place.
            commonHistoryRecyAdapter.setNewData(historyList);
        }

        mHistoryRecyclerView.setAdapter(commonHistoryRecyAdapter);
    }


    private void initHotAdapter() {
        // Hot words use the same horizontal item layout as history. A tap records the word in
        // history before opening results.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHotRecyclerview.setLayoutManager(linearLayoutManager);

        if (commonHotRecyAdapter == null) {
            commonHotRecyAdapter = new CommonRecyAdapter<String>(Tag, hotList, R.layout.item_search_hot) {
                @Override
                public void convert(ViewRecyHolder holder, final String s, int position) {
                    TextView hot = (TextView) holder.getView(R.id.text_search);
                    hot.setText(s);
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            saveHistory(hotList.get(position));
                            Intent intent = new Intent(Tag, ProductListActivity.class);
                            intent.putExtra("searchKey", hotList.get(position));
                            intent.putExtra("jumpurl", "/search");
                            startActivity(intent);

                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            // Needed because hotList points to a new list after each response, not the one the
            // adapter was created with.
            commonHotRecyAdapter.setNewData(hotList);
        }

        mHotRecyclerview.setAdapter(commonHotRecyAdapter);
    }

    private void initTipAdapter() {
        // Suggestions use a vertical list with their own item layout.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mTipRecyclerView.setLayoutManager(linearLayoutManager);

        if (commonTipRecyAdapter == null) {
            commonTipRecyAdapter = new CommonRecyAdapter<String>(Tag, tipList, R.layout.item_search_list) {
                @Override
                public void convert(ViewRecyHolder holder, final String s, int position) {
                    TextView wordText = (TextView) holder.getView(R.id.text_search);
                    wordText.setText(s);
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            saveHistory(tipList.get(position));
                            Intent intent = new Intent(Tag, ProductListActivity.class);
                            intent.putExtra("searchKey", tipList.get(position));
                            intent.putExtra("jumpurl", "/search");
                            startActivity(intent);

                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonTipRecyAdapter.setNewData(tipList);
        }

        mTipRecyclerView.setAdapter(commonTipRecyAdapter);
    }

    //请求热词Soap
    private void intiHotSoap() {
        // Builds the header from the user's member id and currency. If reading them throws, the
        // request goes out with an empty cid and the currency chosen in preferences. The reply is
        // read as {"response":{"header":{...},"hotWordList":[...]}}, and only rspCode "0" fills
        // the hot list.
        HashMap<String, String> mapParams = new HashMap<String, String>();
        HeaderEntity entity = new HeaderEntity();
        try {
            entity.setCid(mUser.getMemberId());
            entity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            entity.setCid("");
            entity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/search/recommend", entity, 0, mapParams, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("result--------", result);
                try {
                    JSONObject json = new JSONObject(result.toString());
                    json = json.getJSONObject("response");
                    ResponseHeader head = JsonUtils.fromJsonObject(json.getJSONObject("header").toString(), ResponseHeader.class);
                    if (head.getRspCode().equals("0")) {

                        JSONArray hotWordArray = json.getJSONArray("hotWordList");
                        hotList = JsonUtils.fromJsonList(hotWordArray.toString(), String.class);
                        initHotAdapter();

                    } else {
                        Toast.makeText(Tag, head.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // A reply that fails to parse is reported with the same toast as a network
                    // failure.
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onReqFailed(String result) {
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                Log.e("result--------", result);
            }
        });

    }


    //请求补搜索词Soap
    private void intiTipSoap() {
        HashMap<String, String> mapParams = new HashMap<String, String>();
        // The current edit text is sent as searchKey.
        mapParams.put("searchKey", mEdittext.getText().toString());
        HeaderEntity entity = new HeaderEntity();
        try {
            entity.setCid(mUser.getMemberId());
            entity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            entity.setCid("");
            entity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/search/suggest", entity, 0, mapParams, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("result--------", result);
                try {
                    JSONObject json = new JSONObject(result.toString());
                    json = json.getJSONObject("response");
                    ResponseHeader head = JsonUtils.fromJsonObject(json.getJSONObject("header").toString(), ResponseHeader.class);
                    if (head.getRspCode().equals("0")) {
                        mTipRecyclerView.setVisibility(View.VISIBLE);
                        // Clearing empties the old list instance, which the adapter may still hold
                        // until setNewData runs, before the field is pointed at the new one.
                        tipList.clear();
                        JSONArray suggestWordArray = json.getJSONArray("suggestWords");
                        tipList = JsonUtils.fromJsonList(suggestWordArray.toString(), String.class);
                        initTipAdapter();
                    } else {

                        // A non-"0" code hides the suggestions and shows the server's description.
                        mTipRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(Tag, head.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Unlike the hot-word request, parse errors and failures here are only logged,
                    // with no toast.
                    e.printStackTrace();
                }

            }

            @Override
            public void onReqFailed(String result) {
                Log.e("result--------", result);
            }
        });

    }

    /**
     * 本地保存搜索历史
     *
     * @param name
     */
    private void saveHistory(String name) {
        // Moves an existing entry to the front instead of duplicating it. With [a, b, c], saving b
        // removes index 1 to give [a, c], then inserts at 0 to give [b, a, c]; saving d gives [d,
        // a, b, c]. Only the first match is removed, no length limit is applied here, and the
        // whole list is written back after every call.
        if (historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                if (name.equals(historyList.get(i))) {
                    historyList.remove(i);
                    break;
                }
            }
            historyList.add(0, name);
        } else {
            historyList.add(name);
        }
        SharePerfaceUtils.saveSearchList(historyList, Tag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first because initView already loaded the history before the first onResume;
        // without this the entries would appear twice.
        historyList.clear();
        try {
            historyList.addAll(SharePerfaceUtils.getSearchList(Tag));
        } catch (Exception e) {

        }
        if (historyList.size() == 0) {
            mHistoryTextView.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        } else {
            mHistoryTextView.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.VISIBLE);
            initHistoryAdapter();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop report in onStop.
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;

            case R.id.text_search_all:

                // Whatever the box holds, including empty text, is saved to history and searched.
                saveHistory(mEdittext.getText().toString());
                Intent intent = new Intent(Tag, ProductListActivity.class);
                intent.putExtra("searchKey", mEdittext.getText().toString());
                intent.putExtra("jumpurl", "/search");
                startActivity(intent);
                break;

        }

    }

}
