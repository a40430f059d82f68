/*
 * Shows a paged, two-column staggered feed of posts with pull-to-refresh and load-more. Each load
 * goes through intiSoap, which sends the current pageNumber and a page size of 10. A first page
 * replaces mExploreList and builds or updates the adapter, while a later page is appended and the
 * adapter notified. pageNumber is shared by the refresh listener, the load-more listener, the
 * reload control and every response handler: it is set to 1 or raised before a request and stepped
 * back when a later page fails. Tapping a post opens a list screen with the whole feed and the
 * tapped position.
 */
package com.Brivovo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.Brivovo.R;
import com.Brivovo.activity.ExploreListActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.ExploreEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_explore)
public class ExploreFragment extends BaseFragment implements View.OnClickListener {
    @ViewInject(R.id.recycler_explore)
    private RecyclerView mRecycleView;
    @ViewInject(R.id.refreshLayout)
    public RefreshLayout mRefreshLayout;
    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;

    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;
    private CommonRecyAdapter<ExploreEntity> commoneExploreRecyAdapter;
    /**
     * Replaced by each first-page load; later pages are appended to whichever list object is
     * current.
     */
    public List<ExploreEntity> mExploreList = new ArrayList<>();
    /**
     * Time in ms of the last title tap, used to log the gap to the next one; 0 until the first
     * tap.
     */
    private long click = 0;
    /**
     * One-based page sent by the next intiSoap call; load-more raises it before the request and
     * the failure paths lower it back.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Screen width in pixels, set in onViewCreated and used to size each post image to its column.
     */
    private int mWindowWidth = 0;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;

    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    public static boolean NeedIntentExplore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    /**
     * Last instance handed out by getInstance or whose view was created.
     */
    private static ExploreFragment exploreFragment;

    /**
     * Returns the stored instance, creating one only when none is stored yet.
     */
    public static ExploreFragment getInstance() {
        if (exploreFragment == null) {
            synchronized (BaseFragment.class) {
                exploreFragment = new ExploreFragment();
            }
        }
        return exploreFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Overwrites the stored instance so getInstance returns the fragment whose view exists,
        // even when it was created without getInstance.
        exploreFragment = this;
        // The list takes no focus and does no nested scrolling of its own.
        mRecycleView.setFocusableInTouchMode(false);
        mRecycleView.setFocusable(false);
        mRecycleView.setNestedScrollingEnabled(false);
        mReloadText.setOnClickListener(this);
        mTitleLayout.setOnClickListener(this);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        // getWidth and getHeight give the default display's size in pixels; only the width is
        // kept.
        mWindowWidth = display.getWidth();
        int windowHeight = display.getHeight();
        Log.d("TAG", "width = " + mWindowWidth + ",height = " + windowHeight);
        ((SimpleItemAnimator) mRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were turned off just above so notifyDataSetChanged rebinds items in
        // place without a crossfade. Refresh is on; intiSoap decides when load-more is on.
        mRefreshLayout.setEnableRefresh(true);
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull always restarts from page 1 and keeps the overlay hidden, since the
                // refresh header shows progress.
                pageNumber = 1;
                intiSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request so intiSoap sends the next page; from 1 it asks for
                // page 2, and the failure paths set it back to 1.
                pageNumber++;
                intiSoap(false);
            }
        });
        intiSoap(true);
    }


    public void intiSoap(boolean isDialog) {
        // The overlay applies only to first-page loads; a later page never touches it. Load-more
        // is off while the overlay shows, so no second page can be asked for during the first
        // load.
        if (pageNumber == 1) {
            if (isDialog) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mRefreshLayout.setEnableLoadMore(false);
                Glide.with(getContext()).load(R.mipmap.refresh_new).into(mLoadingImage);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
        HashMap<String, String> params = new HashMap<>();
        // With pageNumber 3 the params carry pageInfo[pageSize]=10 and pageInfo[pageNumber]=3.
        params.put("pageInfo[pageSize]", "" + pageSize);
        params.put("pageInfo[pageNumber]", "" + pageNumber);
        HeaderEntity headerEntity = new HeaderEntity();
        // Reread on each load so a sign-in made on another tab changes the header.
        userEntity = SharePerfaceUtils.getUser(getContext());
        if (userEntity == null) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Explore_List, headerEntity, 0, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("eeeexplore result-----", result);
                mNetwrokLayout.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject responseObject = jsonObject.getJSONObject("response");
                    ResponseHeader header = JsonUtils.fromJsonObject(responseObject.getJSONObject("header").toString(), ResponseHeader.class);
                    if (header.getRspCode().equals("0")) {
                        // A first page replaces the list and initBestAdapter creates the adapter
                        // or gives it the new list; a later page is appended and the adapter
                        // notified, so earlier items keep their positions.
                        if (pageNumber == 1) {
                            mExploreList.clear();
                            JSONArray jsonArray = responseObject.getJSONArray("trendsList");
                            mExploreList = JsonUtils.fromJsonList(jsonArray.toString(), ExploreEntity.class);
                            initBestAdapter();
                        } else {
                            JSONArray jsonArray = responseObject.getJSONArray("trendsList");
                            mExploreList.addAll(JsonUtils.fromJsonList(jsonArray.toString(), ExploreEntity.class));
                            commoneExploreRecyAdapter.notifyDataSetChanged();
                        }

                        // The no-data page reflects the whole list after the merge, so an empty
                        // later page still shows content when earlier pages had items.
                        if (mExploreList == null || mExploreList.size() < 1) {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        } else {
                            mNoDataLayout.setVisibility(View.GONE);
                        }
                    } else {
                        // A failure code undoes the load-more increment so the same page is asked
                        // for again; page 1 is never lowered.
                        if (pageNumber > 1) pageNumber--;
                        Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                    // Both indicators are closed whichever of them started the request; load-more
                    // stays off until a first page has come.
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setEnableLoadMore(commoneExploreRecyAdapter != null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply steps the page back and shows the error page, closing both
                    // indicators as a normal reply does.
                    if (pageNumber > 1) pageNumber--;
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setEnableLoadMore(commoneExploreRecyAdapter != null);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The page is stepped back at once, but the error page and the closing of both
                // indicators wait 1500 ms; load-more is not switched back on here.
                if (pageNumber > 1) pageNumber--;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                }, 1500);
                Log.e("result--------", errorMsg);

            }
        });
    }


    private void initBestAdapter() {
        // Two vertical columns; each item keeps its own height, which convert sets per row.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // 设置布局管理器
        mRecycleView.setLayoutManager(staggeredGridLayoutManager);
        // Created on the first successful first page only; later refreshes give the existing
        // adapter the new list.
        if (commoneExploreRecyAdapter == null) {
            commoneExploreRecyAdapter = new CommonRecyAdapter<ExploreEntity>(Tag, mExploreList, R.layout.item_explore_fragment_list) {
                @Override
                public void convert(ViewRecyHolder holder, ExploreEntity exploreEntity, int posinion) {
                    holder.setText(R.id.text_item_explore_title, exploreEntity.getTrendContent());
                    holder.setText(R.id.text_item_explore_name, exploreEntity.getUserName());
                    holder.setText(R.id.text_item_explore_like, exploreEntity.getThumbNumber());
                    final ImageView mImag = holder.getView(R.id.image_item_explore);
                    final ImageView mUserImageView = holder.getView(R.id.image_item_explore_user);
                    ImageView mLikeImageview = holder.getView(R.id.image_item_explore_like);
                    ImageView mPlayImageVIew = holder.getView(R.id.image_explore_play);
                    // Any isThumb value other than null or 0 shows the pressed like icon.
                    if (exploreEntity.getIsThumb() != null && !exploreEntity.getIsThumb().equals("0")) {
                        mLikeImageview.setImageResource(R.mipmap.like_press);
                    } else {
                        mLikeImageview.setImageResource(R.mipmap.like_normal);
                    }
                    mUserImageView.setImageResource(R.mipmap.user_icon_round);
                    // Column width is half of the screen width minus 30 pixels in integer
                    // arithmetic, multiplied by the ratio string parsed as a float and truncated.
                    // For a 1080-pixel screen and ratio 1.5: (1080 - 30) / 2 = 525, 525 * 1.5 =
                    // 787.5, height 787. The ratio must be a parseable number or parseFloat
                    // throws.
                    int height = (int) ((mWindowWidth - 30) / 2 * Float.parseFloat(exploreEntity.getImageRatio()));
                    ViewGroup.LayoutParams params = mImag.getLayoutParams();
                    //修改图片高度
                    params.height = height;
                    mImag.setLayoutParams(params);
                    // The play badge shows only when isCelebrityVideo is 1 and a video URL is
                    // present.
                    if (exploreEntity.getIsCelebrityVideo().equals("1") && exploreEntity.getVideoUrl() != null) {
                        mPlayImageVIew.setVisibility(View.VISIBLE);
                    } else {
                        mPlayImageVIew.setVisibility(View.GONE);
                    }
                    // The same loading image stands in while the photo loads and replaces it if
                    // loading fails.
                    Glide.with(Tag).load(exploreEntity.getPreviewPhotoUrl()).error(R.mipmap.soufeelloading).placeholder(R.mipmap.soufeelloading).dontAnimate().into(mImag);

                    // Registered again from each bind; the tapped position comes from the
                    // listener's argument.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int pos) {
                            Intent intent = new Intent(Tag, ExploreListActivity.class);
                            // The whole feed loaded so far goes to the next screen along with the
                            // tapped index.
                            intent.putExtra("list", (Serializable) mExploreList);
                            intent.putExtra("position", pos);
                            startActivity(intent);
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int pos) {
                            return false;
                        }
                    });
                }
            };


        } else {
            commoneExploreRecyAdapter.setNewData(mExploreList);
        }
        mRecycleView.setAdapter(commoneExploreRecyAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_title:
                // Logs the milliseconds since the previous title tap, using that figure as the log
                // tag, then records this tap; the first tap logs the time since 0.
                Log.e("++" + (System.currentTimeMillis() - click) + "", "+++++++++++");
                click = System.currentTimeMillis();
                break;
            case R.id.text_reload:
                // Reload starts again from the first page, under the overlay.
                mLoadingLayout.setVisibility(View.VISIBLE);
                pageNumber = 1;
                intiSoap(true);
                break;
        }

    }


}
