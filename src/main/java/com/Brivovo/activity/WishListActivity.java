/*
 * Shows the user's wish list as a two-column grid, loaded page by page from the "/wishlist"
 * endpoint. intiSoap sends pageNumber and pageSize, plus a header with the member id and currency,
 * or an empty id and the chosen currency when no user is stored. Pull to refresh resets pageNumber
 * to 1, and load more raises it before calling intiSoap. A successful page 1 replaces productList
 * and rebinds the adapter; later pages are appended. The response's pageInfo decides whether the
 * no-more footer shows. Loading, no-data, network-error and recommend layouts are switched on and
 * off around each request.
 */
package com.Brivovo.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.NotificationEntity;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.MyHeaderView;
import com.Brivovo.views.StarBar;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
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

public class WishListActivity extends BaseActivity implements View.OnClickListener {

    private CommonRecyAdapter<ProductEntity> commonBestRecyAdapter;
    private List<ProductEntity> productList=new ArrayList<>();
    /**
     * A path relative to whatever base OkHttpManager uses, with no query string; the paging goes
     * in paramsMap.
     */
    private String url = "/wishlist";
    /**
     * Starts at 1. It is shared by the refresh and load-more listeners and the response callback,
     * which reads it to choose between replace and append.
     */
    private int pageNumber=1;
    private int pageSize = 20;
    private List<NotificationEntity> noticeList=new ArrayList<>();
    private CommonRecyAdapter<NotificationEntity> commonNoticeRecyAdapter;

    @ViewInject(R.id.image_back)
    private ImageView mBackImg;

    @ViewInject(R.id.header_view)
    private MyHeaderView mHeaderView;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.recyclerview_wish)
    private RecyclerView mRecycleView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.layout_nomore)
    private LinearLayout mNoMoreLayout;
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;

    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.text_goshop)
    private TextView mGoShopText;

    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.text_wish_bigtitle)
    private TextView mBigTitleText;
    @ViewInject(R.id.layout_bigtitle)
    private RelativeLayout mBigTitleLayout;

    @ViewInject(R.id.layout_recommend)
    private RelativeLayout mRecommendLayout;

    @ViewInject(R.id.scrollview)
    private NestedScrollView mScrollView;



    @Override
    protected int LayoutResources() {
        return R.layout.activity_wish_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The grid sits inside a NestedScrollView. It is kept from taking focus, so it cannot pull
        // the scroll position to itself.
        mRecycleView.setFocusableInTouchMode(false);
        mRecycleView.setFocusable(false);
        mUser= SharePerfaceUtils.getUser(Tag);
        mBackImg.setOnClickListener(this);
        mGoShopText.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mAddText.setVisibility(View.GONE);
        // Animates every character of the loading text as a wave that loops once a second.
        JumpingBeans.with(mLoadingText).makeTextJump(0, mLoadingText.getText().length()).setIsWave(true).setLoopDuration(1000).build();
        initRefresh();
        intiSoap(true);
        // View.setOnScrollChangeListener needs Android 6.0. Below that, the title text is never
        // switched by scrolling.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    int[] location = new int[2];
                    mBigTitleLayout.getLocationInWindow(location);
                    // The toolbar title stays empty while the big in-page title's top is more than
                    // 100 px down the window. For example, at y 250 the title is empty; once
                    // scrolled to y 80 it shows the wishlist string.
                    if (location[1]>100){
                        mTitleText.setText("");
                    }else {
                        mTitleText.setText(getResources().getString(R.string.wishlist));
                    }
                }
            });
        }
    }

    /**
     * 下拉刷新和上拉加载的初始化和监听
     */
    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the response replace the list instead of appending to
                // it.
                pageNumber = 1;
                intiSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request; a non-"0" rspCode decrements it again.
                pageNumber++;
                intiSoap(false);
            }
        });
    }

    /**
     * 初始化心愿单商品列表
     */
    private void initBestAdapter() {
        mRecycleView.setLayoutManager(new GridLayoutManager(Tag, 2));
        // The adapter is built only once. Later calls hand it the current list through setNewData,
        // because the page-1 branch replaces productList with a new list object.
        if (commonBestRecyAdapter == null) {
            commonBestRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag,productList, R.layout.item_home_bestseller) {
                @Override
                public void convert(ViewRecyHolder holder, ProductEntity product, int position) {
                    StarBar starBar=holder.getView(R.id.starBar);
                    holder.setText(R.id.text_best_title, product.getTitle());
                    holder.setText(R.id.text_best_price, product.getPrice());
                    holder.setText(R.id.text_best_originprice, product.getOriginPrice());
                    holder.setText(R.id.text_best_msgnum, product.getTotalReviews());
                    // The score string is parsed as a float for the star display, and touch is
                    // turned off so it only shows the rating.
                    starBar.setStarMark(Float.parseFloat(product.getScore()));
                    starBar.setCanTouch(false);
                    ImageView imageView = holder.getView(R.id.image_best);
                    Glide.with(Tag).load(product.getImage()).error(R.mipmap.soufeelloading).placeholder(R.mipmap.soufeelloading).dontAnimate().into(imageView);
                    // Set on each bind. The click reads productList at the clicked position, so it
                    // opens the current list's jumpUrl with its title as the label.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            JumpUrlManager.JumpToActivity(Tag, productList.get(position).getJumpUrl(), productList.get(position).getTitle());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });

                }
            };
        } else {
            commonBestRecyAdapter.setNewData(productList);
        }
        mRecycleView.setAdapter(commonBestRecyAdapter);
    }

    /**
     * 加载网络数据
     */
    private void intiSoap(boolean isFlag) {
        // On page 1, isFlag true shows the full loading overlay and blocks load more until a
        // response arrives. Refresh passes false and relies on the refresh header instead.
        if (pageNumber == 1) {
            if (isFlag) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
                mRefreshLayout.setEnableLoadMore(false);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }
        HashMap<String, String> paramsMap = new HashMap<>();
        // Sent as bracketed form keys; for example, the second load more after a refresh sends
        // pageInfo[pageNumber]=3 and pageInfo[pageSize]=20.
        paramsMap.put("pageInfo[pageNumber]", pageNumber + "");
        paramsMap.put("pageInfo[pageSize]", pageSize + "");

        HeaderEntity headerEntity=new HeaderEntity();
        // A guest request carries an empty cid and the stored currency choice; a logged-in one
        // uses the user's member id and currency.
        if(mUser==null){
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }else {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn(url, headerEntity, 0, paramsMap, new OkHttpManager.ReqCallBack<String>() {

            @Override
            public void onReqSuccess(String result) {
                Log.i("-----wishlist result---",result);
                // Any response that arrives clears the network-error page and turns load more back
                // on before parsing. The branches below may turn it off again.
                mNetwrokLayout.setVisibility(View.GONE);
                mRefreshLayout.setEnableLoadMore(true);
                mScrollView.setVisibility(View.VISIBLE);
                try {
                    JSONObject object = new JSONObject(result.toString());
                    JSONObject response = object.getJSONObject("response");
                    ResponseHeader header =JsonUtils.fromJsonObject(response.getJSONObject("header").toString(),ResponseHeader.class);
                    PageInfoEntity pageInfoEntity=new PageInfoEntity();
                    // Only rspCode "0" touches the list and the footer. Any other code ends the
                    // loading and refresh indicators and takes back the page it asked for.
                    if (header.getRspCode().equals("0")) {
                        pageInfoEntity =JsonUtils.fromJsonObject(response.getJSONObject("pageInfo").toString(),PageInfoEntity.class);

                        if(pageNumber==1){
                            // The old list object is emptied before productList is pointed at the
                            // newly parsed list.
                            productList.clear();
                            JSONArray array = response.getJSONArray("wishList");
                            productList =JsonUtils.fromJsonList(array.toString(),ProductEntity.class);
                            // The no-data page shows when page 1 parses to null or to an empty
                            // list.
                            if(productList!=null&&productList.size()>=1){
                                mNoDataLayout.setVisibility(View.GONE);
                                mDataLayout.setVisibility(View.VISIBLE);
                            }else {
                                mNoDataLayout.setVisibility(View.VISIBLE);
                                mDataLayout.setVisibility(View.GONE);
                            }
                            initBestAdapter();
                        }else {
                            JSONArray array = response.getJSONArray("wishList");
                            // Later pages are appended to productList, then the adapter redraws
                            // the grid.
                            productList.addAll(JsonUtils.fromJsonList(array.toString(),ProductEntity.class));
                            commonBestRecyAdapter.notifyDataSetChanged();
                        }

                        try{
                            // More pages remain while pageNumber * pageSize is below totalCount.
                            // For example, with size 20 and total 45, page 2 gives 40, so load
                            // more stays on, and page 3 gives 60, so the no-more footer shows.
                            // Values that fail to parse count as no more data.
                            if(Integer.parseInt(pageInfoEntity.getPageNumber())* Integer.parseInt(pageInfoEntity.getPageSize())<Integer.parseInt(pageInfoEntity.getTotalCount())){
                                mNoMoreLayout.setVisibility(View.GONE);
                                mRefreshLayout.setNoMoreData(false);

                            }else{
                                mNoMoreLayout.setVisibility(View.VISIBLE);
                                mRefreshLayout.setNoMoreData(true);
                            }
                        }catch (Exception e){
                            mNoMoreLayout.setVisibility(View.VISIBLE);
                            mRefreshLayout.setNoMoreData(true);
                        }
                        // The recommend block shows only when the list ends up empty after this
                        // page.
                        if(productList.size()>0){
                            mRecommendLayout.setVisibility(View.GONE);
                        }else {
                            mRecommendLayout.setVisibility(View.VISIBLE);
                        }

                    }else if(pageNumber>1){
                        // The page did not come: the next load more asks for it again.
                        pageNumber--;
                    }else {
                        // Page 1 did not come, so there is no list of it to load more onto.
                        mRefreshLayout.setEnableLoadMore(false);
                    }
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                } catch (JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.setEnableLoadMore(false);
                    mScrollView.setVisibility(View.GONE);
                    mRefreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                mRefreshLayout.finishRefresh();
                mRefreshLayout.finishLoadMore();
                mLoadingLayout.setVisibility(View.GONE);
                mNetwrokLayout.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
                mRefreshLayout.setEnableLoadMore(false);
                Log.e("result--------",errorMsg);
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.image_back:
                finish();
                break;
            case R.id.text_goshop:
                // Hands the cart jump url back to the caller under BACK_MAIN instead of starting a
                // new screen.
                Intent intent=new Intent();
                intent.putExtra("jumpUrl",JumpUrlManager.myclient_Cart);
                setResult(IntentCodeManager.BACK_MAIN,intent);
                finish();
                break;
            case R.id.text_reload:
                // Shows the loading overlay and asks again for the current pageNumber.
                mLoadingLayout.setVisibility(View.VISIBLE);
                intiSoap(true);
                break;
        }
    }
}
