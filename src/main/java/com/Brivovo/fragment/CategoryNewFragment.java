/*
 * Runs a two-pane category screen: a left list of top-level categories loaded from
 * /explore/new_category, and a right pane that shows the selected category's banners and
 * expandable sub-categories or, when its showType is "3", a three-column product grid paged from
 * /explore/navProduct with pull-to-refresh and load-more. intiSoap clears all state and fetches
 * the categories. Its success builds the left adapter, whose first bind lays out the right pane
 * for index 0, and each later tap on the left list redoes that for the tapped index. Product pages
 * are cached per category index in mProductMap, and whether more pages remain in mLoadMoreMap, so
 * going back to a category shows its cached products without a new request. The shared fields
 * pageNumber, pageSize, check and isLoading link the refresh listeners, the click handlers and the
 * request callbacks.
 */
package com.Brivovo.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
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

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.NewCategoreEntity;
import com.Brivovo.moudle.PageInfoEntity;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.GlideRoundTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The layout comes from the ContentView annotation, and every ViewInject field is filled by the
 * xUtils inject call in onCreateView, so none of these views can be used before that call has
 * returned.
 */
@ContentView(R.layout.fragment_new_cate)
public class CategoryNewFragment extends BaseFragment {

    /**
     * Full-screen loading overlay: shown by intiSoap when asked, and hidden again on every outcome
     * of the category request.
     */
    @ViewInject(R.id.page_loading)
    public RelativeLayout mLoadingLayout;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    /**
     * Network error page: shown 1.5 seconds after a category request fails, hidden again when any
     * request succeeds.
     */
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    @ViewInject(R.id.recyclerview_left)
    private RecyclerView mLeftRecyclerView;
    @ViewInject(R.id.recyclerview_right)
    private RecyclerView mRightRecyclerView;
    @ViewInject(R.id.refreshLayout)
    private RefreshLayout mRefreshLayout;
    @ViewInject(R.id.recyclerview_banner)
    private RecyclerView mBannerRecyclerView;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;

    @ViewInject(R.id.text_page_add)
    private TextView mAddText;

    /**
     * Shown in the right pane when the selected category has neither banners nor children and is
     * not showType "3".
     */
    @ViewInject(R.id.layout_second_nodata)
    private RelativeLayout mSecondNoLayout;

    @ViewInject(R.id.text_reload)
    private TextView mReloadText;

    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;

    /**
     * One-based page sent by intiChildSoap: refresh sets it to 1, load-more adds 1, and a page
     * that fails to arrive takes the 1 back off.
     */
    private int pageNumber = 1;
    /**
     * Items per page sent to the server; it also divides the cached list size when a category is
     * opened again.
     */
    private int pageSize = 24;

    /**
     * Top-level categories; each successful intiSoap replaces the whole list, and indexes into it
     * are the keys of both maps below and the values held in check.
     */
    private List<NewCategoreEntity> cateGoryList = new ArrayList<>();
    /**
     * Sub-categories shown in the right pane; initRightAdapter refills this same list in place,
     * and the right adapter reads rows from it by position.
     */
    private List<NewCategoreEntity.CategoryChildrenEntity> rightList = new ArrayList<>();

    /**
     * Products loaded so far for each category index; page 1 replaces the stored list, and later
     * pages are appended to that same list object.
     */
    private Map<Integer, List<ProductEntity>> mProductMap = new HashMap<>();
    /**
     * Per category index: true once a response said no page remains, false while more exist; a
     * missing entry means nothing has loaded yet and is handled like true.
     */
    private Map<Integer, Boolean> mLoadMoreMap = new HashMap<>();

    /**
     * The left, banner and right adapters are built once and later given new data, while the child
     * and product adapters are rebuilt on every call.
     */
    private CommonRecyAdapter<NewCategoreEntity> commonCateRecyAdapter;
    private CommonRecyAdapter<NewCategoreEntity.CategoreBannerEntity> commonBannerRecyAdapter;
    private CommonRecyAdapter<NewCategoreEntity.CategoryChildrenEntity> commonRightRecyAdapter;
    private CommonRecyAdapter<NewCategoreEntity.CategoryChildrenEntity> commonChildRecyAdapter;
    private CommonRecyAdapter<ProductEntity> commonProductRecyAdapter;

    private List<NewCategoreEntity.CategoryChildrenEntity> childList = new ArrayList<>();
    /**
     * Expanded flag for each row of rightList, kept the same size; initRightAdapter resets every
     * flag to false, so all rows start collapsed.
     */
    private List<Boolean> rightChoose = new ArrayList<>();

    /**
     * Returns the shared instance, creating it on the first call; onViewCreated later swaps in
     * whichever instance has just created its view.
     */
    public static CategoryNewFragment getInstance() {
        if (cateFragment == null) {
            synchronized (BaseFragment.class) {
                cateFragment = new CategoryNewFragment();
            }
        }
        return cateFragment;
    }

    private static CategoryNewFragment cateFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // xUtils inflates the annotated layout, fills the ViewInject fields and returns the root
        // view.
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null user means nobody is signed in, and the request headers then fall back to an
        // empty cid and the stored currency choice.
        userEntity = SharePerfaceUtils.getUser(getContext());
        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        mAddText.setText(getResources().getString(R.string.reload));

        // Makes every character of the loading text jump in a wave, with each loop lasting 1000
        // ms.
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length()).setIsWave(true)
                .setLoopDuration(1000)
                .build();

        //GA统计信息
        MyApplication.mFirebaseAnalytics.setCurrentScreen(getActivity(),
                GAUtils.GA_Activity_Category, GAUtils.GA_Activity_Category);
        GAUtils.reportFragmentActive(mTracker,
                GAUtils.GA_Activity_Category);

        // Keeps getInstance pointing at the instance whose views are live.
        cateFragment = this;
        mAddText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both reload controls re-run the full category load, which clears every cache and
                // the current selection.
                intiSoap(true);
            }
        });
        mReloadText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                intiSoap(true);
            }
        });

        // Starts the first load; the right pane stays empty until the response arrives and the
        // left list binds.
        intiSoap(true);
    }

    /**
     * True after each intiSoap until the first bind of a non-empty left list consumes it; that
     * bind is the only place where category 0 is laid out without a tap.
     */
    private boolean showFrist = true;
    /**
     * True while a product page request is running; taps on showType "3" categories are ignored
     * until it ends.
     */
    private boolean isLoading = false;

    /**
     * Sets up the left list; every row is coloured by comparing its position with check, and the
     * row handlers drive the whole right pane.
     */
    private void initCateAdapter() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mLeftRecyclerView.setLayoutManager(manager);
        if (commonCateRecyAdapter == null) {
            commonCateRecyAdapter = new CommonRecyAdapter<NewCategoreEntity>(Tag, cateGoryList, R.layout.item_cate_left) {
                @Override
                public void convert(ViewRecyHolder holder, final NewCategoreEntity categoreEntity, final int position) {
                    TextView name = (TextView) holder.getView(R.id.text_cate_left);
                    View line = holder.getView(R.id.line_cate_left);
                    LinearLayout layoutCate = (LinearLayout) holder.getView(R.id.layout_cate_item);
                    // Only the row at check gets the pink text and marker on white; all others are
                    // grey.
                    if (check == position) {
                        name.setTextColor(getResources().getColor(R.color.color_main_pink));
                        line.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                        layoutCate.setBackgroundColor(getResources().getColor(R.color.color_white));
                    } else {
                        name.setTextColor(getResources().getColor(R.color.text_gary));
                        line.setBackgroundColor(getResources().getColor(R.color.main_gray));
                        layoutCate.setBackgroundColor(getResources().getColor(R.color.main_gray));
                    }
                    // Runs once per load, on whichever row binds first, and always lays out
                    // category 0 rather than the row being bound.
                    if (showFrist && cateGoryList.size() > 0) {
                        showFrist = false;
                        if (cateGoryList.get(0).getAdsBanner().size() > 0 || cateGoryList.get(0).getChildren().size() > 0) {
                            mSecondNoLayout.setVisibility(View.GONE);
                            if (cateGoryList.get(0).getAdsBanner().size() > 0) {
                                mBannerRecyclerView.setVisibility(View.VISIBLE);
                                initAdsRightAdapter(cateGoryList.get(0).getAdsBanner());
                            } else {
                                mBannerRecyclerView.setVisibility(View.GONE);
                            }
                            if (cateGoryList.get(0).getChildren().size() > 0) {
                                mRightRecyclerView.setVisibility(View.VISIBLE);
                                initRightAdapter(cateGoryList.get(0).getChildren());
                            } else {
                                mRightRecyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            mBannerRecyclerView.setVisibility(View.GONE);
                            mRightRecyclerView.setVisibility(View.GONE);
                            mSecondNoLayout.setVisibility(View.VISIBLE);
                        }
                        // A showType "3" category swaps the right pane for a product grid and
                        // turns paging on; any other type turns paging off.
                        if (cateGoryList.get(0).showType.equals("3")) {
                            mRightRecyclerView.setVisibility(View.VISIBLE);
                            mSecondNoLayout.setVisibility(View.GONE);
                            mRefreshLayout.setEnableRefresh(true);
                            mRefreshLayout.setEnableLoadMore(true);
                            // Binds the listeners to index 0; autoRefresh then fires onRefresh,
                            // which requests page 1 for that category.
                            initRefresh(0);
                            List<ProductEntity> productList = new ArrayList<>();
                            // An empty grid is set first so that a previous category's rows do not
                            // show while the request runs.
                            initBestAdapter(productList);
                            mRefreshLayout.autoRefresh();
                        } else {
                            mRefreshLayout.setEnableRefresh(false);
                            mRefreshLayout.setEnableLoadMore(false);
                            Log.i("----cate--", "nothing");
                        }
                    }

                    name.setText(categoreEntity.getTitle());
                    // The listener is registered from each bind; the handler's check parameter is
                    // the tapped index and hides the field of the same name, hence the qualified
                    // writes below.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, final int check) {
                            Log.i("child-------size", cateGoryList.get(check).getChildren().size() + "");
                            // With no banners and no children, the right pane shows only the empty
                            // notice, unless the showType check below brings the grid back.
                            if (cateGoryList.get(check).getAdsBanner().size() <= 0 && cateGoryList.get(check).getChildren().size() <= 0) {
                                mBannerRecyclerView.setVisibility(View.GONE);
                                mRightRecyclerView.setVisibility(View.GONE);
                                mSecondNoLayout.setVisibility(View.VISIBLE);
                            } else {
                                mSecondNoLayout.setVisibility(View.GONE);
                                if (cateGoryList.get(check).getChildren().size() > 0) {
                                    mRightRecyclerView.setVisibility(View.VISIBLE);
                                    initRightAdapter(cateGoryList.get(check).getChildren());
                                } else {
                                    mRightRecyclerView.setVisibility(View.GONE);
                                }
                                if (cateGoryList.get(check).getAdsBanner().size() > 0) {
                                    mBannerRecyclerView.setVisibility(View.VISIBLE);
                                    initAdsRightAdapter(cateGoryList.get(check).getAdsBanner());
                                } else {
                                    mBannerRecyclerView.setVisibility(View.GONE);
                                }
                            }
                            // showType "3" needs the right list visible for the product grid,
                            // whatever the banner and children step above decided.
                            if (cateGoryList.get(check).showType.equals("3")) {
                                mRightRecyclerView.setVisibility(View.VISIBLE);
                                mSecondNoLayout.setVisibility(View.GONE);

                                // While a page request runs, the tap leaves the selection, the
                                // listeners and the grid as they were.
                                if (isLoading) {
                                    Log.i("child-------size", cateGoryList.get(check).getChildren().size() + "");
                                } else {
                                    CategoryNewFragment.this.check = check;
                                    // Setting the adapter again redraws every row, so the
                                    // highlight moves to the new check.
                                    mLeftRecyclerView.setAdapter(commonCateRecyAdapter);

                                    // The page counters are shared by all categories, so they are
                                    // reset on every switch before any request can be made; a
                                    // cached list below sets the page it ends on.
                                    pageNumber = 1;
                                    pageSize = 24;
                                    // The listeners hold the index they were bound to, so they are
                                    // rebound for the new category before any refresh can fire.
                                    initRefresh(check);
                                    mRefreshLayout.setEnableRefresh(true);
                                    mRefreshLayout.setEnableLoadMore(true);
                                    List<ProductEntity> productList = new ArrayList<>();
                                    initBestAdapter(productList);
                                    // A category that has never loaded starts with no more data,
                                    // and its first response sets the real state.
                                    if (mLoadMoreMap.get(check) == null || mLoadMoreMap.get(check)) {
                                        mRefreshLayout.setNoMoreData(true);
                                    } else {
                                        mRefreshLayout.setNoMoreData(false);
                                    }
                                    if (mProductMap.get(check) != null) {
                                        // A cached list of 48 with a size of 24 gives pageNumber
                                        // 2, so the next load-more asks for page 3; a cache of 30
                                        // gives 1, but its map entry is then true when those 30
                                        // were the total.
                                        if (mProductMap.get(check).size() > 0) {
                                            // Load more goes on after the full pages cached.
                                            pageNumber = mProductMap.get(check).size() / pageSize;
                                            initBestAdapter(mProductMap.get(check));
                                        } else {
                                            // An empty cached list is fetched again from page 1,
                                            // like a category that has no entry at all.
                                            mRefreshLayout.autoRefresh();
                                        }
                                    } else {
                                        mRefreshLayout.autoRefresh();
                                    }
                                }

                            } else {
                                // For other types the selection still moves, while the right pane
                                // keeps what the banner and children step above set.
                                CategoryNewFragment.this.check = check;
                                mLeftRecyclerView.setAdapter(commonCateRecyAdapter);
                                mRefreshLayout.setEnableRefresh(false);
                                mRefreshLayout.setEnableLoadMore(false);
                                Log.i("----cate--", "nothing");
                            }
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            // Later loads reuse the adapter and hand it the new list, because cateGoryList is a
            // new object after each successful load.
            commonCateRecyAdapter.setNewData(cateGoryList);
        }
        mLeftRecyclerView.setAdapter(commonCateRecyAdapter);
    }

    int check = 0;

    /**
     * Fills the right pane with sub-category rows, each of which can open its own link or expand
     * into a grid of its children.
     */
    private void initRightAdapter(List<NewCategoreEntity.CategoryChildrenEntity> list) {
        Log.i("list--------size", list.size() + "");
        // The flags are rebuilt beside the rows so that rightChoose.get(position) is valid for
        // every row bound.
        rightChoose.clear();
        rightList.clear();
        rightList.addAll(list);
        for (int i = 0; i < rightList.size(); i++) {
            rightChoose.add(false);
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mRightRecyclerView.setLayoutManager(manager);
        // Created once over rightList; since rightList is refilled in place, later calls only hand
        // back the same list.
        if (commonRightRecyAdapter == null) {
            commonRightRecyAdapter = new CommonRecyAdapter<NewCategoreEntity.CategoryChildrenEntity>(Tag, rightList, R.layout.item_cate_new_right) {
                @Override
                public void convert(ViewRecyHolder holder, final NewCategoreEntity.CategoryChildrenEntity categoreEntity, final int position) {
                    RelativeLayout layoutCateRight = (RelativeLayout) holder.getView(R.id.layout_cate_right);
                    RelativeLayout layoutCateRightShow = (RelativeLayout) holder.getView(R.id.layout_cate_right_show);
                    TextView name = (TextView) holder.getView(R.id.text_cate_second);
                    final ImageView image = (ImageView) holder.getView(R.id.image_cate_second);
                    ImageView imageCate = (ImageView) holder.getView(R.id.image_cate_title);
                    final RecyclerView secondRecycler = (RecyclerView) holder.getView(R.id.recyclerview_cate_children);
                    final View line = holder.getView(R.id.view_line);
                    name.setText(rightList.get(position).getClassifyTitle());
                    secondRecycler.setVisibility(View.GONE);

                    // Categories without an image hide the icon instead of showing the
                    // placeholder.
                    if (rightList.get(position).getClassifyImage() != null) {
                        imageCate.setVisibility(View.VISIBLE);
                        Glide.with(Tag).load(rightList.get(position).getClassifyImage())
                                .transform(new CenterCrop(getContext()), new GlideRoundTransform(getContext()))
                                .error(R.mipmap.soufeelloading)
                                .placeholder(R.mipmap.soufeelloading)
                                .dontAnimate()
                                .into(imageCate);
                    } else {
                        imageCate.setVisibility(View.GONE);
                    }
                    Log.i("***********", "" + rightChoose.get(position));
                    // Arrow and nested grid follow the stored flag, so a row bound again keeps its
                    // expanded or collapsed look.
                    if (rightChoose.get(position)) {
                        secondRecycler.setVisibility(View.VISIBLE);
                        image.setImageResource(R.mipmap.cate_up);
                    } else {
                        secondRecycler.setVisibility(View.GONE);
                        image.setImageResource(R.mipmap.cate_down);
                    }
                    // The expand control is hidden for rows with no children.
                    if (categoreEntity.getChildren() == null || categoreEntity.getChildren().size() <= 0) {
                        layoutCateRightShow.setVisibility(View.GONE);
                    } else {
                        layoutCateRightShow.setVisibility(View.VISIBLE);
                    }
                    layoutCateRightShow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A row whose children are null or empty opens its link instead of
                            // expanding.
                            if (rightList.get(position).getChildren() == null || rightList.get(position).getChildren().size() <= 0) {
                                JumpUrlManager.JumpToActivity(Tag, rightList.get(position).jumpUrl, "");
                            } else {
                                // Toggles this row's flag and view in place; the divider line is
                                // hidden while the row is open.
                                if (rightChoose.get(position)) {
                                    rightChoose.set(position, false);
                                    secondRecycler.setVisibility(View.GONE);
                                    image.setImageResource(R.mipmap.cate_down);
                                    line.setVisibility(View.VISIBLE);
                                } else {
                                    rightChoose.set(position, true);
                                    secondRecycler.setVisibility(View.VISIBLE);
                                    image.setImageResource(R.mipmap.cate_up);
                                    line.setVisibility(View.GONE);
                                    if (rightList.get(position).getChildren() != null && rightList.get(position).getChildren().size() > 0) {
                                        image.setVisibility(View.VISIBLE);
                                        // The nested grid adapter is rebuilt on each expand from
                                        // the row's current children.
                                        initChildAdapter(rightList.get(position).getChildren(), secondRecycler);
                                    }
                                }
                            }
                        }
                    });
                    // Tapping the row body always opens its link, whether or not it has children.
                    layoutCateRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            JumpUrlManager.JumpToActivity(Tag,  rightList.get(position).jumpUrl, "");
                        }
                    });
                }
            };
        } else {
            commonRightRecyAdapter.setNewData(rightList);
        }
        // This also swaps out a product grid, since the linear layout manager is set again above.
        mRightRecyclerView.setAdapter(commonRightRecyAdapter);

    }

    /**
     * Shows the category's banners one per row, each opening its link when tapped.
     */
    private void initAdsRightAdapter(final List<NewCategoreEntity.CategoreBannerEntity> list) {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        mBannerRecyclerView.setLayoutManager(manager);
        if (commonBannerRecyAdapter == null) {
            commonBannerRecyAdapter = new CommonRecyAdapter<NewCategoreEntity.CategoreBannerEntity>(Tag, list, R.layout.item_cate_banner) {
                @Override
                public void convert(ViewRecyHolder holder, NewCategoreEntity.CategoreBannerEntity categoreBannerEntity, final int position) {
                    ImageView middleImage = (ImageView) holder.getView(R.id.image_cate_banner);
                    // Reads from the adapter's own data list, which setNewData replaces on later
                    // calls.
                    Glide.with(Tag).load(mDatas.get(position).getBannerImage()).dontAnimate().into(middleImage);
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            // The position here is the one reported by the click, so it picks the
                            // banner that was tapped.
                            JumpUrlManager.JumpToActivity(getActivity(), mDatas.get(position).getJumpUrl(), "");
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonBannerRecyAdapter.setNewData(list);
        }
        mBannerRecyclerView.setAdapter(commonBannerRecyAdapter);
    }

    /**
     * Builds a new three-column adapter inside the expanded row's nested list on every call.
     */
    private void initChildAdapter(final List<NewCategoreEntity.CategoryChildrenEntity> list, final RecyclerView secondRecycler) {
        secondRecycler.setLayoutManager(new GridLayoutManager(Tag, 3));
        commonChildRecyAdapter = new CommonRecyAdapter<NewCategoreEntity.CategoryChildrenEntity>(Tag, list, R.layout.item_cate_right) {

            @Override
            public void convert(ViewRecyHolder holder, final NewCategoreEntity.CategoryChildrenEntity itemEntity, int position) {
                holder.setText(R.id.text_cate_right, itemEntity.getClassifyTitle());
                ImageView imageRight = (ImageView) holder.getView(R.id.image_cate_right);
                Glide.with(Tag).load(itemEntity.getClassifyImage()).dontAnimate().into(imageRight);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                        // Passes the child's title along with its link when opening it.
                        JumpUrlManager.JumpToActivity(Tag, list.get(position).getJumpUrl(), list.get(position).getClassifyTitle());
                    }

                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                        return false;
                    }
                });
            }

        };
        commonChildRecyAdapter.setNewData(list);
        secondRecycler.setAdapter(commonChildRecyAdapter);

    }

    /**
     * Replaces the right list's layout and adapter with a three-column product grid over the given
     * list; pages appended later in intiChildSoap go into the same list object taken from
     * mProductMap.
     */
    private void initBestAdapter(List<ProductEntity> productList) {
        mRightRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 3));
        commonProductRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag, productList, R.layout.item_cate_product) {
            @Override
            public void convert(ViewRecyHolder holder, ProductEntity itemEntity, int position) {
                holder.setText(R.id.text_cate_price, itemEntity.getPrice());
                ImageView imageRight1 = (ImageView) holder.getView(R.id.image_cart_product);
                Glide.with(Tag).load(itemEntity.getImage())
                        .error(R.mipmap.soufeelloading)
                        .placeholder(R.mipmap.soufeelloading)
                        .dontAnimate()
                        .into(imageRight1);
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                        // Taps read the list captured from this call, so they follow later appends
                        // made to that list.
                        JumpUrlManager.JumpToActivity(getActivity(), productList.get(position).getJumpUrl(), productList.get(position).getTitle());
                    }

                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                        return false;
                    }
                });
            }

        };
        commonProductRecyAdapter.setNewData(productList);

        mRightRecyclerView.setAdapter(commonProductRecyAdapter);
    }

    /**
     * Binds both paging gestures to one category index; they share the pageNumber field, so
     * rebinding has to come with the reset done in the tap handler.
     */
    private void initRefresh(final int position) {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageNumber = 1;
                // The index guard keeps a stale listener quiet once intiSoap has cleared or shrunk
                // the category list.
                if (cateGoryList.size() > position) {
                    intiChildSoap(cateGoryList.get(position).getNavId(), position);
                }
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page number rises before the request and is taken back if that page fails.
                pageNumber++;
                if (cateGoryList.size() > position) {
                    intiChildSoap(cateGoryList.get(position).getNavId(), position);
                }
            }
        });
    }

    /**
     * Clears every cache, the selection and the first-bind flag, then requests the top-level
     * categories; showLoading chooses between the animated overlay and no overlay.
     */
    public void intiSoap(boolean showLoading) {
        mProductMap.clear();
        mLoadMoreMap.clear();
        showFrist = true;
        cateGoryList.clear();
        check = 0;
        if (showLoading) {
            mLoadingLayout.setVisibility(View.VISIBLE);
            // Glide plays the refresh image inside the overlay.
            Glide.with(getContext()).load(R.mipmap.refresh_new).into(mLoadingImage);
        } else {
            mLoadingLayout.setVisibility(View.GONE);
        }
        HashMap<String, String> map = new HashMap<>();
        HeaderEntity header = new HeaderEntity();
        // Signed-out requests carry an empty cid and the locally chosen currency; signed-in ones
        // carry the member's id and currency.
        if (userEntity == null) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            header.setCid(userEntity.getMemberId());
            header.setCurrency(userEntity.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/explore/new_category", header, 0, map,
                new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("category result--------", result);
                        mNetwrokLayout.setVisibility(View.GONE);
                        try {
                            JSONObject resObject = new JSONObject(result.toString());
                            JSONObject response = resObject.getJSONObject("response");
                            ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                            // Only code "0" counts as success; any other code shows the server's
                            // description and leaves the old lists in place.
                            if (responseHeader.getRspCode().equals("0")) {
                                JSONArray nav = response.getJSONArray("nav");
                                cateGoryList = JsonUtils.fromJsonList(nav.toString(), NewCategoreEntity.class);
                                // The adapter is built before the empty check, so an empty list
                                // gives a left list with no rows and a visible no-data page.
                                initCateAdapter();
                                if (cateGoryList == null || cateGoryList.size() < 1) {
                                    mNoDataLayout.setVisibility(View.VISIBLE);
                                } else {
                                    mNoDataLayout.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                            }
                            // The overlay is hidden on success and on an error code alike; a JSON
                            // error hides it in the catch below.
                            mLoadingLayout.setVisibility(View.GONE);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mLoadingLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // The error page appears 1.5 seconds after the failure, and only then is
                        // the loading overlay hidden.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mNetwrokLayout.setVisibility(View.VISIBLE);
                                mLoadingLayout.setVisibility(View.GONE);
                            }
                        }, 1500);
                        Log.e("result--------", errorMsg);
                    }
                });
    }

    /**
     * Requests one product page for a category, using the pageNumber and pageSize fields as they
     * stand at call time, and stores the result under position.
     */
    private void intiChildSoap(String navId, final int position) {
        // Cleared on every outcome below, which lets left-list taps switch categories again.
        isLoading = true;
        HashMap<String, String> map = new HashMap<>();
        // The navId and page info are sent as request parameters.
        map.put("navId", "" + navId);
        map.put("pageInfo[pageSize]", "" + pageSize);
        map.put("pageInfo[pageNumber]", "" + pageNumber);
        HeaderEntity header = new HeaderEntity();
        if (userEntity == null) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            header.setCid(userEntity.getMemberId());
            header.setCurrency(userEntity.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/explore/navProduct", header, 0, map,
                new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("category result--------", result);
                        mNetwrokLayout.setVisibility(View.GONE);
                        try {
                            JSONObject resObject = new JSONObject(result.toString());
                            JSONObject response = resObject.getJSONObject("response");
                            ResponseHeader responseHeader = JsonUtils.fromJsonObject(response.getJSONObject("header").toString(), ResponseHeader.class);
                            if (responseHeader.getRspCode().equals("0")) {
                                //页面信息
                                PageInfoEntity pageInfoEntity = JsonUtils.fromJsonObject(response.getJSONObject("pageInfo").toString(), PageInfoEntity.class);
                                // The server's page number and size decide whether more pages
                                // exist: with 24 per page and 60 in total, page 2 gives 48 < 60,
                                // so loading stays on, and page 3 gives 72 > 60, so it stops. When
                                // the product equals the total, that page is the last.
                                if (Integer.parseInt(pageInfoEntity.getPageNumber()) * Integer.parseInt(pageInfoEntity.getPageSize())
                                        < Integer.parseInt(pageInfoEntity.getTotalCount())) {
                                    mLoadMoreMap.put(position, false);
                                    mRefreshLayout.setNoMoreData(false);
                                } else {
                                    mLoadMoreMap.put(position, true);
                                    mRefreshLayout.setNoMoreData(true);
                                }
                                // Page 1 replaces the cached list; a response for a category that
                                // is no longer selected only fills the cache.
                                if (pageNumber == 1) {
                                    if (mProductMap.get(position) != null) {
                                        // The old list is emptied before the new one is stored, so
                                        // anything still holding it sees no rows.
                                        mProductMap.get(position).clear();
                                    }
                                    JSONArray foundData = response.getJSONArray("skuList");
                                    List<ProductEntity> productList = JsonUtils.fromJsonList(foundData.toString(), ProductEntity.class);
                                    mProductMap.put(position, productList);
                                    if (check == position) {
                                        initBestAdapter(mProductMap.get(position));
                                    }
                                } else {
                                    // Later pages are appended to the stored list, or to a new
                                    // list if none is stored yet.
                                    JSONArray foundData = response.getJSONArray("skuList");
                                    List<ProductEntity> productList = new ArrayList<>();
                                    if (mProductMap.get(position) != null) {
                                        productList = mProductMap.get(position);
                                    }
                                    productList.addAll(JsonUtils.fromJsonList(foundData.toString(), ProductEntity.class));
                                    mProductMap.put(position, productList);
                                    if (check == position) {
                                        // Only the selected category's grid is redrawn; for other
                                        // indexes the append only updates the cache.
                                        commonProductRecyAdapter.notifyDataSetChanged();
                                    }
                                }
                                isLoading = false;

                            } else {
                                Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                                // The page did not come: the next load-more asks for it again.
                                if (pageNumber > 1) {
                                    pageNumber--;
                                }
                            }
                            isLoading = false;
                            // Both spinners are finished, because either a refresh or a load-more
                            // may have started this request.
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isLoading = false;
                            mRefreshLayout.finishRefresh();
                            mRefreshLayout.finishLoadMore();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        isLoading = false;
                        // The page did not come: the next load-more asks for it again.
                        if (pageNumber > 1) {
                            pageNumber--;
                        }
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                        Log.e("result--------", errorMsg);
                    }
                });
    }

    /**
     * Adds nothing; products and categories load again only through intiSoap and the refresh
     * listeners.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
