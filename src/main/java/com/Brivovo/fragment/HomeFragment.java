/*
 * Builds and drives the home screen: one request fetches the whole page, which holds a carousel,
 * top ads, a horizontal menu, styled ad rows, a best-seller grid and a floating ad. Each section
 * is parsed into its list field and bound by its own CommonRecyAdapter setup method. Refresh and
 * load-more share the pageNumber counter: page 1 rebuilds every section, and later pages only
 * append best sellers. The header color is shared state. vibrantColor follows the carousel's
 * per-image hue while it scrolls, and the page scroll listener switches between that color and a
 * white title, with the static TitleColorStatus telling the carousel whether to keep recoloring.
 * Ad rows with daily deals send a second request that fills their product strip and starts a
 * countdown.
 */
package com.Brivovo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.ColorUtils;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.viewpager.widget.ViewPager;

import com.Brivovo.R;
import com.Brivovo.activity.NoticeListActivity;
import com.Brivovo.activity.SearchActivity;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseFragment;
import com.Brivovo.moudle.BannerBottom;
import com.Brivovo.moudle.BannerEntity;
import com.Brivovo.moudle.BannerImageLoader;
import com.Brivovo.moudle.BannerTop;
import com.Brivovo.moudle.ColorInfo;
import com.Brivovo.moudle.HomeAD;
import com.Brivovo.moudle.HomeSuperADEntity;
import com.Brivovo.moudle.ProductEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.RecyclerViewScrollBar;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.StatusBarUtil;
import com.Brivovo.views.MyHeaderView;
import com.Brivovo.views.RushBuyCountDownTimerView;
import com.Brivovo.views.StarBar;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.example.network.okhttp.okhttp.PhoneUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.frakbot.jumpingbeans.JumpingBeans;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cached instance handed out by getInstance; onViewCreated overwrites it with whichever
     * instance last created its view, so it points at the most recent live page.
     */
    private static HomeFragment homeFragment;
    @ViewInject(R.id.header_view)                   //主背景
    private MyHeaderView mHeaderView;
    @ViewInject(R.id.recycler_view_bar)             //滑动条
    private RecyclerViewScrollBar mRrecyclerViewBar;
    @ViewInject(R.id.scrollview)
    public NestedScrollView mScrollView;           //滚动控件
    @ViewInject(R.id.refreshLayout)
    public RefreshLayout mRefreshLayout;            //刷新加载控件
    @ViewInject(R.id.image_logo)
    private ImageView mLogoImage;                   //logo图标
    @ViewInject(R.id.image_search)
    private ImageView mSearchImage;                 //搜索按钮
    @ViewInject(R.id.image_notification)
    private ImageView mNoticeImage;                 //通知图标
    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;            //标题布局
    @ViewInject(R.id.iv_banner_head_bg)
    private ImageView ivBannerHeadBg;
    @ViewInject(R.id.layout_hometop)
    private RelativeLayout mTopLayout;
    @ViewInject(R.id.layout_home_float)             //浮动层
    private RelativeLayout mFloatLayout;
    @ViewInject(R.id.banner)                        //顶部轮播
    private Banner mBanner;
    @ViewInject(R.id.recyclerview_banner_top)       //头部广告位
    private RecyclerView mTopRecyclerView;
    @ViewInject(R.id.recyclerview_menu)             //menu控件
    private RecyclerView mMenuRecyclerView;
    @ViewInject(R.id.recyclerview_bottom)           //广告位控件
    private RecyclerView mBottomRecyclerView;
    @ViewInject(R.id.recyclerview_best)             //bestSeller控件
    private RecyclerView mBestRecyclerView;
    @ViewInject(R.id.text_best_title)               //bestSeller标题
    private TextView mBestTitleText;
    @ViewInject(R.id.text_best_subtitle)            //bestSeller子标题
    private TextView mBestSubTitleText;
    @ViewInject(R.id.text_reload)
    private TextView mReloadText;
    @ViewInject(R.id.page_loading)                  //刷新页面布局
    private RelativeLayout mLoadingLayout;
    @ViewInject(R.id.page_nodata)
    private RelativeLayout mNoDataLayout;
    @ViewInject(R.id.image_loading)
    private ImageView mLoadingImage;                //刷新图标
    @ViewInject(R.id.layout_main)
    private RelativeLayout mMainLayout;
    @ViewInject(R.id.image_home_float)             //浮动层图片
    private ImageView mFloatImage;
    @ViewInject(R.id.text_page_add)
    private TextView mAddText;
    @ViewInject(R.id.text_page_loading)
    private TextView mLoadingText;
    @ViewInject(R.id.page_network_error)
    private RelativeLayout mNetwrokLayout;
    /**
     * Adapters for the nested lists inside bottom ad rows; every call of initType1Adapter,
     * initType3Adapter or initType4Adapter replaces the field with a new adapter, so each field
     * holds only the adapter of the row bound last.
     */
    private CommonRecyAdapter<HomeAD> commonType1RecyAdapter;               //type为1的adapter
    private CommonRecyAdapter<HomeAD> commonType3RecyAdapter;               //type为3的adapter
    private CommonRecyAdapter<ProductEntity> commonType4RecyAdapter;        //type为4的adapter
    /**
     * Current header color, written by the carousel's scroll blend and read by the page scroll
     * listener when it restores the colored title; it is 0, fully transparent, until a carousel
     * scroll sets it.
     */
    int vibrantColor;
    private CommonRecyAdapter<HomeAD> commonRecyAdapter;                    //导航页
    private CommonRecyAdapter<BannerTop> commonBannerTopRecyAdapter;        //头部广告
    private CommonRecyAdapter<BannerBottom> commonBottomRecyAdapter;        //底部广告
    private CommonRecyAdapter<ProductEntity> commonBestRecyAdapter;         //Bestseller
    /**
     * Last scroll direction, "up" or "down"; the float-ad animation starts only when the direction
     * changes, so one long fling does not restart it on every event. It starts empty, so the first
     * movement in either direction animates.
     */
    private String scrollviewType = "";
    /**
     * Usable screen width for the menu: the screen width in pixels minus 20, measured in
     * initGridAdapter and read by every menu item bind.
     */
    private int width2 = 0;//menu宽度
    private BannerImageLoader imageLoader; //轮播图片
    /**
     * Both color lists hold count + 2 entries built by initBannerAdapter: index 0 is the last
     * banner, indexes 1 to count are the banners in order, and count + 1 is the first banner
     * again.
     */
    private List<ColorInfo> colorList = new ArrayList<>();//取色
    private List<String> colorBgList = new ArrayList<>();//取色以后的颜色
    /**
     * Static flag: "0" while the title bar follows the carousel color, "1" once it is white; the
     * carousel listener recolors only under "0", and each new first page resets it to "0".
     */
    public static String TitleColorStatus = "0";
    private List<BannerEntity> bannerList = new ArrayList<>();//轮播
    private List<String> bannerImageList = new ArrayList<>();//轮播图
    private List<HomeAD> gridList = new ArrayList<>();//导航页
    /**
     * Starts as an empty entity, so a tap on the float layer before the first response still has
     * an object to read.
     */
    private HomeSuperADEntity mSuperAD = new HomeSuperADEntity();//悬浮广告
    private List<BannerTop> bannerTopList = new ArrayList<>();//顶部广告
    private List<BannerBottom> bannerBottomList = new ArrayList<>();//底部广告
    private List<ProductEntity> bestList = new ArrayList<>();//BestSeller
    TranslateAnimation showAnim;//浮动动画
    TranslateAnimation hideAnim;//浮路动画隐藏
    private int adnum = 4;
    /**
     * 1 means a full rebuild of every section, higher values only append best sellers; refresh
     * sets it to 1, load-more adds 1, and a response with a non-zero code takes the increment
     * back.
     */
    private int pageNumber = 1;//当前页
    private int pageSize = 10;//每页数量
    /**
     * Real banner count, set in initBannerAdapter and used by the carousel listener to map pages
     * onto the padded color list.
     */
    private int count;//轮播总数量
    /**
     * True until the first carousel page selection, which schedules the one-time initial header
     * color.
     */
    private boolean isInit = true;
    private String colorfrist;
    /**
     * Static "yes"/"no" flag checked in onResume; once it is set to "yes" the page reloads a
     * single time and the flag goes back to "no".
     */
    public static String HomeChangeCurrency = "no";

    /**
     * Returns the shared instance and creates one when none exists yet.
     */
    public static HomeFragment getInstance() {
        if (homeFragment == null) {
            synchronized (BaseFragment.class) {
                homeFragment = new HomeFragment();
            }
        }
        return homeFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return x.view().inject(this, inflater, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tracker comes from the application object and is needed by the screen report below,
        // so the fragment must already be attached to its activity here.
        mTracker = ((MyApplication) getActivity().getApplication()).getDefaultTracker();
        // 2.加载“加载中”字体动画
        JumpingBeans.with(mLoadingText)
                .makeTextJump(0, mLoadingText.getText().length())
                .setIsWave(true)
                .setLoopDuration(1000)
                .build();
        MyApplication.mFirebaseAnalytics
                .setCurrentScreen(getActivity(),
                        GAUtils.GA_Activity_Home,
                        GAUtils.GA_Activity_Home);
        // The screen is reported to Firebase Analytics and to the tracker under the same home
        // screen name.
        GAUtils.reportFragmentActive(mTracker,
                GAUtils.GA_Activity_Home);

        super.onViewCreated(view, savedInstanceState);
        mNoticeImage.setOnClickListener(this);
        mReloadText.setOnClickListener(this);
        mAddText.setOnClickListener(this);
        mAddText.setText(getResources().getString(R.string.reload));
        // Nested lists hand their scrolling to the outer NestedScrollView, so the whole page
        // scrolls as one.
        mTopRecyclerView.setNestedScrollingEnabled(false);
        mBottomRecyclerView.setNestedScrollingEnabled(false);
        mBestRecyclerView.setNestedScrollingEnabled(false);
        // Keeps the best-seller grid from taking focus when it is laid out, which would make the
        // scroll view jump to it.
        mBestRecyclerView.setFocusableInTouchMode(false);
        mBestRecyclerView.setFocusable(false);
        // Keeps the floating ad layer drawn above the scroll content it overlaps.
        mFloatLayout.bringToFront();//提至最上层
        homeFragment = this;
        // Starts one full own-width to the right and slides back into place in 300 ms, so the
        // float ad enters from the right edge.
        showAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        showAnim.setDuration(300);

        //平移动画，从（0，0）移动到（1，0）
        hideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
        hideAnim.setDuration(300);
        // A translate animation does not change visibility, so the layer is set GONE only when the
        // slide-out ends; until then the ad is still visible while it moves out.
        hideAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                mFloatLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ((SimpleItemAnimator) mBestRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mBestRecyclerView.setItemAnimator(null);
        // The saved user decides the request header in intiSoap and intiDailySoap; onResume
        // reloads it after a currency change.
        userEntity = SharePerfaceUtils.getUser(getContext());

        //下拉刷新,上拉记载更多
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refresh always starts again from the first page, which rebuilds every section
                // without the full-screen loading layer.
                pageNumber = 1;
                intiSoap(false);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more asks for the next best-seller page; if the server answers with a
                // non-zero code, the callback takes the increment back so the same page is asked
                // for again.
                pageNumber = pageNumber + 1;
                intiSoap(false);
            }
        });

        // View.setOnScrollChangeListener exists only from API 23, so on older devices neither the
        // float ad nor the title color follows the scroll.
        if (PhoneUtils.getDeviceSDK() >= 23) {
            mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Moves of 15 px or less in one event are ignored, so small jitters do not
                    // toggle the float ad. Example: scrollY going from 100 to 120 is a swipe up
                    // and slides the ad out; going from 120 back to 100 slides it in.
                    if (oldScrollY < scrollY && (scrollY - oldScrollY) > 15) {
                        if (!scrollviewType.equals("up")) {
                            Log.e("TAG", "向上滑动");
                            mFloatLayout.startAnimation(hideAnim);
                        }
                        scrollviewType = "up";
                    } else if (oldScrollY > scrollY && (oldScrollY - scrollY) > 15) {
                        if (!scrollviewType.equals("down")) {
                            Log.e("TAG", " 向下滑动");
                            mFloatLayout.startAnimation(showAnim);
                            mFloatLayout.setVisibility(View.VISIBLE);
                        }
                        scrollviewType = "down";
                    }

                    // The backdrop's window y turns negative once its top passes above the window
                    // top; above -180 it still counts as on screen.
                    int[] location = new int[2];
                    // 获取控件在窗口中的位置，返回的数组分别为控件左顶点的 x、y 的值
                    ivBannerHeadBg.getLocationInWindow(location);

                    // This runs on every scroll event. Example: with the backdrop top at -100 the
                    // title keeps the carousel color with white icons; at -200 it turns white with
                    // black icons and dark status-bar text.
                    if (location[1] > -180) {
                        TitleColorStatus = "0";
                        StatusBarUtil.setLightStatusBar(getActivity(), false, false);
                        mLogoImage.setImageResource(R.mipmap.logo_white);
                        mSearchImage.setImageResource(R.mipmap.search);
                        mNoticeImage.setImageResource(R.mipmap.notifaction);

                        // vibrantColor holds whatever the carousel last blended, so scrolling back
                        // up restores the color of the image currently shown.
                        mTopLayout.setBackgroundColor(vibrantColor);
                        ivBannerHeadBg.setBackgroundColor(vibrantColor);
                        mTitleLayout.setBackgroundColor(vibrantColor);
                        mHeaderView.setBackgroundColor(vibrantColor);
                        mMainLayout.setBackgroundColor(vibrantColor);
                        // Any exception from the status-bar call is swallowed, and the views above
                        // keep the color already set.
                        try {
                            setStatusBarColor(getActivity(), vibrantColor);
                        } catch (Exception e) {
                        }
                    } else {

                        StatusBarUtil.setLightStatusBar(getActivity(), true, false);
                        TitleColorStatus = "1";
                        mLogoImage.setImageResource(R.mipmap.logo_black);
                        mSearchImage.setImageResource(R.mipmap.search_black);
                        mNoticeImage.setImageResource(R.mipmap.notice_black);
                        // In the white state only the title and main layouts turn white; the top
                        // layout, the backdrop and the header view keep the carousel color.
                        mTitleLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                        mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                        try {
                            setStatusBarColor(getActivity(), getResources().getColor(R.color.color_white));
                        } catch (Exception e) {

                        }

                    }
                }
            });
        }

        initView();

        //初始接口请求
        intiSoap(true);

    }

    private void initView() {
        mSearchImage.setOnClickListener(this);
        mFloatLayout.setOnClickListener(this);

        // The custom scroll bar tracks the horizontal menu list.
        mRrecyclerViewBar.bindRecyclerView(mMenuRecyclerView);

        mBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Offsets above 1 leave the header color as it is, so blendARGB only ever gets a
                // fraction of at most 1.
                if (positionOffset > 1) {
                    return;
                }
                // Maps the page to an index into colorBgList, then blends that entry toward the
                // next one by the scroll offset. Example with count 3: position 0 counts as 3, and
                // (3 + 1) % 3 = 1 blends entries 1 and 2; position 2 gives 0 and blends entry 0,
                // the last banner, into entry 1, the first. Positions above count fall back to 1.
                if (position == 0) {
                    position = count;
                }
                int index = position > count ? 1 : position;
                index = (index + 1) % count;//下一张图片的颜色

                // index is always below count, so index + 1 fits within the count + 2 entries;
                // with shorter color lists the blend is skipped and the previous vibrantColor
                // stays.
                if (colorBgList.size() > index + 1) {
                    vibrantColor = ColorUtils.blendARGB(Color.parseColor(colorBgList.get(index)), Color.parseColor(colorBgList.get(index + 1)),
                            positionOffset);
                }

                // Recolors only while the title is in its colored state; after the page has
                // scrolled past the banner the white title stays, while vibrantColor keeps
                // following the carousel.
                if (TitleColorStatus.equals("0")) {
                    mTopLayout.setBackgroundColor(vibrantColor);
                    ivBannerHeadBg.setBackgroundColor(vibrantColor);
                    mTitleLayout.setBackgroundColor(vibrantColor);
                    mHeaderView.setBackgroundColor(vibrantColor);
                    mMainLayout.setBackgroundColor(vibrantColor);
                    try {
                        setStatusBarColor(getActivity(), vibrantColor);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

                // Runs once, on the first selection. The colors are read 200 ms later, when the
                // Runnable runs: entry 1, the first real banner's hue, or the pink theme color
                // when the list has no second entry.
                if (isInit) {
                    isInit = false;
                    //延时初始化banner默认颜色
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (colorBgList.size() > 1) {
                                ivBannerHeadBg.setBackgroundColor(Color.parseColor(colorBgList.get(1)));
                                mTopLayout.setBackgroundColor(Color.parseColor(colorBgList.get(1)));
                                mTitleLayout.setBackgroundColor(Color.parseColor(colorBgList.get(1)));
                                mHeaderView.setBackgroundColor(Color.parseColor(colorBgList.get(1)));
                                mMainLayout.setBackgroundColor(Color.parseColor(colorBgList.get(1)));
                                try {
                                    setStatusBarColor(getActivity(), Color.parseColor(colorBgList.get(1)));
                                } catch (Exception e) {

                                }
                            } else {
                                ivBannerHeadBg.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                                mTopLayout.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                                mTitleLayout.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                                mHeaderView.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                                mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_main_pink));
                                try {
                                    setStatusBarColor(getActivity(), getResources().getColor(R.color.color_main_pink));
                                } catch (Exception e) {

                                }
                            }
                        }
                    }, 200);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds the padded color lists from bannerList and bannerImageList, then configures and
     * starts the carousel. It reads entries count - 1 and 0, so it needs at least one banner, and
     * bannerImageList must hold the images in the same order as bannerList.
     */
    private void initBannerAdapter() {

        //添加轮播颜色数据
        count = bannerList.size();//真实的轮播总数量
        colorBgList.clear();
        colorList.clear();
        // The loop runs count + 2 times. Example with banners A, B and C: the entries are C, A, B,
        // C, A, each with its hue, or #E60044 when the hue is null or empty.
        for (int i = 0; i <= count + 1; i++) {
            ColorInfo colorInfo = new ColorInfo();
            String bannerColor = "#E60044";
            if (i == 0) {//首部补位
                colorInfo.setImgUrl(bannerImageList.get(count - 1));
                if (bannerList.get(count - 1).getImageHue() == null || bannerList.get(count - 1).getImageHue().equals("")) {
                    bannerColor = "#E60044";
                } else {
                    bannerColor = bannerList.get(count - 1).getImageHue();
                }
            } else if (i == count + 1) {//尾部补位
                colorInfo.setImgUrl(bannerImageList.get(0));
                if (bannerList.get(0).getImageHue() == null || bannerList.get(0).getImageHue().equals("")) {
                    bannerColor = "#E60044";
                } else {
                    bannerColor = bannerList.get(0).getImageHue();
                }
            } else {
                colorInfo.setImgUrl(bannerImageList.get(i - 1));
                if (bannerList.get(i - 1).getImageHue() == null || bannerList.get(i - 1).getImageHue().equals("")) {
                    bannerColor = "#E60044";
                } else {
                    bannerColor = bannerList.get(i - 1).getImageHue();
                }
            }

            colorList.add(colorInfo);
            colorBgList.add(bannerColor);
        }

        // The loader gets the padded list of image URLs, while the carousel itself gets the
        // unpadded bannerImageList below.
        imageLoader = new BannerImageLoader(colorList);

        mBanner.setImageLoader(imageLoader);
        mBanner.setBannerStyle(1);
        mBanner.setBannerAnimation(Transformer.DepthPage);
        mBanner.isAutoPlay(true);
        // Auto-play moves to the next image every 3.5 seconds.
        mBanner.setDelayTime(3500);
        mBanner.setIndicatorGravity(6);
        mBanner.setImages(bannerImageList);
        // A click opens the bannerList entry at the reported position through JumpUrlManager, with
        // the banner name as its title.
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                JumpUrlManager.JumpToActivity(Tag,
                        bannerList.get(position).getJumpUrl(),
                        bannerList.get(position).getBannerName());
            }
        });

        // start() comes after the images, loader and listener are set, and it runs again on every
        // first-page reload.
        mBanner.start();

    }

    /**
     * Sizes the menu so that five items span the screen width. Example: a 1080 px screen gives
     * width2 1060, items 212 px wide and icons 177 px square; the 10 px left margin of the first
     * item and the 10 px right margin of the last make up the 20 px taken off.
     */
    private void initGridAdapter() {
        // With no attached activity, width2 keeps its previous value, which is 0 before the first
        // measurement.
        if (getActivity() != null) {
            WindowManager wm = getActivity().getWindowManager();
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            width2 = metric.widthPixels - 20;  // 屏幕宽度（像素）
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mMenuRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter is created once and given the new list through setNewData afterwards,
        // because every first-page response replaces gridList with a new list.
        if (commonRecyAdapter == null) {

            commonRecyAdapter = new CommonRecyAdapter<HomeAD>(Tag, gridList, R.layout.item_homegrid) {
                @Override
                public void convert(ViewRecyHolder helper, HomeAD functionItem, final int position) {
                    helper.setText(R.id.text_homegrid, functionItem.getTitle());
                    ImageView imageView = helper.getView(R.id.image_homegrid);
                    LinearLayout menulayout = helper.getView(R.id.layout_menu_layout);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width2 / 5, LinearLayout.LayoutParams.WRAP_CONTENT);//固定一张5分之1的宽度
                    LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(width2 / 5 - 35, width2 / 5 - 35);//根据item的长宽来设置Image的控件

                    menulayout.setLayoutParams(params);
                    imageView.setLayoutParams(imageparams);

                    // Only the first item gets a 10 px left margin and only the last a 10 px right
                    // margin; a menu with a single item takes the first branch and gets only the
                    // left margin.
                    if (position == 0) {
                        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) menulayout.getLayoutParams();
                        marginParams.setMargins(10, 0, 0, 0);
                        menulayout.setLayoutParams(marginParams);
                    } else if (position == gridList.size() - 1) {
                        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) menulayout.getLayoutParams();
                        marginParams.setMargins(0, 0, 10, 0);
                        menulayout.setLayoutParams(marginParams);
                    } else {
                        LinearLayout.LayoutParams marginParams = (LinearLayout.LayoutParams) menulayout.getLayoutParams();
                        marginParams.setMargins(0, 0, 0, 0);
                        menulayout.setLayoutParams(marginParams);
                    }


                    Glide.with(Tag).load(functionItem.getImageUrl())
                            .error(R.mipmap.soufeelloading_round)
                            .placeholder(R.mipmap.soufeelloading_round)
                            .dontAnimate()
                            .into(imageView);

                    // The listener is installed on every bind and looks up gridList by the clicked
                    // position, so it uses the current list rather than the bound item.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {

                            String[] newString = gridList.get(position).getJumpUrl().split("\\?");
                            try {
                                String newString2 = newString[1];
                            } catch (Exception e) {

                            }

                            // The menu item's jump URL and title go to JumpUrlManager, which
                            // chooses the target screen.
                            JumpUrlManager.JumpToActivity(Tag, gridList.get(position).getJumpUrl(), gridList.get(position).getTitle());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            };
        } else {
            commonRecyAdapter.setNewData(gridList);
        }

        mMenuRecyclerView.setAdapter(commonRecyAdapter);
    }

    /**
     * Vertical list of ad rows whose adStyleType picks the sub-layout: "1" a vertical image list,
     * "2" a layout with no data bound here, "3" a titled horizontal ad strip with a button, "4" a
     * titled product strip that may carry a countdown. Any other value hides all three layouts.
     */
    private void initBottomAdapter() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mBottomRecyclerView.setLayoutManager(linearLayoutManager);

        if (commonBottomRecyAdapter == null) {

            commonBottomRecyAdapter = new CommonRecyAdapter<BannerBottom>(Tag, bannerBottomList, R.layout.item_banner_bottom) {
                @Override
                public void convert(ViewRecyHolder helper, BannerBottom bannerBottom, final int position) {
                    RelativeLayout type1layout = helper.getView(R.id.layout_type1);
                    RelativeLayout type2layout = helper.getView(R.id.layout_type2);
                    RelativeLayout type34layout = helper.getView(R.id.layout_type3or4);
                    RecyclerView type1recyclerView = helper.getView(R.id.recyclerview_bottom_type1);
                    TextView type3title = helper.getView(R.id.text_type3_title);
                    TextView type3righttitle = helper.getView(R.id.text_type3_righttitile);
                    RushBuyCountDownTimerView timerView = helper.getView(R.id.countdown_time);
                    RelativeLayout timelayout = helper.getView(R.id.layout_timer);
                    RecyclerView type4recyclerView = helper.getView(R.id.recyclerview_bottom);

                    if (bannerBottom.getAdStyleType().equals("1")) {
                        type1layout.setVisibility(View.VISIBLE);
                        type2layout.setVisibility(View.GONE);
                        type34layout.setVisibility(View.GONE);
                        type3righttitle.setVisibility(View.GONE);
                        initType1Adapter(type1recyclerView, bannerBottom);

                    } else if (bannerBottom.getAdStyleType().equals("2")) {

                        type1layout.setVisibility(View.GONE);
                        type2layout.setVisibility(View.VISIBLE);
                        type34layout.setVisibility(View.GONE);
                        type3righttitle.setVisibility(View.GONE);

                    } else if (bannerBottom.getAdStyleType().equals("3")) {

                        type1layout.setVisibility(View.GONE);
                        type2layout.setVisibility(View.GONE);
                        type34layout.setVisibility(View.VISIBLE);
                        type3righttitle.setVisibility(View.VISIBLE);

                        type3title.setText(bannerBottom.getTitle());
                        type3righttitle.setText(bannerBottom.getButtonTitle());
                        initType3Adapter(type4recyclerView, bannerBottom);
                        // The button reads bannerBottomList at the row position captured when the
                        // row was bound.
                        type3righttitle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                JumpUrlManager.JumpToActivity(Tag, bannerBottomList.get(position).getJumpUrl(), bannerBottomList.get(position).getTitle());
                            }
                        });

                    } else if (bannerBottom.getAdStyleType().equals("4")) {
                        type1layout.setVisibility(View.GONE);
                        type2layout.setVisibility(View.GONE);
                        type34layout.setVisibility(View.VISIBLE);

                        type3title.setText(bannerBottom.getTitle());
                        type3righttitle.setVisibility(View.GONE);
                        // For productType "1" the product strip is left to the daily-deal request,
                        // which replaces the row's skus, rebinds the strip and shows the timer;
                        // every convert call for such a row sends its own request.
                        if (bannerBottom.getProductType().equals("1")) {//每日反施
                            intiDailySoap(type4recyclerView, bannerBottom, timerView, timelayout, type34layout);
                        } else {
                            // Other product rows show the skus from the page response, and the
                            // countdown stays hidden.
                            initType4Adapter(type4recyclerView, bannerBottom);
                            timelayout.setVisibility(View.GONE);
                            type34layout.setVisibility(View.VISIBLE);
                        }

                    } else {
                        type1layout.setVisibility(View.GONE);
                        type2layout.setVisibility(View.GONE);
                        type34layout.setVisibility(View.GONE);
                        type3righttitle.setVisibility(View.GONE);
                    }
                }
            };
        } else {
            commonBottomRecyAdapter.setNewData(bannerBottomList);
        }

        mBottomRecyclerView.setAdapter(commonBottomRecyAdapter);
    }

    /**
     * Binds one row's advertisement images as a vertical list; every call builds a new adapter,
     * and clicks read the advertisement list of the captured row entity by position.
     */
    private void initType1Adapter(RecyclerView recyclerView, BannerBottom bannerBottom) {

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        commonType1RecyAdapter = new CommonRecyAdapter<HomeAD>(Tag, bannerBottom.getAdvertisement(), R.layout.item_home_type1) {
            @Override
            public void convert(ViewRecyHolder helper, HomeAD homeAD, int position) {
                ImageView imageView = helper.getView(R.id.image_home_type1);
                Glide.with(Tag).load(homeAD.getImageUrl()).dontAnimate().into(imageView);

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                        JumpUrlManager.JumpToActivity(Tag, "" + bannerBottom.getAdvertisement().get(position).getJumpUrl(), bannerBottom.getAdvertisement().get(position).getTitle());
                    }

                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                        return false;
                    }
                });
            }
        };

        commonType1RecyAdapter.setNewData(bannerBottom.getAdvertisement());
        recyclerView.setAdapter(commonType1RecyAdapter);
    }

    /**
     * Horizontal strip of titled ad images from the row's advertisement list, with the loading
     * image as both placeholder and error image; clicks open the advertisement at the clicked
     * position.
     */
    private void initType3Adapter(RecyclerView recyclerView, BannerBottom bannerBottom) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        commonType3RecyAdapter = new CommonRecyAdapter<HomeAD>(Tag, bannerBottom.getAdvertisement(), R.layout.item_home_sale) {
            @Override
            public void convert(ViewRecyHolder helper, HomeAD homeAD, int position) {
                helper.setText(R.id.text_sale, homeAD.getTitle());
                ImageView imageView = helper.getView(R.id.image_sale);
                Glide.with(Tag).load(homeAD.getImageUrl())
                        .error(R.mipmap.soufeelloading)
                        .placeholder(R.mipmap.soufeelloading)
                        .dontAnimate()
                        .into(imageView);

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                        JumpUrlManager.JumpToActivity(Tag, "" + bannerBottom.getAdvertisement().get(position).getJumpUrl(), bannerBottom.getAdvertisement().get(position).getTitle());
                    }

                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                        return false;
                    }
                });
            }
        };

        commonType3RecyAdapter.setNewData(bannerBottom.getAdvertisement());
        recyclerView.setAdapter(commonType3RecyAdapter);
    }

    /**
     * Horizontal product strip from the row's skus. productType "1" shows the sale badge, the off
     * text and a pink price, while other types hide the badge and show the price in black; both
     * branches set every field because RecyclerView reuses item views across rows.
     */
    private void initType4Adapter(RecyclerView recyclerView, BannerBottom bannerBottom) {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        commonType4RecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag, bannerBottom.getSkus(), R.layout.item_daily) {
            @Override
            public void convert(ViewRecyHolder helper, ProductEntity productEntity, int position) {
                helper.setText(R.id.text_daily_price, productEntity.getOriginPrice());
                ImageView imageView = helper.getView(R.id.image_daily);
                Glide.with(Tag).load(productEntity.getImage())
                        .error(R.mipmap.soufeelloading)
                        .placeholder(R.mipmap.soufeelloading)
                        .dontAnimate()
                        .into(imageView);

                LinearLayout saleLayout = helper.getView(R.id.layout_item_sale);
                TextView saleText = helper.getView(R.id.text_item_sale);
                TextView priceText = helper.getView(R.id.text_daily_sale);
                priceText.setText(productEntity.getPrice());

                if (bannerBottom.getProductType().equals("1")) {
                    saleLayout.setVisibility(View.VISIBLE);
                    priceText.setTextColor(getResources().getColor(R.color.color_main_pink));
                    saleText.setText(productEntity.getOff());

                } else {
                    saleLayout.setVisibility(View.GONE);
                    priceText.setTextColor(getResources().getColor(R.color.text_black));
                    saleText.setText("");
                }

                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                        Log.i("--------", "" + position);

                        JumpUrlManager.JumpToActivity(Tag, bannerBottom.getSkus().get(position).getJumpUrl(), bannerBottom.getSkus().get(position).getTitle());
                    }

                    @Override
                    public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                        return false;
                    }
                });
            }
        };

        commonType4RecyAdapter.setNewData(bannerBottom.getSkus());
        recyclerView.setAdapter(commonType4RecyAdapter);
    }

    /**
     * Two-column grid of best sellers. The bind reads bestList by position instead of the passed
     * item, so it shows whatever bestList holds when the view binds; the adapter is created once
     * and later gets the new list through setNewData.
     */
    private void initBestAdapter() {
        mBestRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 2));
        if (commonBestRecyAdapter == null) {

            commonBestRecyAdapter = new CommonRecyAdapter<ProductEntity>(Tag, bestList, R.layout.item_home_bestseller) {
                @Override
                public void convert(ViewRecyHolder helper, ProductEntity productEntity, int position) {
                    StarBar starBar = helper.getView(R.id.starBar);
                    helper.setText(R.id.text_best_title, bestList.get(position).getTitle());
                    helper.setText(R.id.text_best_price, bestList.get(position).getPrice());
                    helper.setText(R.id.text_best_originprice, bestList.get(position).getOriginPrice());
                    helper.setText(R.id.text_best_msgnum, bestList.get(position).getTotalReviews());
                    // The score arrives as text, is parsed into the star rating, and the bar is
                    // made display-only.
                    starBar.setStarMark(Float.parseFloat(bestList.get(position).getScore()));
                    starBar.setCanTouch(false);

                    ImageView imageView = helper.getView(R.id.image_best);
                    Glide.with(Tag)
                            .load(bestList.get(position).getImage())
                            .error(R.mipmap.soufeelloading)
                            .placeholder(R.mipmap.soufeelloading)
                            .dontAnimate()
                            .into(imageView);

                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            JumpUrlManager.JumpToActivity(Tag, bestList.get(position).getJumpUrl(), bestList.get(position).getTitle());
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }


            };
        } else {
            commonBestRecyAdapter.setNewData(bestList);
        }

        mBestRecyclerView.setAdapter(commonBestRecyAdapter);
    }

    /**
     * Stacks the top ad entries vertically and shows only each entry's first advertisement; an
     * entry with none binds no image and installs no listener.
     */
    private void initBannerTopAdapter() {

        // Vertical scrolling is turned off, so this list never scrolls on its own and moves with
        // the page inside the outer scroll view.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mTopRecyclerView.setLayoutManager(linearLayoutManager);

        commonBannerTopRecyAdapter = new CommonRecyAdapter<BannerTop>(Tag, bannerTopList, R.layout.item_banner_top) {
            @Override
            public void convert(ViewRecyHolder helper, BannerTop bannerTop, int position) {

                ImageView imageView = helper.getView(R.id.image_banner_top);
                if (bannerTop.getAdvertisement().size() > 0) {
                    Glide.with(Tag).load(bannerTop.getAdvertisement().get(0).getImageUrl()).into(imageView);
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            // The listener serves every entry, also those without an advertisement.
                            if (bannerTopList.get(position).getAdvertisement().size() > 0) {
                                JumpUrlManager.JumpToActivity(Tag, bannerTopList.get(position).getAdvertisement().get(0).getJumpUrl(), bannerTopList.get(position).getAdvertisement().get(0).getTitle());
                            }
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }
            }
        };

        commonBannerTopRecyAdapter.setNewData(bannerTopList);
        mTopRecyclerView.setAdapter(commonBannerTopRecyAdapter);
    }

    /**
     * Window.setStatusBarColor exists from Lollipop on, so on older versions this does nothing; a
     * null activity throws here, and the callers catch it.
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        }
    }


    /**
     * Requests the home data for the current pageNumber: a first page parses and rebinds every
     * section, and later pages append best sellers only. isShowLoading shows the full-screen
     * loading layer and turns load-more off until a response arrives; refresh and load-more pass
     * false and rely on the refresh layout's own indicator.
     */
    private void intiSoap(boolean isShowLoading) {
        if (pageNumber == 1) {
            if (isShowLoading) {
                mLoadingLayout.setVisibility(View.VISIBLE);
                mRefreshLayout.setEnableLoadMore(false);
                Glide.with(getContext()).load(R.mipmap.refresh_new).into(mLoadingImage);
            } else {
                mLoadingLayout.setVisibility(View.GONE);
            }
        }

        HashMap<String, String> map = new HashMap<String, String>();
        // Paging is sent as the keys pageInfo[pageSize] and pageInfo[pageNumber], with 10 items
        // per page.
        map.put("pageInfo[pageSize]", pageSize + "");
        map.put("pageInfo[pageNumber]", pageNumber + "");
        HeaderEntity headCommon = new HeaderEntity();
        // Guests send an empty customer id and the locally chosen currency; a logged-in user sends
        // the member id and the account's currency.
        if (userEntity == null) {
            headCommon.setCid("");
            headCommon.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headCommon.setCid(userEntity.getMemberId());
            headCommon.setCurrency(userEntity.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Home, headCommon, 0, map, new OkHttpManager.ReqCallBack<String>() {

            @Override
            public void onReqSuccess(String result) {
                // Any answer first hides the network error page; a JSON problem puts it back in
                // the catch block below.
                Log.i("-------homeresult----", result);
                mNetwrokLayout.setVisibility(View.GONE);
                mScrollView.setVisibility(View.VISIBLE);
                mTitleLayout.setVisibility(View.VISIBLE);
                try {
                    //解析外层json
                    JSONObject jsonObjectResult = new JSONObject(result.toString()).getJSONObject("response");
                    //反序列化外层json
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(jsonObjectResult.getJSONObject("header").toString(), ResponseHeader.class);
                    // rspCode "0" means success; any other code shows rspDesc as a toast and
                    // leaves the current content in place.
                    if (responseHeader.getRspCode().equals("0")) {

                        // The first page clears the old lists and then assigns freshly parsed
                        // lists to the banner, top, menu, bottom and best fields, so each init
                        // method hands its adapter the new list.
                        if (pageNumber == 1) {
                            bestList.clear();
                            bannerList.clear();
                            bannerImageList.clear();
                            bannerTopList.clear();
                            // The title starts in its colored state again, to match the reset
                            // carousel.
                            TitleColorStatus = "0";

                            //轮播广告位
                            JSONObject jsonbanner = jsonObjectResult.getJSONObject("banner");
                            JSONArray jsonArraybannerlist = jsonbanner.getJSONArray("bannerList");
                            bannerList = JsonUtils.fromJsonList(jsonArraybannerlist.toString(), BannerEntity.class);
                            for (int i = 0; i < bannerList.size(); i++) {
                                bannerImageList.add("" + bannerList.get(i).getImageUrl());
                            }
                            initBannerAdapter();

                            // getString throws JSONException when the key is missing, which sends
                            // control to the catch block below; an empty string skips parsing and
                            // rebinding for that section.
                            if (jsonObjectResult.getString("bannerTop") != null && !jsonObjectResult.getString("bannerTop").equals("")) {
                                JSONArray jsonArraybannerTop = jsonObjectResult.getJSONArray("bannerTop");
                                bannerTopList = JsonUtils.fromJsonList(jsonArraybannerTop.toString(), BannerTop.class);
                                initBannerTopAdapter();
                            }

                            if (jsonObjectResult.getString("menusList") != null && !jsonObjectResult.getString("menusList").equals("")) {
                                //Menu All
                                JSONArray jsonArraymenu = jsonObjectResult.getJSONArray("menusList");
                                gridList = JsonUtils.fromJsonList(jsonArraymenu.toString(), HomeAD.class);
                                initGridAdapter();
                            }

                            if (jsonObjectResult.getString("bannerBottom") != null && !jsonObjectResult.getString("bannerBottom").equals("")) {
                                //广告位
                                JSONArray jsonArraybannerbottom = jsonObjectResult.getJSONArray("bannerBottom");
                                bannerBottomList = JsonUtils.fromJsonList(jsonArraybannerbottom.toString(), BannerBottom.class);
                                initBottomAdapter();
                            }

                            //BestSeller
                            JSONObject bestsellerobj = jsonObjectResult.getJSONObject("bestSellers");
                            String subTitle = bestsellerobj.getString("subTitle");
                            String title = bestsellerobj.getString("title");
                            mBestTitleText.setText("" + title);
                            mBestSubTitleText.setText("" + subTitle);
                            JSONArray jsonArraybestList = bestsellerobj.getJSONArray("bestSellerList");
                            bestList = JsonUtils.fromJsonList(jsonArraybestList.toString(), ProductEntity.class);
                            initBestAdapter();

                            //悬浮广告位
                            JSONObject jsonSuspensionAD = jsonObjectResult.getJSONObject("suspensionAD");
                            mSuperAD = JsonUtils.fromJsonObject(jsonSuspensionAD.toString(), HomeSuperADEntity.class);
                            // The floating ad image is loaded here, and its jump target waits in
                            // mSuperAD for a tap on the float layer.
                            Glide.with(Tag).load(mSuperAD.getImageUrl()).into(mFloatImage);


                        } else {
                            //加载更多BestSeller
                            JSONObject jsonbestsellerobj = jsonObjectResult.getJSONObject("bestSellers");
                            JSONArray jsonArraybestListpage = jsonbestsellerobj.getJSONArray("bestSellerList");
                            bestList.addAll(JsonUtils.fromJsonList(jsonArraybestListpage.toString(), ProductEntity.class));

                            if (commonBestRecyAdapter != null) {
                                commonBestRecyAdapter.notifyDataSetChanged();
                            }
                        }

                        // The no-data layer shows only when both the menu and the best-seller list
                        // are empty; banners and ads alone do not count.
                        if ((gridList != null && gridList.size() >= 1) || (bestList != null && bestList.size() >= 1)) {
                            mNoDataLayout.setVisibility(View.GONE);
                        } else {
                            mNoDataLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        //Toast showing reason
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();
                        // The page did not come: the next load-more asks for it again.
                        if (pageNumber > 1) {
                            pageNumber = pageNumber - 1;
                        }
                    }
                    // Every response that parses, whatever its code, ends both refresh indicators
                    // and turns load-more back on after the first full load turned it off.
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                    mRefreshLayout.setEnableLoadMore(true);
                } catch (final JSONException e) {
                    e.printStackTrace();
                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.setEnableLoadMore(false);

                    mFloatLayout.startAnimation(hideAnim);
                    StatusBarUtil.setLightStatusBar(getActivity(), true, false);
                    TitleColorStatus = "1";
                    mHeaderView.setBackgroundColor(getResources().getColor(R.color.color_white));
                    mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                    try {
                        setStatusBarColor(getActivity(), getResources().getColor(R.color.color_white));
                    } catch (Exception e2) {

                    }
                    mScrollView.setVisibility(View.GONE);
                    mTitleLayout.setVisibility(View.GONE);


                    mNetwrokLayout.setVisibility(View.VISIBLE);

                    mLoadingLayout.setVisibility(View.GONE);
                    mRefreshLayout.finishRefresh();
                    mRefreshLayout.finishLoadMore();
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                mRefreshLayout.setEnableLoadMore(false);
                mFloatLayout.setVisibility(View.GONE);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        StatusBarUtil.setLightStatusBar(getActivity(), true, false);
                        TitleColorStatus = "1";
                        mHeaderView.setBackgroundColor(getResources().getColor(R.color.color_white));
                        mMainLayout.setBackgroundColor(getResources().getColor(R.color.color_white));
                        try {
                            setStatusBarColor(getActivity(), getResources().getColor(R.color.color_white));
                        } catch (Exception e2) {

                        }
                        mScrollView.setVisibility(View.GONE);
                        mTitleLayout.setVisibility(View.GONE);
                        mNetwrokLayout.setVisibility(View.VISIBLE);
                        mLoadingLayout.setVisibility(View.GONE);
                        mRefreshLayout.finishRefresh();
                        mRefreshLayout.finishLoadMore();
                    }
                }, 1500);


            }

        });
    }

    /**
     * Fetches the daily-deal products for one bottom ad row and fills the views passed in from
     * that row's bind: the product strip, the row layout and the countdown. A failed request is
     * only logged, and the row stays as it was bound.
     */
    private void intiDailySoap(final RecyclerView dailyrecyclerView, final BannerBottom bannerBottom, final RushBuyCountDownTimerView timerView, final RelativeLayout timerlayout, final RelativeLayout dailylayout) {
        HashMap<String, String> map = new HashMap<String, String>();

        HeaderEntity headCommon = new HeaderEntity();
        if (userEntity == null) {
            headCommon.setCid("");
            headCommon.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headCommon.setCid(userEntity.getMemberId());
            headCommon.setCurrency(userEntity.getCurrency());
        }
        // Sent with an empty parameter map; only the header carries the customer id and currency.
        OkHttpManager.getInstance(Tag).requestAsyn("/home/dailydeal", headCommon, 0, map, new OkHttpManager.ReqCallBack<String>() {

            @Override
            public void onReqSuccess(String result) {
                Log.i("-------daily result----", result);
                try {
                    //解析外层json
                    JSONObject jsonObjectResult = new JSONObject(result.toString()).getJSONObject("response");
                    //反序列化外层json
                    ResponseHeader responseHeader = JsonUtils.fromJsonObject(jsonObjectResult.getJSONObject("header").toString(), ResponseHeader.class);
                    if (responseHeader.getRspCode().equals("0")) {
                        JSONArray dailyArray = jsonObjectResult.getJSONArray("skus");
                        // An empty sku array hides the whole titled row; otherwise the row is
                        // shown and the strip is rebound with the new list.
                        if (dailyArray.length() < 1) {
                            dailylayout.setVisibility(View.GONE);
                        } else {
                            dailylayout.setVisibility(View.VISIBLE);
                        }

                        List<ProductEntity> skusList = new ArrayList<ProductEntity>();
                        skusList.addAll(JsonUtils.fromJsonList(dailyArray.toString(), ProductEntity.class));
                        // The row entity keeps the fetched skus, so initType4Adapter and its click
                        // handler read the same list.
                        bannerBottom.setSkus(skusList);
                        initType4Adapter(dailyrecyclerView, bannerBottom);

                        // timeDeadline is in seconds since the epoch. The time left is split into
                        // whole days, hours, minutes and seconds, and days are folded back into
                        // hours for the timer. Example: 90,061 seconds left gives 1 day, 1 hour, 1
                        // minute and 1 second, shown as 25, 1 and 1.
                        String timeDeadline = jsonObjectResult.getString("timeDeadline");
                        try {
                            timerlayout.setVisibility(View.VISIBLE);
                            Date begin = new Date(System.currentTimeMillis());
                            Date end = new Date(Long.parseLong(timeDeadline) * 1000);
                            long between = (end.getTime() - begin.getTime());//毫秒
                            long day = between / (24 * 60 * 60 * 1000);
                            long hour = (between / (60 * 60 * 1000) - day * 24);
                            long min = ((between / (60 * 1000)) - day * 24 * 60 - hour * 60);
                            long s = (between / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
                            timerView.setTime("" + (hour + day * 24), "" + min, "" + s);
                            timerView.start();

                        } catch (Exception e) {
                            e.printStackTrace();
                            timerlayout.setVisibility(View.GONE);
                        }

                    } else {
                        //Toast showing reason
                        Toast.makeText(Tag, responseHeader.getRspDesc(), Toast.LENGTH_SHORT).show();

                    }
                } catch (final JSONException e) {
                    e.printStackTrace();

                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);


            }
        });
    }

    /**
     * The search and notification icons open their screens, the float layer opens the floating
     * ad's target, and both reload texts show the loading layer and send the request again with
     * pageNumber as it stands.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_search:
                startActivity(new Intent(Tag, SearchActivity.class));
                break;
            case R.id.image_notification:
                startActivity(new Intent(Tag, NoticeListActivity.class));
                break;
            case R.id.layout_home_float:
                JumpUrlManager.JumpToActivity(Tag, mSuperAD.getJumpUrl(), mSuperAD.getAdName());
                break;
            case R.id.text_reload:
            case R.id.text_page_add:
                mLoadingLayout.setVisibility(View.VISIBLE);
                intiSoap(true);
                break;
        }
    }


    /**
     * Once HomeChangeCurrency has been set to "yes", this scrolls back to the top, reloads the
     * saved user so the request header carries the new currency, and triggers a refresh through
     * the refresh listener; resetting the flag makes this happen once per change.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (HomeChangeCurrency.equals("yes")) {
            //刷新页面
            mScrollView.scrollTo(0, 0);
            userEntity = SharePerfaceUtils.getUser(getContext());
            mRefreshLayout.autoRefresh();
            HomeChangeCurrency = "no";
        }

    }

}
