/*
 * Shows a paged list of comments for one item, named by the "trendsId" intent extra, and lets the
 * user post a new comment. initView wires the views and listeners, then intiSoap fetches page
 * pageNumber. Pull-to-refresh resets to page 1 and load-more raises the page before fetching. Each
 * answer replaces or extends commentList, which backs the adapter, and switches between the
 * loading, network-error, no-data and no-more layouts. A posted comment calls autoRefresh, which
 * goes through the refresh listener and reloads from page 1. On a failed fetch pageNumber is
 * stepped back, so the next load-more asks for the same page again.
 */
package com.Brivovo.activity;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ExploreCommentDetailEntity;
import com.Brivovo.moudle.PageInfo;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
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
import java.util.Map;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Implements View.OnClickListener so the back, add and reload views share the onClick switch at
 * the end of the class.
 */
public class ExploreCommonListActivity extends BaseActivity implements View.OnClickListener {


    @ViewInject(R.id.header_view)
    private MyHeaderView mHeaderView;  //头部

    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.text_page_add)
    private TextView mAddText;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;

    @ViewInject(R.id.recyclerview_explore_common)
    private RecyclerView mRecycleView;

    @ViewInject(R.id.edit_comment)
    private EditText mEditText;

    @ViewInject(R.id.text_comment_post)
    private TextView mPostText;


    /**
     * 网络异常界面
     */
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;

    /**
     * 加载界面
     */
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;

    /**
     * 无数据界面
     */
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;

    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;


    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    @ViewInject(R.id.text_reload)
    private TextView mReloadText;

    @ViewInject(R.id.layout_nomore)
    private LinearLayout mNoMoreLayout;

    /**
     * Built on the first page-1 load in initAdapter and reused after that; until then it is null,
     * which later-page loads depend on never happening first.
     */
    private CommonRecyAdapter<ExploreCommentDetailEntity> commonCommentRecyAdapter;
    /**
     * Replaced in initView by the intent extra, which is null if the extra is absent; it is sent
     * as "trendsId" in both the list request and the post request.
     */
    private String trendsId = "";
    /**
     * Page numbers start at 1 and name the page currently requested. Load-more raises it before
     * the request, and every failure path lowers it again while it is above 1.
     */
    private int pageNumber = 1;
    /**
     * Fixed at 20 and sent as pageInfo[pageSize]; the server's echo of it feeds the last-page
     * test.
     */
    private int pageSize = 20;

    /**
     * Holds every comment loaded so far: page 1 clears it and later pages append to it.
     */
    private List<ExploreCommentDetailEntity> commentList = new ArrayList<>();

    @Override
    protected void initView(Bundle icicle) {
        mUser = SharePerfaceUtils.getUser(Tag);
        // The list does not take focus and does not scroll on its own, so the NestedScrollView
        // scrolls it together with the header.
        mRecycleView.setFocusableInTouchMode(false);
        mRecycleView.setFocusable(false);
        mRecycleView.setNestedScrollingEnabled(false);
        mUser = SharePerfaceUtils.getUser(Tag);
        mBackImg.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        // Hidden on this screen; if it were shown, tapping it would close the screen just like
        // back.
        mAddText.setVisibility(View.GONE);
        mAddText.setText(getResources().getString(R.string.reload));
        trendsId = getIntent().getStringExtra("trendsId");


        JumpingBeans.with(mLoadingText).makeTextJump(0, mLoadingText.getText().length()).setIsWave(true).setLoopDuration(1000).build();   //设置跳动底部动画

        // Listeners are attached before the first request. The true flag gives the first load the
        // full-screen loading page instead of the pull indicator.
        initRefresh();
        intiSoap(true);
        // View.setOnScrollChangeListener exists only from API 23 (M), so on older devices the
        // toolbar title never changes with scrolling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int location[] = new int[2];
                    mBigTitleLayout.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
                    // While the big title's top sits more than 100 px down the window, the toolbar
                    // title stays blank; once it scrolls to 100 or less, the notification string
                    // appears. For example, y = 250 gives an empty title and y = 80 shows the
                    // text.
                    if(location[1]>100 ){
                        mTitleText.setText("");
                    }else {
                        mTitleText.setText(getResources().getString(R.string.notification));
                    }
                }
            });

        }


        // The Post button shows while the box has focus. It stays visible after focus is lost only
        // if some text remains.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    mPostText.setVisibility(View.VISIBLE);
                } else {
                    if (mEditText.getText().toString().equals("")) {
                        mPostText.setVisibility(View.GONE);
                    } else {
                        mPostText.setVisibility(View.VISIBLE);
                    }
                }
            }

        });

        mPostText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a fully empty box is refused with a toast. Text made only of spaces counts
                // as content and is sent.
                if(mEditText.getText().toString().equals("")){
                    Toast.makeText(Tag, getString(R.string.CustomizedGlassesNoDataTip), Toast.LENGTH_SHORT).show();
                }else {
                    initAddCommonSoap(trendsId, mEditText.getText().toString());
                }

            }
        });
    }

    /**
     * Load-more raises pageNumber before intiSoap runs, so the request carries the next page.
     * Refresh sets it to 1 so the answer replaces the whole list.
     */
    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNumber = 1;
                intiSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageNumber++;
                intiSoap(false);
            }
        });
    }

    @Override
    protected int LayoutResources() {
        return R.layout.activity_explore_common_list;
    }

    /**
     * A true flag (first load or Reload) hides the data, turns off load-more and shows the
     * animated full-screen loading page. A false flag means a pull gesture, which shows its own
     * indicator, so the loading page is hidden.
     */
    private void intiSoap(boolean flag) {

        if (flag) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadMore(false);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }

        PageInfo pageInfo = new PageInfo();
        pageInfo.setPageSize("" + pageSize);// 每页条数
        pageInfo.setPageNumber("" + pageNumber);
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.disableHtmlEscaping();
        Gson gson = gsonb.create();
        String pageInfoString = gson.toJson(pageInfo);

        // The page is sent as two form keys in bracket style, next to the trendsId.
        Map<String, String> params = new HashMap<String, String>();
        params.put("trendsId", trendsId);
        params.put("pageInfo[pageSize]", "" + pageSize);// 每页条数
        params.put("pageInfo[pageNumber]", "" + pageNumber);

        HeaderEntity headerEntity = new HeaderEntity();
        // If there is no logged-in user or a getter throws, the request goes out with an empty cid
        // and the currency saved in preferences.
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_Common_List, headerEntity, 0, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("explore common----", result);
                // Any parsed response clears the error page; load-more is re-enabled once a page
                // has come.
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                try {
                    // The body must hold "response", and inside it "header", "pageInfo" and
                    // "commentsList". A missing key throws JSONException, which shows the
                    // network-error page.
                    JSONObject response = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    // Only rspCode "0" counts as success. Any other code keeps the current list
                    // and shows rspDesc in a toast.
                    if (responseHeader.getRspCode().equals("0")) {
                        mRefreshLayout.setEnableLoadMore(true);
                        PageInfoEntity pagebean = JsonUtils.fromJsonObject(response.getJSONObject("pageInfo").toString(), PageInfoEntity.class);
                        JSONArray jsonArray = response.getJSONArray("commentsList");

                        // A page counts as not the last while pageNumber * pageSize < totalCount.
                        // For example, with 45 total and size 20, page 2 gives 40 < 45 and keeps
                        // load-more on, while page 3 gives 60 > 45 and shows the no-more footer.
                        if (Integer.parseInt(pagebean.getPageNumber()) * Integer.parseInt(pagebean.getPageSize()) < Integer.parseInt(pagebean.getTotalCount())) {
                            mNoMoreLayout.setVisibility(View.GONE);
                            mRefreshLayout.setNoMoreData(false);//恢复上拉状态
                        } else {
                            mNoMoreLayout.setVisibility(View.VISIBLE);
                            mRefreshLayout.setNoMoreData(true);
                        }
                        // Page 1 rebuilds the list and the adapter. Later pages append and notify
                        // the adapter that was already built.
                        if (pageNumber == 1) {
                            commentList.clear();
                            commentList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), ExploreCommentDetailEntity.class));
                            Log.i("************", "" + commentList.size());
                            initAdapter();
                        } else {
                            commentList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), ExploreCommentDetailEntity.class));
                            commonCommentRecyAdapter.notifyDataSetChanged();
                        }
                        // The no-data page depends on the whole list, not on this page, so an
                        // empty later page leaves the rows already shown in place.
                        if (commentList == null || commentList.size() < 1) {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // Stepping back means the next load-more asks for the page that was
                        // refused again, not a page beyond it.
                        if (pageNumber > 1) pageNumber--;
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the success and the server-error branch, so the pull
                    // indicators and the click-loading dialog always stop here.
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    hideClickLoading();
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (pageNumber > 1) pageNumber--;
                    mRefreshLayout.setEnableLoadMore(false);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mDataLayout.setVisibility(View.GONE);
                    hideClickLoading();
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                // The page rollback and hiding the dialog happen at once. The switch to the error
                // page waits 1500 ms, so the loading state stays visible for that time.
                if (pageNumber > 1) pageNumber--;
                hideClickLoading();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Load-more is turned off so the user cannot page on from the error page;
                        // the next successful page-1 answer turns it back on.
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
     * This shows the click-loading dialog; a posted comment hides it with the refresh it starts,
     * any other answer hides it at once.
     */
    private void initAddCommonSoap(String trendsId, String content) {
        showClickLoading(getResources().getString(R.string.loading));  //显示正在加载窗口
        // The comment text is sent exactly as typed, together with the same trendsId the list
        // uses.
        Map<String, String> params = new HashMap<String, String>();
        params.put("trendsId", trendsId);
        params.put("content", content);
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_Common_ADD, headerEntity, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("----AddCommon r----", result);
                try {
                    JSONObject response = new JSONObject(result.toString()).getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                    // On success the box is cleared and loses focus, so the focus listener hides
                    // the Post button. autoRefresh then reloads page 1 so the new comment shows
                    // up, and that reload hides the dialog when it finishes.
                    if (responseHeader.getRspCode().equals("0")) {
                        mEditText.setText("");
                        mEditText.clearFocus();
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
     * Called for every page-1 answer. Each call sets a new LinearLayoutManager and attaches the
     * adapter to the RecyclerView again.
     */
    private void initAdapter() {
        //创建线性布局
        LinearLayoutManager mLayout = new LinearLayoutManager(Tag);
        //给RecyclerView设置布局管理器
        mRecycleView.setLayoutManager(mLayout);

        // The first call wraps commentList in a new adapter bound to the item layout. Later calls
        // hand the same list back through setNewData.
        if (commonCommentRecyAdapter == null) {

            commonCommentRecyAdapter = new CommonRecyAdapter<ExploreCommentDetailEntity>(Tag,commentList,R.layout.item_explore_commonlist) {
                @Override
                public void convert(ViewRecyHolder holder, ExploreCommentDetailEntity item, int position) {
                    ImageView userimg = (ImageView) holder.getView(R.id.image_comment_user);
                    TextView userName = (TextView) holder.getView(R.id.text_comment_name);
                    TextView comment = (TextView) holder.getView(R.id.text_comment_info);
                    TextView time = (TextView) holder.getView(R.id.text_comment_time);

                    userName.setText(item.getUserName());
                    comment.setText(item.getContent());
                    // The comment time is converted to a long and formatted as relative text by
                    // DateUtils, after a middle-dot separator.
                    time.setText(" · "+DateUtils.getTimeFormatText(new Long(item.getCommentTime()).longValue(), Tag));
                    // The listener is set again on every bind. Both handlers do nothing, and the
                    // long-click returns false, so the long press is not consumed.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {

                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });


                }
            };


        } else {
            commonCommentRecyAdapter.setNewData(commentList);
        }

        //给RecyclerView设置适配器
        mRecycleView.setAdapter(commonCommentRecyAdapter);
    }

    @Override
    public void onClick(View v) {
        // Reload starts over from page 1 with the full-screen loading page. The add text and the
        // back image both just close the screen.
        switch (v.getId()) {
            case R.id.text_reload:
                // Reload shows the full-screen loading page again and starts from page 1.
                pageNumber = 1;
                intiSoap(true);
                break;
            case R.id.text_page_add:
                finish();
                break;
            case R.id.image_back:
                finish();
                break;
        }
    }

}
