/*
 * Shows a paged, two-column grid of products for a search term or category, with a sort sheet, a
 * filter side panel and an optional banner, all fed by one server request path taken from the
 * launching intent. Every fetch goes through initSoap, which builds parameters from filterMap,
 * sortID, searchKey, classifyId and pageNumber. A page-1 reply replaces the products and rebuilds
 * the sort names, the filter panel and the banner, and later pages are appended. Refresh,
 * load-more, sort confirm, filter choices, reset and reload each set pageNumber, filterChange and
 * sometimes frist before calling initSoap, so those flags decide what the next reply rebuilds.
 * Filter rows keep their display state in chooseType and chooseFilter by position, while filterMap
 * holds the chosen value for each filter code.
 */
package com.Brivovo.activity;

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

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.BannerImageLoader;
import com.Brivovo.moudle.FilterEntity;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ProductBannerEntity;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.SortbyEntity;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.MyLoadingDialog;
import com.Brivovo.views.RightDialog;
import com.Brivovo.views.StarBar;
import com.aigestudio.wheelpicker.WheelPicker;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Listens for clicks on the back, search, sort, filter, reload and page-add views itself; onClick
 * acts on four of these ids.
 */
public class ProductListActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(R.id.image_back)
    private ImageView mBackImage;
    @ViewInject(R.id.text_title)
    private TextView mTitleTextView;
    @ViewInject(R.id.image_search)
    private ImageView mSearchImage;
    @ViewInject(R.id.layout_data)
    private LinearLayout mDataLayout;
    @ViewInject(R.id.banner_list)
    private Banner mBanner;
    @ViewInject(R.id.image_product_banner)
    private ImageView mBannerImage;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.recyclerview_products)
    private RecyclerView mProductsRecyclerview;
    @ViewInject(R.id.text_num)
    private TextView mNumTextView;
    @ViewInject(R.id.text_sortby)
    private TextView mSortTextView;
    @ViewInject(R.id.text_filter)
    private TextView mFilterTextView;
    @ViewInject(R.id.layout_nomore)
    private LinearLayout mNoMoreLayout;
    @ViewInject(R.id.layout_choose)
    private RelativeLayout mChooseLayout;
    /**
     * Labelled with the reload string in initView and hidden when page 1 comes back with no
     * products.
     */
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;
    /**
     * Shown when page 1 returns an empty product list and hidden when it returns any product.
     */
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    /**
     * Network error page, shown when a request fails or its reply cannot be read as the expected
     * JSON; it holds the reload text.
     */
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    /**
     * Full-screen loading page, made visible only by initSoap(true) and hidden again by every
     * reply path.
     */
    @ViewInject(R.id.page_loading)
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    /**
     * Banner entries from the last page-1 reply that had theme images; banner clicks index into it
     * by position.
     */
    private List<ProductBannerEntity> bannerList = new ArrayList<ProductBannerEntity>();
    /**
     * Image URLs in the same order as bannerList, given to the banner as its image set and
     * refilled before each restart.
     */
    private List<String> bannerImageList = new ArrayList<>();
    private BannerImageLoader imageLoader;
    /**
     * When true, the next page-1 reply replaces filterList with the server's filter groups. Sort
     * confirm, refresh and load-more set it false, so the panel keeps its current groups.
     */
    private boolean filterChange = true;
    /**
     * Backing list of the grid. Page 1 replaces it with a newly parsed list, so initBestAdapter
     * must hand it to the adapter again; later pages append to it in place.
     */
    private List<ProductEntity> productList = new ArrayList<ProductEntity>();
    private CommonRecyAdapter<ProductEntity> commonBestRecyAdapter;
    private BottomDialog dialogBottom;
    private RightDialog dialogRight;
    private WheelPicker wheelPicker;
    /**
     * Sort options from the last page-1 reply. nameList is built from it in the same order, so a
     * wheel position picks the matching entry here.
     */
    private List<SortbyEntity> sortList = new ArrayList<SortbyEntity>();
    private CommonRecyAdapter<FilterEntity> commonRightRecyAdapter;
    private CommonRecyAdapter<FilterEntity.FilterChild> commonItemRecyAdapter;

    /**
     * Filter groups shown in the side panel, one row each; chooseType and chooseFilter are indexed
     * by the same positions.
     */
    private List<FilterEntity> filterList = new ArrayList<FilterEntity>();
    /**
     * Names shown on the sort wheel, cleared and refilled on every page-1 reply.
     */
    private List<String> nameList = new ArrayList<>();
    /**
     * Sort id sent as orderById; stays "0" until a wheel choice is confirmed.
     */
    private String sortID = "0";
    private String sortText = "";
    /**
     * One display state per filter row, read when the row is bound and changed by its clicks.
     */
    private List<Integer> chooseType = new ArrayList<>();
    /**
     * Label of the chosen option per filter row, read only while that row's state is 2.
     */
    private List<String> chooseFilter = new ArrayList<>();
    private TextView rightNumText;
    private RecyclerView rightRecylerView;
    /**
     * When true together with filterChange, the next page-1 reply resets every filter row to
     * collapsed. It starts true and the panel's reset sets it true again.
     */
    private boolean frist = true;
    /**
     * Total count string from the last page-1 reply, shown on the panel's result button.
     */
    private String num = "";
    /**
     * One-based page sent with each request. Actions that restart the list set it to 1, load-more
     * raises it, and a refused later page lowers it again.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    private String searchKey = "";
    /**
     * Request path. initView overwrites it with the "jumpurl" extra, and the success handler
     * compares it with two explore paths to decide whether the title becomes the server's
     * classifyName.
     */
    private String url = "/search";
    /**
     * JSON text of filterMap sent as the "filter" parameter, "{}" when no filter is chosen.
     */
    private String filter = "{}";
    /**
     * Read from the "param" extra and sent as classifyId only when it is non-null and non-empty.
     */
    private String classifyId;
    /**
     * Chosen filter value keyed by filter code. Gson turns it into a JSON object, so code "color"
     * with value "red" is sent as {"color":"red"}.
     */
    Map<String, String> filterMap = new HashMap<>();
    /**
     * Ids given to BottomDialog with its layout; the click switch in initBottomDialog acts on
     * text_change, image_close and layout_top.
     */
    private List<Integer> bottomIds = new ArrayList<>();
    /**
     * Ids given to RightDialog; its click switch closes on image_close, layout_top and text_result
     * and resets the filters on text_resrt.
     */
    private List<Integer> rightIds = new ArrayList<>();

    /**
     * Wires the screen and starts the first load. The search key, request path and classify id are
     * read from the intent before initSoap(true) runs, because that call builds the request from
     * them.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // The grid takes no focus and does not take part in nested scrolling, so its scrolling is
        // left to the layout around it.
        mProductsRecyclerview.setNestedScrollingEnabled(false);
        mProductsRecyclerview.setFocusableInTouchMode(false);
        mProductsRecyclerview.setFocusable(false);
        // initSoap reads member id and currency from mUser; if that throws, the request goes out
        // with an empty cid and the chosen currency instead.
        mUser = SharePerfaceUtils.getUser(Tag);
        mBackImage.setOnClickListener(this);
        mSearchImage.setOnClickListener(this);
        mSortTextView.setOnClickListener(this);
        mFilterTextView.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        mAddText.setText(getResources().getString(R.string.reload));

        // Makes every character of the loading text jump in a wave, one loop per 1000 ms.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length()).setIsWave(true)
                .setLoopDuration(1000).build();
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        MyStatisticalUtils.ProductListEvent(ProductListActivity.this);
        GAUtils.reportFragmentActive(mTracker, GAUtils.
                GA_Activity_ProductList);
        // All three extras come from the caller; searchKey is also sent as a parameter and shown
        // as the first title.
        searchKey = getIntent().getStringExtra("searchKey");
        url = getIntent().getStringExtra("jumpurl");
        classifyId = getIntent().getStringExtra("param");
        // Reports the search term under the key "search_term" to the statistics helper.
        Bundle bundle = new Bundle();
        bundle.putString("search_term", searchKey);
        MyStatisticalUtils.ProductListEvent(bundle);
        // The map is never filled, so this event carries no parameters.
        Map<String, String> urluri = new HashMap<>();

        MyStatisticalUtils.ProductListEvent(urluri);
        // Explore paths may later replace this title with classifyName from the page-1 reply.
        mTitleTextView.setText(searchKey);


        bottomIds.add(R.id.image_close);
        bottomIds.add(R.id.wheel_sort);
        bottomIds.add(R.id.layout_top);
        bottomIds.add(R.id.text_change);

        rightIds.add(R.id.image_close);
        rightIds.add(R.id.text_resrt);
        rightIds.add(R.id.layout_top);
        rightIds.add(R.id.text_result);


        // With every animation duration at zero and change animations off, appended pages and
        // replaced lists redraw their rows without a cross-fade.
        mProductsRecyclerview.getItemAnimator().setAddDuration(0);
        mProductsRecyclerview.getItemAnimator().setChangeDuration(0);
        mProductsRecyclerview.getItemAnimator().setMoveDuration(0);
        mProductsRecyclerview.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) mProductsRecyclerview.getItemAnimator()).setSupportsChangeAnimations(false);

        // Refresh listeners are attached before the first request. initSoap(true) hides the data
        // area and choose bar and turns off load-more until a reply comes.
        initRefresh();
        initSoap(true);


        // Each of the three callbacks is empty, so banner page changes cause no action here.
        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Layout id for the screen; every injected view must exist in it.
     */
    @Override
    protected int LayoutResources() {
        return R.layout.activity_products_list;
    }

    /**
     * Configures the banner with bannerImageList and starts it. It runs on each page-1 reply that
     * has theme images, after bannerList and bannerImageList have been refilled.
     */
    private void initBannerAdapter() {
        //设置图片加载器
        imageLoader = new BannerImageLoader(null);
        mBanner.setImageLoader(imageLoader);
        mBanner.setBannerStyle(1);
        mBanner.setBannerAnimation(Transformer.DepthPage);
        //设置是否自动轮播
        mBanner.isAutoPlay(true);
        //设置轮播时间
        mBanner.setDelayTime(3500);
        //设置指示器位置
        mBanner.setIndicatorGravity(6);
        //设置图片集合
        mBanner.setImages(bannerImageList);
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The size check ignores clicks at positions past bannerList; the jump URL is
                // passed as both the target and the second argument.
                if (position < bannerList.size() && bannerList.get(position).getJumpUrl() != null)
                    JumpUrlManager.JumpToActivity(Tag, bannerList.get(position).getJumpUrl(), bannerList.get(position).getJumpUrl());
            }
        });
        //banner设置方法全部调用完毕时最后调用
        mBanner.start();
    }

    /**
     * Builds and shows a new sort sheet on each tap of the sort text. The wheel only updates
     * sortText and sortID; nothing is fetched until text_change is tapped.
     */
    private void initBottomDialog() {

        dialogBottom = new BottomDialog(Tag, R.layout.item_dialog, bottomIds);
        dialogBottom.show();
        wheelPicker = (WheelPicker) dialogBottom.findViewById(R.id.wheel_sort);
        // nameList comes from the last page-1 reply, so the wheel is empty before any successful
        // reply.
        wheelPicker.setData(nameList);
        wheelPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The position indexes sortList directly, because nameList was filled from it in
                // the same order.
                sortText = sortList.get(position).getOrderByName();
                sortID = sortList.get(position).getOrderById();
                Log.i("**********", sortText + "===" + sortID);
            }
        });

        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View v) {
                switch (v.getId()) {
                    // Confirming restarts at page 1 with filterChange false, so the reply keeps
                    // the current filterList and the rows keep their states.
                    case R.id.text_change:
                        mSortTextView.setText(sortText);
                        pageNumber = 1;
                        // The loading dialog is dismissed by the reply handlers in initSoap.
                        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
                        myLoadingDialog.show();
                        filterChange = false;
                        initSoap(false);
                        dialog.cancel();
                        break;
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.layout_top:
                        dialog.cancel();
                        break;
                }
            }
        });
    }

    /**
     * Rebuilds the filter panel after each page-1 reply. Any old panel is dismissed, and the new
     * one is shown and then hidden at once so its content view exists and findViewById can reach
     * its views. It stays off screen until the filter text calls show(). Nothing is built while
     * the activity is finishing.
     */
    private void initRightDialog() {
        if (!Tag.isFinishing()) {
            if (dialogRight != null) {
                dialogRight.dismiss();
            }
            dialogRight = new RightDialog(Tag, R.layout.item_dialog_right, rightIds);
            dialogRight.show();
            dialogRight.hide();
            rightRecylerView = (RecyclerView) dialogRight.findViewById(R.id.recyclerview_right);
            rightNumText = (TextView) dialogRight.findViewById(R.id.text_result);
            // Shows num from the last page-1 reply on the result button.
            rightNumText.setText(getResources().getString(R.string.viewResults) + "(" + num + "）");
            LinearLayoutManager manager = new LinearLayoutManager(Tag);
            //设置布局管理器
            rightRecylerView.setLayoutManager(manager);
            initRightAdapter();

            dialogRight.setOnBottomItemClickListener(new RightDialog.OnBottomItemClickListener() {
                @Override
                public void onBottomItemClick(RightDialog dialog, View v) {
                    switch (v.getId()) {
                        case R.id.image_close:

                            dialog.cancel();
                            break;
                        case R.id.layout_top:
                            dialog.cancel();
                            break;
                        case R.id.text_result:
                            dialog.cancel();
                            break;
                        // Reset drops every chosen filter and sets frist and filterChange, so the
                        // reply replaces filterList and returns every row to collapsed.
                        case R.id.text_resrt:
                            filter = "{}";
                            filterMap.clear();
                            frist = true;
                            pageNumber = 1;
                            myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
                            myLoadingDialog.show();
                            filterChange = true;
                            initSoap(false);
                            dialog.cancel();
                            break;
                    }
                }
            });

        }
    }


    /**
     * Pull-to-refresh restarts at page 1 and load-more asks for the next page. Both clear
     * filterChange so filterList is kept.
     */
    private void initRefresh() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNumber = 1;
                filterChange = false;
                initSoap(false);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Raised before the request is sent; the reply's page counts then decide whether
                // load-more stays on.
                pageNumber = pageNumber + 1;
                filterChange = false;
                initSoap(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on every page-1 reply. The adapter is built once; later calls pass the newly parsed
     * productList through setNewData, because page 1 swaps the list object instead of refilling
     * it. A new two-column GridLayoutManager is set each time.
     */
    private void initBestAdapter() {
        mProductsRecyclerview.setLayoutManager(new GridLayoutManager(Tag, 2));
        if (commonBestRecyAdapter == null) {
            commonBestRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag, productList, R.layout.item_home_bestseller) {
                @Override
                public void convert(ViewRecyHolder holder, ProductEntity mItem, int pos) {
                    // The star bar shows the parsed score and ignores touches.
                    StarBar starBar = (StarBar) holder.getView(R.id.starBar);
                    holder.setText(R.id.text_best_title, mItem.getTitle());
                    holder.setText(R.id.text_best_price, mItem.getPrice());
                    holder.setText(R.id.text_best_originprice, mItem.getOriginPrice());
                    holder.setText(R.id.text_best_msgnum, mItem.getTotalReviews());
                    starBar.setStarMark(Float.parseFloat(mItem.getScore()));
                    starBar.setCanTouch(false);
                    ImageView productImage = (ImageView) holder.getView(R.id.image_best);
                    // Uses one loading image as both placeholder and error image; dontAnimate
                    // skips Glide's fade-in.
                    Glide.with(Tag).load(mItem.getImage()).error(R.mipmap.soufeelloading).placeholder(R.mipmap.soufeelloading).dontAnimate().into(productImage);
                    // A click reads productList at the clicked position and opens its jump URL,
                    // passing the product title as the second argument.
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
        } else commonBestRecyAdapter.setNewData(productList);
        mProductsRecyclerview.setAdapter(commonBestRecyAdapter);
    }


    /**
     * Binds one panel row per filter group. The row's look comes from chooseType at its position,
     * and its clicks change chooseType, chooseFilter and filterMap and can start a page-1 request.
     * rightRecylerView must already be found, since the adapter is set on it at the end.
     */
    private void initRightAdapter() {
        Log.e("initRightAdapter-----", "get");


        commonRightRecyAdapter = new CommonRecyAdapter<FilterEntity>(Tag, filterList, R.layout.item_filter_item) {
            @Override
            public void convert(ViewRecyHolder holder, FilterEntity mItem, int position) {
                ImageView downImage = (ImageView) holder.getView(R.id.image_down);
                final TextView all = (TextView) holder.getView(R.id.text_filter_all);
                final TextView titleText = (TextView) holder.getView(R.id.text_filter_title);
                final TextView filterText = (TextView) holder.getView(R.id.text_filter_choose);
                final RecyclerView recyclerView = (RecyclerView) holder.getView(R.id.recyclerview_filter);
                final LinearLayout view = (LinearLayout) holder.getView(R.id.layout_filter_text);
                RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout_top);
                titleText.setText(mItem.getTitle());

                // 0: collapsed, 1: options expanded, 2: an option is chosen
                if (chooseType.get(position) == 0) {
                    recyclerView.setVisibility(View.GONE);
                    all.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                } else if (chooseType.get(position) == 1) {
                    recyclerView.setVisibility(View.VISIBLE);
                    all.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                } else if (chooseType.get(position) == 2) {
                    recyclerView.setVisibility(View.GONE);
                    all.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                    filterText.setText(chooseFilter.get(position));
                } else {
                    recyclerView.setVisibility(View.GONE);
                    all.setVisibility(View.VISIBLE);
                    view.setVisibility(View.GONE);
                }


                // The header switches only between collapsed (0) and open (1); in state 2 it does
                // nothing, so a chosen label stays until it is tapped.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (chooseType.get(position) == 0) {
                            all.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            chooseType.set(position, 1);
                        } else if (chooseType.get(position) == 1) {
                            recyclerView.setVisibility(View.GONE);
                            all.setVisibility(View.VISIBLE);
                            chooseType.set(position, 0);
                        }
                    }
                });

                // The "all" text only opens a collapsed row and never closes one.
                all.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(chooseType.get(position) + "----", "");
                        if (chooseType.get(position) == 0) {
                            all.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            chooseType.set(position, 1);
                        }
                    }
                });

                // Tapping the chosen label clears that group's filter. The row goes back to open
                // and page 1 is fetched with filterChange true; frist is false, so filterList is
                // replaced while the row states are kept.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.setVisibility(View.GONE);
                        chooseType.set(position, 1);


                        // Removing through the iterator lets keys be dropped while keySet is
                        // walked. A prefix match on code "size" drops the keys "size" and
                        // "size_us".
                        Iterator<String> iterator = filterMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            Log.i("key=====", key);
                            Log.i("code=====", filterList.get(position).getCode());
                            if (key.startsWith(filterList.get(position).getCode())) {
                                iterator.remove();
                            }

                        }


                        pageNumber = 1;
                        frist = false;
                        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
                        myLoadingDialog.show();
                        filterChange = true;
                        initSoap(false);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                });


                // Each group row gets its own vertical list of options.
                recyclerView.setLayoutManager(new LinearLayoutManager(Tag));
                //创建默认的线性LayoutManager

                commonItemRecyAdapter = new CommonRecyAdapter<FilterEntity.FilterChild>(Tag, filterList.get(position).getList(), R.layout.item_filter_item_child) {
                    @Override
                    public void convert(ViewRecyHolder holder, FilterEntity.FilterChild mItem, int pos) {

                        Log.i("---", filterList.get(position).getList().size() + "----====");
                        TextView showText = (TextView) holder.getView(R.id.text_filter_all2);
                        // Shows the label with its count, such as "Red(12)".
                        showText.setText(mItem.getLabel() + "(" + mItem.getCount() + ")");

                        // Choosing an option stores its label, sets the row to state 2 and keeps
                        // only this option's value under the group's code. Then page 1 is fetched
                        // again with filterChange true.
                        setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(ViewGroup parent, View itemView, Object o, int childPosition) {
                                myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
                                myLoadingDialog.show();

                                recyclerView.setVisibility(View.GONE);
                                view.setVisibility(View.VISIBLE);
                                filterText.setText(filterList.get(position).getList().get(childPosition).getLabel());
                                chooseType.set(position, 2);
                                chooseFilter.set(position, filterList.get(position).getList().get(childPosition).getLabel());


                                // Clears any earlier value for this group first. With code "color"
                                // holding "blue", choosing an option with value "red" leaves
                                // {"color":"red"}.
                                Iterator<String> iterator = filterMap.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    if (key.startsWith(filterList.get(position).getCode())) {
                                        iterator.remove();
                                    }

                                }
                                filterMap.put(filterList.get(position).getCode(), filterList.get(position).getList().get(childPosition).getValue());


                                pageNumber = 1;
                                filterChange = true;
                                initSoap(false);

                            }

                            @Override
                            public boolean onItemLongClick(ViewGroup parent, View view, Object o, int i) {
                                return false;
                            }
                        });
                    }
                };
                commonItemRecyAdapter.setNewData(filterList.get(position).getList());
                recyclerView.setAdapter(commonItemRecyAdapter);
            }
        };
        // filterList may have been swapped by the last reply, so the adapter is pointed at the
        // current list.
        commonRightRecyAdapter.setNewData(filterList);
        rightRecylerView.setAdapter(commonRightRecyAdapter);
    }


    /**
     * Sends one request for pageNumber and updates the screen from the reply. isFirst only decides
     * whether the full-screen loading page shows and the data area waits hidden; other callers
     * hide that page and rely on a loading dialog or the refresh header.
     */
    private void initSoap(boolean isFirst) {
        if (isFirst) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            Glide.with(Tag).load(R.mipmap.refresh_new).into(mLoadingImage);
            mDataLayout.setVisibility(View.GONE);
            mChooseLayout.setVisibility(View.GONE);
            mRefreshLayout.setEnableLoadMore(false);

        } else mLoadingLayout.setVisibility(View.GONE);

        // An empty map is sent as "{}"; otherwise Gson writes every chosen code and value.
        if (filterMap.size() > 0) {
            Gson gson = new Gson();
            filter = gson.toJson(filterMap);
        } else filter = "{}";
        Log.i("-----filter------", filter);
        Map<String, String> urlparams = new HashMap<>();
        if (classifyId != null && !classifyId.equals("")) urlparams.put("classifyId", classifyId);
        urlparams.put("filter", filter);
        urlparams.put("orderById", sortID);
        urlparams.put("searchKey", searchKey);
        // Paging goes as bracketed keys, for example pageInfo[pageNumber]=2 and
        // pageInfo[pageSize]=10.
        urlparams.put("pageInfo[pageNumber]", pageNumber + "");
        urlparams.put("pageInfo[pageSize]", pageSize + "");
        HeaderEntity header = new HeaderEntity();
        // If mUser is null or its getters throw, the header gets an empty cid and the currency
        // saved in preferences.
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());

        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(url, header, 0, urlparams, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                Log.i("------search result----", result);
                // A reply that reaches this point shows the data area and choose bar and turns
                // load-more back on before its code is checked.
                mNetwrokLayout.setVisibility(View.GONE);
                mDataLayout.setVisibility(View.VISIBLE);
                mChooseLayout.setVisibility(View.VISIBLE);
                mRefreshLayout.setEnableLoadMore(true);

                try {
                    JSONObject json = new JSONObject(result.toString());
                    JSONObject response = json.getJSONObject("response");
                    JSONObject jsonHeader = response.getJSONObject("header");
                    ResponseHeader header = JsonUtils.fromJsonObject(jsonHeader.toString(), ResponseHeader.class);
                    // Only rspCode "0" counts as success; any other code shows the server's
                    // rspDesc.
                    if (header.getRspCode().equals("0")) {
                        JSONObject pageJsonObject = response.getJSONObject("pageInfo");
                        PageInfoEntity pageInfo = JsonUtils.fromJsonObject(pageJsonObject.toString(), PageInfoEntity.class);
                        if (pageNumber == 1) {
                            nameList.clear();
                            productList.clear();
                            // The count line is totalCount, two tabs, then the results label.
                            mNumTextView.setText(pageJsonObject.getString("totalCount") + "\t\t" + getString(R.string.SearchResults));
                            num = pageInfo.getTotalCount();
                            JSONArray skuList = response.getJSONArray("skuList");
                            // Replaces the list object, which is why initBestAdapter follows.
                            productList = JsonUtils.fromJsonList(skuList.toString(), ProductEntity.class);
                            if (productList == null || productList.size() < 1) {
                                mNoDataLayout.setVisibility(View.VISIBLE);
                                mAddText.setVisibility(View.GONE);
                            } else {
                                mNoDataLayout.setVisibility(View.GONE);
                            }
                            initBestAdapter();
                            // sortList is replaced and nameList, cleared above, is refilled from
                            // it in order.
                            JSONArray orderByList = response.getJSONArray("orderByList");
                            sortList = JsonUtils.fromJsonList(orderByList.toString(), SortbyEntity.class);
                            for (int i = 0; i < sortList.size(); i++) {
                                nameList.add(sortList.get(i).getOrderByName());
                            }

                            if (filterChange) {
                                Log.i("--条件变更---", filterChange + "");
                                JSONArray jsonArray = response.getJSONArray("filterList");
                                filterList = JsonUtils.fromJsonList(jsonArray.toString(), FilterEntity.class);
                            }

                            // chooseType and chooseFilter are reset to one "collapsed" entry per
                            // filter only on the first load or after a reset. Row binding indexes
                            // both lists by filter position, so they must stay at least as long as
                            // filterList: filters that a choice brings in start collapsed.
                            if (frist && filterChange) {
                                Log.i("--首次??---", frist + "");
                                chooseType.clear();
                                chooseFilter.clear();
                                for (int i = 0; i < filterList.size(); i++) {
                                    chooseType.add(0);
                                    chooseFilter.add("");
                                }
                                frist = false;
                            }
                            // With 3 row states and 5 filters, rows 3 and 4 are added in state 0
                            // with empty labels.
                            for (int i = chooseType.size(); i < filterList.size(); i++) {
                                chooseType.add(0);
                                chooseFilter.add("");
                            }
                            // The panel is rebuilt on every page-1 reply, so its rows and count
                            // match the latest filterList and num.
                            initRightDialog();
                            if (url.equals("/explore/product") || url.equals("/explore/category_link")) {
                                String title = response.getString("classifyName");
                                mTitleTextView.setText(title);
                            }

                            // A missing themeImages field makes getJSONArray throw; the inner
                            // catch only hides the banner, so the rest of page 1 still shows.
                            try {
                                final JSONArray themeImages = response.getJSONArray("themeImages");
                                if (themeImages != null && themeImages.length() > 0) {
                                    mBanner.setVisibility(View.VISIBLE);
                                    bannerList = JsonUtils.fromJsonList(themeImages.toString(), ProductBannerEntity.class);
                                    bannerImageList.clear();
                                    for (int i = 0; i < bannerList.size(); i++) {
                                        bannerImageList.add(bannerList.get(i).getThemImageUrl() + "");
                                    }
                                    initBannerAdapter();
                                } else {
                                    mBanner.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                                mBanner.setVisibility(View.GONE);
                            }
                        } else {
                            // Later pages are parsed and appended, then the whole grid is
                            // refreshed.
                            JSONArray newList = response.getJSONArray("skuList");
                            List<ProductEntity> list = JsonUtils.fromJsonList(newList.toString(), ProductEntity.class);
                            productList.addAll(list);
                            commonBestRecyAdapter.notifyDataSetChanged();

                        }
                        try {
                            // Adjusts the "no more" footer. More pages count as remaining while
                            // pageNumber × pageSize < totalCount. With size 10 and total 25, page
                            // 2 gives 20 < 25, so load-more stays on. Page 3 gives 30 > 25, so the
                            // footer shows. Any unparsable field is swallowed and leaves the
                            // footer as it was.
                            if (Integer.parseInt(pageInfo.getPageNumber()) * Integer.parseInt(pageInfo.getPageSize()) < Integer.parseInt(pageInfo.getTotalCount())) {
                                mNoMoreLayout.setVisibility(View.GONE);
                                mRefreshLayout.setNoMoreData(false);
                            } else {
                                mNoMoreLayout.setVisibility(View.VISIBLE);
                                mRefreshLayout.setNoMoreData(true);
                            }
                        } catch (Exception e) {
                        }
                        if (myLoadingDialog != null)
                            myLoadingDialog.dismiss();
                    } else {
                        // A refused reply leaves the list as it was and only reports the server's
                        // message.
                        Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                        if (myLoadingDialog != null)
                            myLoadingDialog.dismiss();
                        // The page did not come: the next load-more asks for it again.
                        if (pageNumber > 1)
                            pageNumber--;
                    }
                    // Both the refresh header and the load-more footer are closed, whichever one
                    // started the request.
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mLoadingLayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    if (myLoadingDialog != null)
                        myLoadingDialog.dismiss();
                    mRefreshLayout.setEnableLoadMore(false);
                    mRefreshLayout.finishLoadMore();
                    mNetwrokLayout.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mDataLayout.setVisibility(View.GONE);
                    mChooseLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                // The error page appears 1500 ms after the failure, posted to a Handler on the
                // looper of the thread that runs this callback.
                Log.e("result--------", errorMsg);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        mRefreshLayout.setEnableLoadMore(false);
                        if (myLoadingDialog != null)
                            myLoadingDialog.dismiss();
                        mLoadingLayout.setVisibility(View.GONE);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mDataLayout.setVisibility(View.GONE);
                        mChooseLayout.setVisibility(View.GONE);
                        Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();

                    }
                }, 1500);

            }
        });
    }


    /**
     * Start and stop are reported in pairs to the analytics helper.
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

    /**
     * The filter text opens the panel only once a page-1 reply has built it; before that the tap
     * does nothing. Reload sets filterChange so the filter groups are loaded again, and it uses
     * the full loading page.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                finish();
                break;
            case R.id.text_sortby:
                initBottomDialog();
                break;
            case R.id.text_filter:
                if (dialogRight != null)
                    dialogRight.show();
                break;
            case R.id.text_reload:
                filterChange = true;
                initSoap(true);
                break;
        }
    }

}
