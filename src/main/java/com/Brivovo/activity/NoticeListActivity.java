/*
 * Shows a paged list of notifications fetched from /home/notice, twenty per page, with
 * pull-to-refresh and load-more. initView wires the views and sends the first request with the
 * full-page loader shown. Refresh resets pageNumber to 1 and load-more increments it, and both
 * then call the same intiSoap. Each response either replaces the shared noticeList (page 1,
 * through initAdapter) or appends to it, and the returned page info decides whether more pages are
 * offered. A malformed response or a failed request swaps the data for the network-error page, and
 * reload repeats the request for the current pageNumber with the loader.
 */
package com.Brivovo.activity;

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
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.NotificationEntity;
import com.Brivovo.moudle.PageInfo;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.MyHeaderView;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class NoticeListActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;
    @ViewInject(R.id.header_view)
    private MyHeaderView mHeaderView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.layout_nomore)
    private LinearLayout mNoMoreLayout;
    @ViewInject(R.id.recyclerview_notification)
    private RecyclerView mNoticeRecycleView;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;

    /**
     * A 1-based page index shared by the refresh and load-more handlers and by the response
     * handler. The response handler reads it to choose between replacing the list and appending to
     * it.
     */
    private int pageNumber = 1;
    /**
     * Sent as a string inside the pageInfo JSON and never changed, so each request asks for twenty
     * items.
     */
    private int pageSize = 20;

    private CommonRecyAdapter<NotificationEntity> commonNoticeRecyAdapter;
    /**
     * This single list object is given to the adapter and is read by position in the row click
     * handler. Pages are therefore cleared and added into it rather than assigned a new list.
     */
    private List<NotificationEntity> noticeList=new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        mUser=SharePerfaceUtils.getUser(Tag);
        // The recycler does not take focus or scroll on its own, so the surrounding
        // NestedScrollView scrolls the header and the list together.
        mNoticeRecycleView.setFocusableInTouchMode(false);
        mNoticeRecycleView.setFocusable(false);
        mNoticeRecycleView.setNestedScrollingEnabled(false);
        mUser = SharePerfaceUtils.getUser(Tag);
        mBackImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        // The add text is hidden and relabelled with the reload string. Its click handler only
        // closes the screen.
        mAddText.setVisibility(View.GONE);
        mAddText.setText(getResources().getString(R.string.reload));
        // Every character of the loading label is animated in a wave that repeats each 1000 ms
        // while the loader is visible.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000) // ms
                .build();
        // The refresh and load-more listeners are registered before the first request, and that
        // request uses the full-page loader rather than the refresh header.
        initRefresh();
        intiSoap(true);

        // View.setOnScrollChangeListener exists only from API 23. On older devices the toolbar
        // title is never updated by scrolling.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The big title's top is measured in window coordinates. For example, at y =
                    // 240 it is still well down the page and the toolbar title is blank; at y = 60
                    // it has scrolled up, so the toolbar shows the notification title instead.
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    int y = location[1];
                    if (y > 100) {
                        mTitleText.setText("");
                    } else {
                        mTitleText.setText(getResources().getString(R.string.notification));
                    }
                }
            });
        }

    }



    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to page 1 makes the response clear the list and rebuild the adapter
                // instead of appending.
                pageNumber = 1;
                intiSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number is advanced before the request. A non-zero response code steps
                // it back, as handled below.
                pageNumber += 1;
                intiSoap(false);
            }
        });
    }

    /**
     * When loadingShow is true (first load or reload), the full-page loader shows, load-more is
     * disabled and data is hidden until a response arrives. When it is false (refresh or
     * load-more), only the refresh layout's own indicators show.
     */
    private void intiSoap(boolean loadingShow) {
        if(loadingShow){
            mLoadingLayout.setVisibility(View.VISIBLE);
            // Load-more stays off while the full-page loader is up, and any successful HTTP
            // response turns it back on.
            mRefreshLayout.setEnableLoadMore(false);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
        }else {
            mLoadingLayout.setVisibility(View.GONE);
        }

        // The page size and number are serialised by Gson, with HTML escaping off, into one JSON
        // string sent as the pageInfo form value.
        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize(pageSize + "");
        pageInfo.setPageNumber(pageNumber + "");
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String pageInfoNew = gson.toJson(pageInfo);
        HashMap<String,String> mp=new HashMap<String, String>();
        mp.put("pageInfo",pageInfoNew);
        // If reading the user's member id or currency throws, the header falls back to an empty
        // cid and the chosen-currency preference.
        HeaderEntity headerEntity=new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }catch (Exception e){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/home/notice", headerEntity,1, mp, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("notice list result-----",result);
                // These run before parsing, so any body that arrives hides the error page and
                // shows the data area. The catch below reverses this if the body is not the
                // expected JSON.
                mRefreshLayout.setEnableLoadMore(true);
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                try {
                    // The header, pageInfo and noticeList are all read from the object under
                    // "response".
                    JSONObject jsonObject = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader rhead= JsonUtils.fromJsonObject(jsonObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (rhead.getRspCode().equals("0")) {
                        PageInfoEntity pageinfo= JsonUtils.fromJsonObject(jsonObject.getJSONObject("pageInfo").toString(), PageInfoEntity.class);
                        JSONArray jsonArry = jsonObject.getJSONArray("noticeList");
                        // More pages are assumed while pageNumber*pageSize < totalCount. With
                        // total 45 and size 20, page 2 gives 40 < 45 and load-more stays on,
                        // while page 3 gives 60 > 45 and the "no more" footer shows. With total
                        // 40, page 2 gives 40, so it is the last page.
                        if (Integer.parseInt(pageinfo.getPageNumber()) * Integer.parseInt(pageinfo.getPageSize()) < Integer.parseInt(pageinfo.getTotalCount())) {
                            mNoMoreLayout.setVisibility(View.GONE);
                            mRefreshLayout.setNoMoreData(false);
                        } else {
                            mNoMoreLayout.setVisibility(View.VISIBLE);
                            mRefreshLayout.setNoMoreData(true);
                        }
                        // The choice uses this activity's pageNumber, not the page number the
                        // server returned.
                        if (pageNumber == 1) {
                            noticeList.clear();
                            noticeList.addAll(JsonUtils.fromJsonList(jsonArry.toString(), NotificationEntity.class));
                            Log.i("************","" + noticeList.size());
                            initAdapter();
                        } else {
                            noticeList.addAll(JsonUtils.fromJsonList(jsonArry.toString(), NotificationEntity.class));
                            commonNoticeRecyAdapter.notifyDataSetChanged();
                        }
                        // The no-data view depends on the whole accumulated list, so an empty
                        // later page does not show it while earlier rows exist.
                        if(noticeList==null||noticeList.size()<1){
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        }else {
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        Toast.makeText(Tag, rhead.getRspDesc(), Toast.LENGTH_SHORT).show();
                        // The page did not come: the next load-more asks for it again.
                        if (pageNumber > 1) {
                            pageNumber -= 1;
                        }
                    }
                    // Both indicators are finished whichever one started the request, so neither
                    // keeps spinning.
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    //刷新空间隐藏
                    mRefreshLayout.setEnableLoadMore(false);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mDataLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------",errorMsg);
                // The failure UI is applied 1500 ms later, so the loader and refresh indicators
                // stay visible briefly before the error page replaces them.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.setEnableLoadMore(false);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        mLoadingLayout.setVisibility(View.GONE);
                        mDataLayout.setVisibility(View.GONE);
                    }
                }, 1500);
            }
        });
    }

    /**
     * A fresh LinearLayoutManager is set on each call. The adapter is created only once; later
     * calls pass the same list through setNewData and reattach the adapter.
     */
    private void initAdapter(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(Tag);
        mNoticeRecycleView.setLayoutManager(layoutManager);
        if (commonNoticeRecyAdapter == null) {
            commonNoticeRecyAdapter = new CommonRecyAdapter<NotificationEntity>(Tag,noticeList, R.layout.item_notice_list) {
                @Override
                public void convert(ViewRecyHolder holder, NotificationEntity noticeEntity, int position) {
                    ImageView imageView=holder.getView(R.id.image_notice_icon);
                    TextView noticeTitleText=holder.getView(R.id.text_notice_title);
                    TextView noticeInfoText=holder.getView(R.id.text_notice_info);
                    TextView noticeTimeText=holder.getView(R.id.text_notice_time);
                    noticeTitleText.setText(noticeEntity.getNoticeName());
                    noticeInfoText.setText(noticeEntity.getContent());
                    // createdAt is treated as seconds and multiplied by 1000 to get milliseconds.
                    // For example, 1,000 seconds becomes 1,000,000 ms before it is formatted as
                    // MM-dd-yyyy HH:mm.
                    noticeTimeText.setText(DateUtils.timeStampToDate(new Long(noticeEntity.getCreatedAt())*1000,"MM-dd-yyyy HH:mm"));
                    // The listener is installed again on each bind. It looks up the tapped row in
                    // noticeList by the position it receives and passes that row's jump URL and
                    // name to JumpUrlManager.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            JumpUrlManager.JumpToActivity(Tag,noticeList.get(position).getJumpUrl(),noticeList.get(position).getNoticeName());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            // Returning false leaves long presses unconsumed.
                            return false;
                        }
                    });
                }
            };
        } else {
            commonNoticeRecyAdapter.setNewData(noticeList);
        }
        mNoticeRecycleView.setAdapter(commonNoticeRecyAdapter);
    }

    @Override
    public void onClick(View view) {
        // Back and the hidden add text both close the screen. Reload repeats the request with the
        // full-page loader for whatever pageNumber is current.
        switch (view.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.text_page_add:
                finish();
                break;
            case R.id.text_reload:
                intiSoap(true);
                break;
            default:break;

        }
    }

    @Override
    protected int LayoutResources() {
        return R.layout.activity_notice_list;
    }
}
