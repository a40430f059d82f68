/*
 * Shows one tag's posts in a two-column staggered grid under a header image, loading them page by
 * page from the explore list endpoint. initView reads the serialized tag from the intent, installs
 * the pull-to-refresh and load-more listeners, and starts the first request with the full-page
 * loading overlay. Each request is built from the shared pageNumber and pageSize fields; its
 * callback replaces the list on page 1 through initAdapter or appends to it, and on any error
 * steps pageNumber back. mExploreList is shared by the callback, the adapter and the item click
 * that hands it to ExploreListActivity.
 */
package com.Brivovo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ExploreEntity;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.StatusBarUtil;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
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
import org.xutils.view.annotation.ViewInject;

public class ExploreTagDetailActivity extends BaseActivity
{

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.recyclerview_explore_tags)
    private RecyclerView mRecycleView;

    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;

    @ViewInject(R.id.text_tags_name)
    private TextView mNameText;

    @ViewInject(R.id.text_tags_number)
    private TextView mNumberText;

    @ViewInject(R.id.text_reload)
    private TextView mReloadText;

    @ViewInject(R.id.image_explore_tagtop)
    private ImageView mTopBackImg;

    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;

    //刷新加载
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;

    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;

    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;

    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;

    @ViewInject(R.id.text_page_add)
    private TextView mAddText;

    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.layout_top)
    private RelativeLayout mTopLayout;

    /**
     * Created once, on the first page-1 load in initAdapter; later page-1 loads give it the new
     * list through setNewData instead of building another adapter.
     */
    private CommonRecyAdapter<ExploreEntity> commoneExploreRecyAdapter;
    /**
     * Read in initView from the "tag" extra. It supplies the header title and the tagId parameter
     * of every request.
     */
    private ExploreEntity.ExploreLabelEntity mTagEntity;//标签实体
    /**
     * One-based page index. A refresh resets it to 1 and load-more raises it before the request.
     * Every error path lowers it again when it is above 1, so a failed load-more from page 2 sends
     * page 3 and then returns to 2.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Display width in pixels, captured in initView. It is used to size both the header image and
     * each grid cell.
     */
    private int mWindowWidth = 0;

    /**
     * A page-1 load replaces this reference with a newly parsed list, so the adapter has to be
     * pointed at the new list each time.
     */
    private List<ExploreEntity> mExploreList=new ArrayList<>();

    @Override
    protected int LayoutResources()
    {
        return R.layout.activity_explore_tag_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState)
    {
        // Focus and nested scrolling are turned off so the grid scrolls as part of the surrounding
        // NestedScrollView instead of scrolling on its own.
        mRecycleView.setFocusableInTouchMode(false);
        mRecycleView.setFocusable(false);
        mRecycleView.setNestedScrollingEnabled(false);
        // The refresh listeners are installed before the first request is sent.
        initRefresh();
        // The caller must put the tag as a Serializable under the key "tag".
        mTagEntity = (ExploreEntity.ExploreLabelEntity) getIntent().getSerializableExtra("tag");
        mTitleText.setText(mTagEntity.getLabelName());
        mNameText.setText(mTagEntity.getLabelName());
        // The title bar starts transparent with its title hidden, which matches the unscrolled
        // state the scroll listener sets.
        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.alpha));
        mTitleText.setVisibility(View.GONE);

        // Animates every character of the loading text as a wave, repeating every 1000 ms.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();

        mBackImg.setImageResource(R.mipmap.back_white);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StatusBarUtil.setLightStatusBar(Tag, false, true);
        Display display = getWindowManager().getDefaultDisplay();
        mWindowWidth = display.getWidth();
        display.getHeight();
        // This first load shows the loading overlay and keeps load-more off until a page has
        // arrived.
        intiSoap(true);
        // View.setOnScrollChangeListener needs API 23. Below that the title bar keeps its initial
        // transparent look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener()
            {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
                {
                    // location[1] is the top layout's y position in the window, and it goes
                    // negative as the page scrolls up. Above -500 the bar stays transparent with
                    // the white back icon; for example, -300 stays transparent, while -600
                    // switches to a white bar with the dark icon and the title shown.
                    int[] location = new int[2];
                    mTopLayout.getLocationInWindow(location);
                    Log.e("-----", location[1] + "------");
                    if (location[1] > -500)
                    {
                        mTitleText.setVisibility(View.GONE);
                        mBackImg.setImageResource(R.mipmap.back_white);
                        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.alpha));
                    }
                    else
                    {
                        mTitleText.setVisibility(View.VISIBLE);
                        mBackImg.setImageResource(R.mipmap.back);
                        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    }
                }
            });
        }


        mBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void initRefresh()
    {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // A refresh always reloads page 1, and the callback then rebuilds the list from
                // scratch.
                pageNumber = 1;
                intiSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout)
            {
                // The page is raised before the request, so the request asks for the next page.
                // The callback lowers it again if the load fails.
                pageNumber++;
                intiSoap(false);
            }
        });
    }

    //初始化网络请求
    private void intiSoap(boolean isShowLoading)
    {
        // Only the first load passes true. Refresh and load-more rely on the refresh layout's own
        // indicators instead.
        if (isShowLoading)
        {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // Turned back on only after a page has been parsed successfully.
            mRefreshLayout.setEnableLoadMore(false);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
        }
        else
        {
            mLoadingLayout.setVisibility(View.GONE);
        }

        Map<String, String> parems = new HashMap<>();
        // Paging parameters are sent under the bracketed keys pageInfo[pageSize] and
        // pageInfo[pageNumber].
        parems.put("tagId", mTagEntity.getLabelID());
        parems.put("pageInfo[pageSize]", pageSize + "");
        parems.put("pageInfo[pageNumber]", "" + pageNumber);
        HeaderEntity headerEntity = new HeaderEntity();
        // If mUser is null, the first getter throws. The catch then sends an empty cid and the
        // locally stored currency choice.
        try
        {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }
        catch (Exception e)
        {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_List, headerEntity, 0, parems, new OkHttpManager.ReqCallBack<String>()
        {
            @SuppressLint("SetTextI18n")
            @Override
            public void onReqSuccess(String result)
            {
                // Any parsed response hides the error page; load-more is turned back on once a
                // page has come.
                mNetwrokLayout.setVisibility(View.GONE);
                try
                {
                    // A missing "response", "header" or other key throws JSONException, which
                    // falls through to the catch that shows the network error page.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject datas = jsonObject.getJSONObject("response");
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(datas.getJSONObject("header").toString(), ResponseHeader.class);
                    // "0" is the success code. Any other code shows the server's rspDesc and
                    // leaves the list and the page unchanged.
                    if (responseHeader.getRspCode().equals("0"))
                    {
                        PageInfoEntity pageInfoEntity = JsonUtils.fromJsonObject(datas.getJSONObject("pageInfo").toString(), PageInfoEntity.class);
                    // The label reads as the total count followed by the localized posts text.
                    mNumberText.setText(pageInfoEntity.getTotalCount()+getString(R.string.ExplorerLabelsPosts));
                        JSONObject tagInfo=datas.getJSONObject("tagInfo");
                        int topBackHeight=0;
                        // The ratio is height over width, so a width of 1080 with "0.5" gives a
                        // 540 px header. An empty ratio leaves the height at 0.
                        String ratio=tagInfo.getString("imageRatio");
                        if (ratio!=null&&!ratio.equals(""))
                        {
                            topBackHeight=(int) (mWindowWidth*Float.parseFloat(ratio));
                        }
                        ViewGroup.LayoutParams linearParams = mTopBackImg.getLayoutParams();
                        linearParams.height = topBackHeight;
                        mTopBackImg.setLayoutParams(linearParams);
                        // The loading drawable is shown both while loading and on error.
                        // dontAnimate skips the cross-fade.
                        Glide.with(Tag).load(tagInfo.getString("image"))
                                .error(R.mipmap.soufeelloading)
                                .placeholder(R.mipmap.soufeelloading)
                                .dontAnimate()
                                .into(mTopBackImg);
                        JSONArray trendsArray = datas.getJSONArray("trendsList");
                        // Uses the page values echoed by the server. With total 25 and size 10:
                        // page 2 gives 20 < 25, so more pages remain; page 3 gives 30 > 25, so
                        // there is no more data.
                        if (Integer.parseInt(pageInfoEntity.getPageNumber()) * Integer.parseInt(pageInfoEntity.getPageSize()) < Integer.parseInt(pageInfoEntity.getTotalCount()))
                        {
                            // Re-enables the load-more footer, since an earlier page may have
                            // marked the end of the data.
                            mRefreshLayout.setNoMoreData(false);
                        }
                        else
                        {
                            mRefreshLayout.setNoMoreData(true);
                        }
                        // pageNumber here is the page that was requested, so page 1 covers both
                        // the first load and any refresh.
                        if (pageNumber == 1)
                        {
                            // Clearing empties the old list object the adapter still holds. The
                            // new list is then handed to the adapter in initAdapter.
                            mExploreList.clear();
                            mExploreList = JsonUtils.fromJsonList(trendsArray.toString(), ExploreEntity.class);
                            //写数据
                            initAdapter();
                        }
                        else
                        {
                            // Appends to the list the adapter already holds, then redraws all
                            // items.
                            mExploreList.addAll(JsonUtils.fromJsonList(trendsArray.toString(), ExploreEntity.class));
                            commoneExploreRecyAdapter.notifyDataSetChanged();
                        }
                        mRefreshLayout.setEnableLoadMore(true);
                    }
                    else
                    {
                        // Rolling the page back makes the next load-more ask for the same page
                        // again.
                        if (pageNumber > 1) pageNumber--;
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    // Both indicators are stopped whichever one started the request, and the
                    // loading overlay is hidden.
                    mRefreshLayout.finishRefresh();
                    hideClickLoading();
                    mRefreshLayout.finishLoadMore();
                    mLoadingLayout.setVisibility(View.GONE);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    // On a parse error the page is rolled back and the network error page is shown
                    // in place of the content.
                    if (pageNumber > 1) pageNumber--;
                    hideClickLoading();
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReqFailed(final String errorMsg)
            {
                // The page is rolled back at once. The indicators and error page update 1500 ms
                // later, through a Handler bound to the calling thread's looper.
                if (pageNumber > 1) pageNumber--;
                new Handler().postDelayed(new Runnable()
                {
                    public void run()
                    {
                        hideClickLoading();
                        mRefreshLayout.finishRefresh();
                        Log.e("result--------", errorMsg);
                        mRefreshLayout.finishLoadMore();
                        mLoadingLayout.setVisibility(View.GONE);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                    }
                }, 1500);
            }
        });
    }

    //写入数据
    @SuppressLint("SetTextI18n")
    private void initAdapter()
    {
        // Two vertical columns of varying height. A new layout manager is set on every page-1
        // load.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mRecycleView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter is built over mExploreList as it is at this moment, which is why a later
        // page-1 load calls setNewData.
        if (commoneExploreRecyAdapter == null)
        {
            commoneExploreRecyAdapter = new CommonRecyAdapter<ExploreEntity>(Tag,mExploreList, R.layout.item_explore_fragment_list)
            {
                @Override
                public void convert(ViewRecyHolder holder, ExploreEntity exploreEntity, int position)
                {
                    // Fills in the title, author name and like count of the post.
                    holder.setText(R.id.text_item_explore_title,exploreEntity.getTrendsTitle());

                    holder.setText(R.id.text_item_explore_name,exploreEntity.getUserName());

                    holder.setText(R.id.text_item_explore_like,exploreEntity.getThumbNumber());

                    ImageView mItemImg = (ImageView) holder.getView(R.id.image_item_explore);//图片背景
                    ImageView mUserImg = (ImageView) holder.getView(R.id.image_item_explore_user);
                    ImageView mLikeImg = (ImageView) holder.getView(R.id.image_item_explore_like);
                    CardView mCardView = (CardView) holder.getView(R.id.cardview);

                    // A null or "0" isThumb shows the unliked icon; any other value shows the
                    // pressed icon.
                    if (exploreEntity.getIsThumb()==null||exploreEntity.getIsThumb().equals("0"))
                    {
                        mLikeImg.setImageResource(R.mipmap.like_normal);
                    }
                    else
                    {
                        mLikeImg.setImageResource(R.mipmap.like_press);
                    }

                        mUserImg.setImageResource(R.mipmap.user_icon_round);

                    // Each column is taken as (width - 30) / 2, using integer division, and then
                    // scaled by the post's ratio. For example, width 1080 gives 525, and ratio 1.2
                    // gives 630 px.
                    int imageHeight = (int) ((mWindowWidth - 30) / 2 * Float.parseFloat(exploreEntity.getImageRatio()));
                    ViewGroup.LayoutParams linearParams = mItemImg.getLayoutParams();
                    linearParams.height = imageHeight;

                    mItemImg.setLayoutParams(linearParams);

                    Glide.with(Tag).load(exploreEntity.getPreviewPhotoUrl())
                        .error(R.mipmap.soufeelloading)
                        .placeholder(R.mipmap.soufeelloading)
                        .dontAnimate()
                        .into(mItemImg);

                    // Set on each bind. A tap opens ExploreListActivity with the whole loaded list
                    // and the tapped position.
                    setOnItemClickListener(new OnItemClickListener()
                    {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position)
                        {
                            Intent intent = new Intent(Tag, ExploreListActivity.class);
                            intent.putExtra("list", (Serializable) mExploreList);
                            intent.putExtra("position", position);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position)
                        {
                            // Returning false leaves long presses unconsumed.
                            return false;
                        }
                    });
                }
            };
        }
        else
        {
            // Points the existing adapter at the newly parsed list.
            commoneExploreRecyAdapter.setNewData(mExploreList);
        }
        // The adapter is reattached on every page-1 load, together with the new layout manager.
        mRecycleView.setAdapter(commoneExploreRecyAdapter);
    }

}
