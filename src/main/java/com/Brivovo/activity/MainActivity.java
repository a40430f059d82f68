/*
 * Hosts the app's five-tab main screen, a ViewPager2 of Home, Category, Explore, Bag and Me
 * fragments that changes page only through the bottom tab bar, and runs the startup work around
 * it. initView binds OfflineService, shows a cached launch ad and a cached forced-update dialog,
 * starts the Facebook deferred-link and FCM token lookups, follows any jumpUrl or deeplink extras,
 * builds the pager, and then sends the config and badge-count requests. Each server call goes
 * through OkHttpManager with a HeaderEntity built from the cached user. Its callback reads a
 * "response" object whose header rspCode "0" means success. Replies are cached through
 * SharePerfaceUtils for later use (launch ad, forced update, settings, user), and the public
 * static fields ChooseTab, BAG_NUMBER and ME_NUMBER hold tab and badge state between calls.
 */
package com.Brivovo.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.MyFragmentAdapet;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.CategoryNewFragment;
import com.Brivovo.fragment.ExploreFragment;
import com.Brivovo.fragment.HomeFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.CouponActivityEntity;
import com.Brivovo.moudle.ForceUpdateEntity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.SettingUrlEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.VersionEntity;
import com.Brivovo.moudle.WelADEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.services.OfflineService;
import com.Brivovo.services.PasteCopyService;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.PackageUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.UrlUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.VerticalTextView;
import com.bumptech.glide.Glide;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * Serves as the click listener for the five bottom tab layouts and as a
 * ViewPager.OnPageChangeListener, whose onPageSelected maps a page to its tab styling.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private LinearLayout mHomeLayout;  //tabs
    private LinearLayout mCategroyLayout;
    private LinearLayout mExploreLayout;
    private LinearLayout mBagLayout;
    private LinearLayout mMeLayout;
    private TextView mHomeTextView;
    private TextView mCategroyTextView;
    private TextView mExploreTextView;
    private TextView mBagTextView;
    private TextView mMeTextView;
    private TextView mBagNumTextView;
    private TextView mMeNumTextView;
    private ImageView mHomeImage;
    private ImageView mCategroyImage;
    private ImageView mExploreImage;
    private ImageView mBagImage;
    private ImageView mMeImage;

    /**
     * Page list handed to MyFragmentAdapet. The order of the adds in initView fixes the page
     * indexes 0 to 4 that SetTabsSelectedImg, jumpToFragment and onClick rely on.
     */
    public List<Fragment> fragments = new ArrayList<>();
    private Fragment mHomeFragment;
    private Fragment mCategoryFragment;
    private Fragment mExploreFragment;
    private Fragment mBagFragment;
    private Fragment mMeFragment;

    RelativeLayout noClickLayout;
    RelativeLayout clickLayout;
    RelativeLayout titleLayout;
    LinearLayout recycleLayout;
    TextView noClickInfoTextView;
    private TextView noClickTextView;
    TextView clickTextView;
    TextView titleTextView;
    TextView clickInfoTextView;
    TextView clickInfo2TextView;
    TextView recycleTextView;
    @ViewInject(R.id.image_adwelcome)
    private ImageView mADImageView;
    @ViewInject(R.id.layout_ad_wel)
    private RelativeLayout mADWelLayout;
    @ViewInject(R.id.text_welad_time)
    private TextView mADTimeTextview;
    /**
     * Launch ad that initADWelCome shows from the cache. initGetADSoap later overwrites it with
     * the first server entry, and the ad image's click handler reads whatever this field holds at
     * the moment of the tap.
     */
    private WelADEntity mWelADEntity;
    private ViewPager2 mViewPager;
    private Thread thread;

    /**
     * Cached user, read from SharePerfaceUtils in initView and again in each onResume, so a user
     * saved to preferences by another screen reaches the next request header. The request builders
     * fall back to an empty cid and the chosen currency when this is null.
     */
    private UserEntity userEntity = new UserEntity();
    private Handler handler;

    /**
     * Returned by OfflineService.bindService in initView. onDestroy unbinds it and then clears it,
     * so a second unbind cannot run.
     */
    private ServiceConnection mConnection;
    private OfflineService mOfflineService;

    /**
     * Coupon dialog, built anew by each initFBCouponsDialog call. intiGetCouponsSoap updates its
     * views only while it is still showing.
     */
    private BottomDialog dialogFacebook;

    /**
     * Becomes true once a forced-update dialog is on screen, either from the cache in initView or
     * from intiSoap. While it is true, intiSoap shows neither a second forced dialog nor the
     * optional-update dialog.
     */
    private boolean needForceUpdate = false;

    /**
     * Created on the first initBestAdapter call and reused afterwards; later calls hand it the
     * current coupon list through setNewData.
     */
    private CommonRecyAdapter<CouponActivityEntity> commonBestRecyAdapter;

    /**
     * Coupons from the last intiCouponsListSoap reply. That method replaces the list object, so
     * the claim button, the grid's span lookup, convert and intiGetCouponsSoap all read this field
     * at call time.
     */
    private List<CouponActivityEntity> mConponList = new ArrayList<>();

    /**
     * Set to this in initView and returned by getInstance.
     */
    private static MainActivity mainActivity;
    private SettingUrlEntity settingUrlEntity;
    /**
     * Written only by setFacebookLink with the deferred Facebook link. The locals named deeplink
     * in onNewIntent and initView shadow it.
     */
    String deeplink;
    private String AppsFlyerChannle = "";
    private String AppsFrist = "";
    private String getExtra = "";
    /**
     * Badge counts from the latest intiGetNumSoap reply. They are static, so they outlive this
     * instance.
     */
    public static int BAG_NUMBER;
    public static int ME_NUMBER;
    /**
     * Index of the selected tab. SetTabsSelectedImg sets it and onResume reapplies it; because it
     * is static, it keeps its value across new MainActivity instances in the same process.
     */
    public static int ChooseTab = 0;
    public static boolean isForeground;
    private ProgressDialog pBar;
    HashMap returnMap;
    /**
     * Ids that BottomDialog wires to its item click listener. initFBCouponsDialog clears and
     * refills the list before each dialog.
     */
    private List<Integer> facebookIds = new ArrayList<>();

    /**
     * Returns the instance that initView stored. When none is stored, it assigns one made with
     * new, so the result is never null.
     */
    public static MainActivity getInstance() {
        if (null == mainActivity) {
            synchronized (MainActivity.class) {
                mainActivity = new MainActivity();
            }
        }
        return mainActivity;

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Handles a new launch intent for the running activity. setIntent makes later getIntent
        // calls see this intent. A jumpUrl extra opens its page through JumpUrlManager and is
        // logged to Firebase. After that, any link left in MyApplication.DEEPLINK is followed.
        super.onNewIntent(intent);
        setIntent(intent);
        String jumpUrl = getIntent().getStringExtra("jumpUrl");
        String deeplink = MyApplication.DEEPLINK;
        // A link is followed once; later intents (tab jumps) must not open it again.
        MyApplication.DEEPLINK = "";
        if (jumpUrl != null && !jumpUrl.equals("")) {
            Log.e("jumpurl----home---", jumpUrl);
            JumpUrlManager.JumpToActivity(MainActivity.this, jumpUrl, "");
            Bundle param = new Bundle();
            param.putString("title", jumpUrl);
            param.putString("url", jumpUrl);
            MyApplication.mFirebaseAnalytics.logEvent(GAUtils.FB_FCM, param);
        }
        if (!TextUtils.isEmpty(deeplink)) {
            Log.e("deeplink----home---", deeplink);
            JumpUrlManager.DeepLink(deeplink, MainActivity.this);
        }
    }

    @Override
    protected boolean isUseBlackFontWithStatusBar() {
        return false;
    }

    @Override
    protected int LayoutResources() {
        return R.layout.activity_main;
    }


    /**
     * Startup sequence. The service bind, the Facebook link lookup and the FCM token fetch all
     * complete later through callbacks, while the ad, the forced-update check, the pager and the
     * first requests are set up synchronously in this order.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // A null binder ends the callback. The storage permission request waits until the service
        // is bound, because its result callback calls into the service.
        mConnection = OfflineService.bindService(this, new OfflineService.BindListener() {

            @Override
            public void bindSuccess(OfflineService binder) {
                if (binder == null)
                    return;
                mOfflineService = binder;
                //请求读写权限
                RequestSuccess(Tag, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, new requestResult() {
                    @Override
                    public void ShowRequest() {
                        // initWapVersion runs from RequestSuccess's ShowRequest callback, and only
                        // if the bound service is still held at that moment.
                        if (null != mOfflineService) mOfflineService.initWapVersion();
                    }
                });
            }
        });

        // The static handle and MyApplication.NowActivity both point here before any request
        // starts, so later getInstance calls return this activity.
        mainActivity = this;
        MyApplication.NowActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Runs before initViews and works only on the @ViewInject ad views, not on the views that
        // initViews looks up.
        initADWelCome();
        try {
            ForceUpdateEntity forceUpdateEntity = SharePerfaceUtils.getForceUpdate(Tag);
            if (forceUpdateEntity != null && !forceUpdateEntity.getUpdateVersion().equals("")) {
                // This uses the same version comparison as intiSoap. An installed version that
                // is older than the cached one sets needForceUpdate, which keeps intiSoap from
                // showing a second dialog. Any exception here, such as a cached entity with no
                // version, counts as no forced update.
                if (compareVersion(PackageUtils.getVersionName(Tag), forceUpdateEntity.getUpdateVersion()) < 0) {
                    needForceUpdate = true;
                    showUpdateDialog("1", forceUpdateEntity.getUpdateContents(), forceUpdateEntity.getUpdateImageUrl());
                } else {
                    needForceUpdate = false;
                }
            } else {
                needForceUpdate = false;
            }
        } catch (Exception e) {
            needForceUpdate = false;
        }

        // The Facebook deferred-link lookup and the FCM token fetch both finish asynchronously, so
        // their results can arrive after the pager is built.
        setFacebookLink();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.e("FCM-------", "getInstanceId failed", task.getException());
                            return;
                        }
                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        // The token is sent with whatever userEntity holds when the token arrives.
                        // On failure the token is only logged and nothing is retried.
                        intiPushSoap(token);
                        // Log
                        String msg = getString(R.string.msg_token_fmt, token);
                        Log.e("FCM--------", msg);
                    }
                });
        /**
         * 推送
         */
        String jumpUrl = getIntent().getStringExtra("jumpUrl");
        // Unlike onNewIntent, the first launch reads the link from the deeplink extra. It then
        // clears MyApplication.DEEPLINK without following what it held.
        String deeplink = getIntent().getStringExtra("deeplink");
        MyApplication.DEEPLINK = "";
        if (jumpUrl != null && !jumpUrl.equals("")) {
            JumpUrlManager.JumpToActivity(MainActivity.this, jumpUrl, "");
        }
        if (deeplink != null && !deeplink.equals("")) {
            JumpUrlManager.DeepLink(deeplink, MainActivity.this);
        }

        // Loaded here so the request headers built below carry the stored member id and currency.
        userEntity = SharePerfaceUtils.getUser(Tag);

        // initViews must run before the pager setup, because it assigns mViewPager and the tab
        // views that SetTabsSelectedImg restyles.
        initViews();
        // The add order sets the page positions: Home 0, Category 1, Explore 2, Bag 3, Me 4.
        mHomeFragment = new HomeFragment();
        fragments.add(mHomeFragment);
        mCategoryFragment = new CategoryNewFragment();
        fragments.add(mCategoryFragment);
        mExploreFragment = new ExploreFragment();
        fragments.add(mExploreFragment);
        mBagFragment = new BagFragment();
        fragments.add(mBagFragment);
        mMeFragment = new MeFragment();
        fragments.add(mMeFragment);

        MyFragmentAdapet mAdapter = new MyFragmentAdapet(this, fragments);
        mViewPager.setAdapter(mAdapter);
        // With swiping off, pages change only through setCurrentItem in SetTabsSelectedImg.
        // setOffscreenPageLimit(3) keeps up to three pages on each side of the current one.
        mViewPager.setUserInputEnabled(false);
        mViewPager.setOffscreenPageLimit(3);
        // The config and badge requests run last, once userEntity is loaded and the badge views
        // exist.
        intiSoap();
        intiGetNumSoap();
    }


    /**
     * Shows the cached launch ad full screen for three seconds when its end time is still ahead,
     * then requests the next ad. A missing or unreadable cache leaves mWelADEntity null, and the
     * layout is hidden.
     */
    private void initADWelCome() {
        try {
            mWelADEntity = SharePerfaceUtils.getWelAD(Tag);
        } catch (Exception e) {
        }
        // getEndTime is read as whole seconds and multiplied by 1000 before the comparison with
        // DateUtils.getNowTime(). A null end time hides the ad. This parseLong sits outside the
        // try, so the end time must be a plain integer string.
        if (mWelADEntity != null && mWelADEntity.getEndTime() != null && Long.parseLong(mWelADEntity.getEndTime()) * 1000 > DateUtils.getNowTime()) {
            mADWelLayout.setVisibility(View.VISIBLE);
            Glide.with(Tag).load(mWelADEntity.getImage())
                    .dontAnimate().into(mADImageView);
            // 设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // Runs for 3000 ms and ticks every 1000 ms. The label uses integer division, so 2999
            // ms left shows "2s" and 1999 ms shows "1s". onFinish hides the ad and replaces
            // FLAG_FULLSCREEN with FLAG_FORCE_NOT_FULLSCREEN.
            final CountDownTimer timer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mADTimeTextview.setText(getString(R.string.skip) + "  " + millisUntilFinished / 1000 + "s");
                }

                @Override
                public void onFinish() {
                    try {
                        mADWelLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    } catch (Exception e) {
                        mADWelLayout.setVisibility(View.GONE);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    }
                }
            };
            timer.start();
            // The skip label ends the ad early. cancel stops further ticks and onFinish, and the
            // handler then applies the same window flags and visibility as onFinish.
            mADTimeTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    mADWelLayout.setVisibility(View.GONE);
                }
            });
            // Reads mWelADEntity at tap time and follows its jumpUrl if it is non-empty. The ad
            // stays on screen until the timer or the skip label hides it.
            mADImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mWelADEntity.getJumpUrl() != null && !mWelADEntity.getJumpUrl().equals("")) {
                        //跳转
                        JumpUrlManager.JumpToActivity(Tag, mWelADEntity.getJumpUrl(), "");
                    }
                }
            });
        } else {
            // Without a current cached ad, the layout is hidden at once and the window keeps its
            // normal flags.
            mADWelLayout.setVisibility(View.GONE);
        }
        // Runs whether or not an ad was shown. Its reply only refreshes the cache and the field,
        // so a new ad first appears on a later initADWelCome call.
        initGetADSoap();
    }

    /**
     * 初始化Facebook去获取优惠券对话框
     */
    private void initFBCouponsDialog(String title, String info, String clickingInfo) {
        // Builds and shows the coupon dialog in its first state: the title, the info text, and a
        // claim button labelled with clickingInfo. Clearing first keeps repeated dialogs from
        // piling duplicate ids into the shared list.
        facebookIds.clear();
        facebookIds.add(R.id.image_close);
        facebookIds.add(R.id.text_dialog_noclick);
        facebookIds.add(R.id.text_dialog_click);

        // All three ids are registered with the dialog, but onBottomItemClick acts only on
        // image_close. The two text ids get their own click listeners below.
        dialogFacebook = new BottomDialog(Tag, R.layout.item_facebook_dialog, facebookIds);

        dialogFacebook.show();
        noClickTextView = dialogFacebook.findViewById(R.id.text_dialog_noclick);
        noClickInfoTextView = dialogFacebook.findViewById(R.id.text_dialog_noclick_info);
        clickTextView = dialogFacebook.findViewById(R.id.text_dialog_click);
        clickInfoTextView = dialogFacebook.findViewById(R.id.text_dialog_click_info);
        clickInfo2TextView = dialogFacebook.findViewById(R.id.text_dialog_click_info2);
        titleTextView = dialogFacebook.findViewById(R.id.text_dialog_title);
        recycleTextView = dialogFacebook.findViewById(R.id.text_dialog_recycle);
        noClickLayout = dialogFacebook.findViewById(R.id.layout_dialog_noclick);
        clickLayout = dialogFacebook.findViewById(R.id.layout_dialog_click);
        titleLayout = dialogFacebook.findViewById(R.id.layout_up);
        recycleLayout = dialogFacebook.findViewById(R.id.layout_dialog_recycle);
        RecyclerView recycleViewDialog = dialogFacebook.findViewById(R.id.recycler_dialog);
        noClickTextView.setText(clickingInfo);
        titleTextView.setText(title);
        noClickInfoTextView.setText(info);
        // The claim button sends a request only when coupons are loaded; with an empty list the
        // tap does nothing.
        noClickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //领取优惠券
                if (mConponList.size() > 0) {
                    intiGetCouponsSoap();
                }
            }
        });
        // This button is made visible after a successful claim. It hides the other sections and
        // the title, and fills the grid from mConponList.
        clickTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到recy页面
                noClickLayout.setVisibility(View.GONE);
                clickLayout.setVisibility(View.GONE);
                recycleLayout.setVisibility(View.VISIBLE);
                titleLayout.setVisibility(View.GONE);
                initBestAdapter(recycleViewDialog);
            }
        });
        // Only the close icon is handled here, and cancel dismisses the dialog.
        dialogFacebook.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View v) {
                if (v.getId() == R.id.image_close) {
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initViews() {
        // Looks up the pager and the tab widgets, and routes taps on the five tab layouts to
        // onClick. The text and image views are changed only by SetTabsSelectedImg.
        mViewPager = findViewById(R.id.vp_tabs);

        mHomeLayout = findViewById(R.id.linear_home);
        mCategroyLayout = findViewById(R.id.linear_category);
        mExploreLayout = findViewById(R.id.linear_explore);
        mBagLayout = findViewById(R.id.linear_bag);
        mMeLayout = findViewById(R.id.linear_me);

        mHomeTextView = findViewById(R.id.text_home);
        mCategroyTextView = findViewById(R.id.tv_category);
        mExploreTextView = findViewById(R.id.tv_explore);
        mBagTextView = findViewById(R.id.tv_bag);
        mMeTextView = findViewById(R.id.tv_me);
        mBagNumTextView = findViewById(R.id.text_bag_count);
        mMeNumTextView = findViewById(R.id.text_me_count);

        mHomeImage = findViewById(R.id.img_home);
        mCategroyImage = findViewById(R.id.img_category);
        mExploreImage = findViewById(R.id.img_explore);
        mBagImage = findViewById(R.id.img_bag);
        mMeImage = findViewById(R.id.img_me);


        mHomeLayout.setOnClickListener(this);
        mCategroyLayout.setOnClickListener(this);
        mExploreLayout.setOnClickListener(this);
        mBagLayout.setOnClickListener(this);
        mMeLayout.setOnClickListener(this);
    }

    /**
     * Turns on and fully initializes the Facebook SDK, then asks it for a deferred app link. Every
     * call logs FB_COUPONS_GET, the same event that intiGetCouponsSoap logs after a successful
     * claim.
     */
    private void setFacebookLink() {
        Bundle param = new Bundle();
        MyApplication.mFirebaseAnalytics.logEvent(GAUtils.FB_COUPONS_GET, param);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        // When no link exists, appLinkData is null and the getTargetUri call throws inside the
        // try. The empty catch then ends the callback with no attribution and no jump.
        AppLinkData.fetchDeferredAppLinkData(this,
                new AppLinkData.CompletionHandler() {
                    @Override
                    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                        try {
                            Log.e("FacebookSdk-------", appLinkData.getTargetUri().toString() + "*****2");//取得的链接
                            deeplink = appLinkData.getTargetUri().toString();
                            String appSource = "";
                            String campaign = "";
                            // contains matches the name anywhere in the link. A link without an
                            // appSource parameter is credited to "Facebook", and a link without
                            // campaign gets an empty campaign; both values go to
                            // AttributionManager.
                            if (deeplink.contains("appSource")) {
                                appSource = UrlUtils.getValueByName(deeplink, "appSource");
                            } else {
                                appSource = "Facebook";
                            }
                            if (deeplink.contains("campaign")) {
                                campaign = UrlUtils.getValueByName(deeplink, "campaign");
                            } else {
                                campaign = "";
                            }
                            Log.e("FBchannel=====", appSource + "-----" + campaign);
                            AttributionManager.getInstance().initFacebookAnalytics(Tag, appSource, campaign);
                            // getInstance returns a non-null object on every path, so this check
                            // always passes, and the link is followed once parsing succeeds.
                            if (MainActivity.getInstance() != null) {
                                JumpUrlManager.DeepLink(deeplink, Tag);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
        );
    }


    @Override
    public void onDestroy() {
        // mClickLoadingDialog comes from the base class and is dismissed so that it does not
        // outlive the window. The service connection is released and then cleared, so the unbind
        // runs at most once.
        super.onDestroy();
        if (mClickLoadingDialog != null) {
            mClickLoadingDialog.dismiss();
        }
        if (null != mConnection) {
            unbindService(mConnection);
            mConnection = null;
        }
    }

    /**
     * Moves the pager to page id and records id in ChooseTab. The chosen tab gets text_black text
     * and its press icon; all other tabs get line_gary text and their normal icons. An id outside
     * 0 to 4 still reaches setCurrentItem but changes neither the styling nor ChooseTab.
     */
    public void SetTabsSelectedImg(int id) {
        mViewPager.setCurrentItem(id);
        if (id == 0) {
            ChooseTab = 0;
            mHomeTextView.setTextColor(getResources().getColor(R.color.text_black));
            mCategroyTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mExploreTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mBagTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mMeTextView.setTextColor(getResources().getColor(R.color.line_gary));

            mHomeImage.setImageResource(R.mipmap.home_press);
            mCategroyImage.setImageResource(R.mipmap.list_normal);
            mExploreImage.setImageResource(R.mipmap.explore_normal);
            mBagImage.setImageResource(R.mipmap.bag_normal);
            mMeImage.setImageResource(R.mipmap.me_normal);
        } else if (id == 1) {
            ChooseTab = 1;
            mHomeTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mCategroyTextView.setTextColor(getResources().getColor(R.color.text_black));
            mExploreTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mBagTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mMeTextView.setTextColor(getResources().getColor(R.color.line_gary));

            mHomeImage.setImageResource(R.mipmap.home_normal);
            mCategroyImage.setImageResource(R.mipmap.list_press);
            mExploreImage.setImageResource(R.mipmap.explore_normal);
            mBagImage.setImageResource(R.mipmap.bag_normal);
            mMeImage.setImageResource(R.mipmap.me_normal);

        } else if (id == 2) {
            ChooseTab = 2;
            mHomeTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mCategroyTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mExploreTextView.setTextColor(getResources().getColor(R.color.text_black));
            mBagTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mMeTextView.setTextColor(getResources().getColor(R.color.line_gary));

            mHomeImage.setImageResource(R.mipmap.home_normal);
            mCategroyImage.setImageResource(R.mipmap.list_normal);
            mExploreImage.setImageResource(R.mipmap.explore_press);
            mBagImage.setImageResource(R.mipmap.bag_normal);
            mMeImage.setImageResource(R.mipmap.me_normal);

        } else if (id == 3) {
            ChooseTab = 3;
            mHomeTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mCategroyTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mExploreTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mBagTextView.setTextColor(getResources().getColor(R.color.text_black));
            mMeTextView.setTextColor(getResources().getColor(R.color.line_gary));

            mHomeImage.setImageResource(R.mipmap.home_normal);
            mCategroyImage.setImageResource(R.mipmap.list_normal);
            mExploreImage.setImageResource(R.mipmap.explore_normal);
            mBagImage.setImageResource(R.mipmap.bag_press);
            mMeImage.setImageResource(R.mipmap.me_normal);

        } else if (id == 4) {
            ChooseTab = 4;
            mHomeTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mExploreTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mCategroyTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mBagTextView.setTextColor(getResources().getColor(R.color.line_gary));
            mMeTextView.setTextColor(getResources().getColor(R.color.text_black));

            mHomeImage.setImageResource(R.mipmap.home_normal);
            mCategroyImage.setImageResource(R.mipmap.list_normal);
            mExploreImage.setImageResource(R.mipmap.explore_normal);
            mBagImage.setImageResource(R.mipmap.bag_normal);
            mMeImage.setImageResource(R.mipmap.me_press);
        }
    }

    /**
     * Lays the coupons out two per row, and the last coupon spans both columns when the count is
     * odd. With 5 coupons, positions 0 to 3 fill two rows and position 4 fills the third row
     * alone; with 4, every span is 1.
     */
    private void initBestAdapter(RecyclerView recycleViewDialog) {
        GridLayoutManager layoutManager = new GridLayoutManager(Tag, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //最后一个position
                if (position == mConponList.size() - 1 && mConponList.size() % 2 == 1) {
                    return 2;
                }
                return 1;
            }
        });
        recycleViewDialog.setLayoutManager(layoutManager);
        // The adapter is built on first use with mConponList. Later calls pass the current list to
        // setNewData, which matters because intiCouponsListSoap replaces the list object.
        if (commonBestRecyAdapter == null) {
            commonBestRecyAdapter = new CommonRecyAdapter<CouponActivityEntity>(Tag, mConponList, R.layout.item_facebook_item) {
                @Override
                public void convert(ViewRecyHolder holder, CouponActivityEntity item, int position) {
                    TextView sale = (TextView) holder.getView(R.id.text_dialog_sale);
                    TextView currency = (TextView) holder.getView(R.id.text_dialog_currency);
                    TextView off = (TextView) holder.getView(R.id.text_dialog_off);
                    VerticalTextView off2 = (VerticalTextView) holder.getView(R.id.text_dialog_off2);
                    TextView info = (TextView) holder.getView(R.id.text_item_info);
                    // couponType "1" shows a white vertical "OFF" label and hides the currency.
                    // Any other type shows "$" and a horizontal "OFF". Both put offTitle in
                    // text_dialog_sale and overTitle in the info line.
                    if (item.getCouponType().equals("1")) {
                        off.setVisibility(View.GONE);
                        off2.setVisibility(View.VISIBLE);
                        currency.setVisibility(View.GONE);
                        off2.setTextColor(getResources().getColor(R.color.color_white));
                        off2.setText("OFF");
                        holder.setText(R.id.text_dialog_sale, mConponList.get(position).getOffTitle());
                        holder.setText(R.id.text_item_info, mConponList.get(position).getOverTitle());
                    } else {
                        off.setVisibility(View.VISIBLE);
                        off2.setVisibility(View.GONE);
                        currency.setVisibility(View.VISIBLE);
                        holder.setText(R.id.text_dialog_currency, "$");
                        holder.setText(R.id.text_dialog_sale, mConponList.get(position).getOffTitle());
                        holder.setText(R.id.text_dialog_off, "OFF");
                        holder.setText(R.id.text_item_info, mConponList.get(position).getOverTitle());
                    }


                }
            };
        } else {
            commonBestRecyAdapter.setNewData(mConponList);
        }
        recycleViewDialog.setAdapter(commonBestRecyAdapter);
    }

    /**
     * 获取用户详情
     */
    public void intiGetUserDeatil() {
        // Fetches the user's profile. Like every request in this class, the reply is parsed as
        // response.header, and only rspCode "0" counts as success; userInfo then becomes
        // userEntity and is saved to preferences. A malformed reply or a missing key ends in the
        // JSONException catch, and userEntity stays as it was.
        HashMap<String, String> hashMap = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        // With no cached user, the header carries an empty cid and the currency chosen in
        // preferences.
        if (userEntity == null) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_UserInfo,
                headerEntity, 0, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("category result--------", result);
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            JSONObject responseJson = json.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");
                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            if (RspCode.equals("0")) {
                                JSONObject userInfo = responseJson.getJSONObject("userInfo");
                                userEntity = JsonUtils.fromJsonObject(userInfo.toString(), UserEntity.class);
                                SharePerfaceUtils.saveUser(userEntity, Tag);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }

    /**
     * 获取底部购物车与待付款订单的数量
     */
    public void intiGetNumSoap() {
        // Fetches the cart count and the unpaid-order count for the bottom badges. It runs from
        // initView and from every onResume, so the badges follow changes made on other screens.
        HashMap<String, String> hashMap = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        if (userEntity == null) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_SomeTotal,
                headerEntity, 0, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("Numsize result--------", result);
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            JSONObject responseJson = json.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");
                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            if (RspCode.equals("0")) {
                                // A badge appears only for a count above zero. For example,
                                // cartCount 3 shows "3" on the bag tab, while 0 or a negative
                                // count hides the badge. Both statics are written before
                                // MeFragment's ChangeNum is called.
                                JSONObject totalsJson = responseJson.getJSONObject("totals");
                                BAG_NUMBER = totalsJson.getInt("cartCount");
                                ME_NUMBER = totalsJson.getInt("unPayOrderCount");

                                if (BAG_NUMBER > 0) {
                                    mBagNumTextView.setVisibility(View.VISIBLE);
                                    mBagNumTextView.setText("" + BAG_NUMBER);
                                } else {
                                    mBagNumTextView.setVisibility(View.GONE);
                                }
                                if (ME_NUMBER > 0) {
                                    mMeNumTextView.setVisibility(View.VISIBLE);
                                    mMeNumTextView.setText("" + ME_NUMBER);
                                } else {
                                    mMeNumTextView.setVisibility(View.GONE);
                                }

                                MeFragment.getInstance().ChangeNum();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }

    /**
     * 获取facebook优惠码
     */
    public void intiCouponsListSoap(String channel) {
        // Requests coupons for the given channel under the FacebookChannel activity. On success
        // the coupons replace mConponList. The dialog opens only when at least one coupon came
        // back, with subject as the title, text as the info line and buttonText on the claim
        // button.
        HashMap<String, String> hashMap = new HashMap<String, String>();
        HeaderEntity headerEntity = new HeaderEntity();
        hashMap.put("channel", channel);
        hashMap.put("activity", "FacebookChannel");

        if (userEntity == null) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        } else {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Facebook_Coupons,
                headerEntity, 0, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("facebook result--------", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            JSONObject responseJson = jsonObject.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");

                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            if (RspCode.equals("0")) {
                                String subject = responseJson.getString("subject");
                                String text = responseJson.getString("text");
                                String clickingInfo = responseJson.getString("buttonText");
                                //返回了优惠券
                                JSONArray couponsJson = responseJson.getJSONArray("coupons");
                                // subject, text and buttonText are read first, so if any of them
                                // or coupons is missing, the JSONException fires before the list
                                // is replaced. fromJsonList yields a new list, and an existing
                                // adapter sees it only after initBestAdapter calls setNewData.
                                mConponList = JsonUtils.fromJsonList(couponsJson.toString(), CouponActivityEntity.class);
                                if (mConponList.size() > 0) {
                                    Bundle param = new Bundle();
                                    MyApplication.mFirebaseAnalytics.logEvent(GAUtils.FB_COUPONS_DIALOG, param);
                                    initFBCouponsDialog(subject, text, clickingInfo);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }

    /**
     * 点击领取优惠券
     */
    private void intiGetCouponsSoap() {
        List<String> codeList = new ArrayList<>();
        for (int i = 0; i < mConponList.size(); i++) {
            codeList.add(mConponList.get(i).getCode());
        }
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String codeJson = gson.toJson(codeList);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("code", codeJson);
        HeaderEntity headerEntity = new HeaderEntity();
        // A null userEntity throws inside this try. The catch falls back to an empty cid and the
        // chosen currency, the same outcome as the explicit null checks in the other requests.
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Facebook_GetCoupons,
                headerEntity, 1, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("----getfacecode url----", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            JSONObject responseJson = jsonObject.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");

                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            // On success, a dialog that is still showing switches to its claimed
                            // view. text1 and text2 fill the two info lines, text2 also becomes
                            // the grid caption, and buttonText relabels the button that opens the
                            // grid. A non-zero code shows rspDesc in a toast instead.
                            if (RspCode.equals("0")) {
                                Bundle param = new Bundle();
                                MyApplication.mFirebaseAnalytics.logEvent(GAUtils.FB_COUPONS_GET, param);
                                if (dialogFacebook != null && dialogFacebook.isShowing()) {
                                    noClickLayout.setVisibility(View.GONE);
                                    clickLayout.setVisibility(View.VISIBLE);
                                    recycleLayout.setVisibility(View.GONE);
                                    clickInfoTextView.setText(responseJson.getString("text1"));
                                    clickInfo2TextView.setText(responseJson.getString("text2"));
                                    titleTextView.setText(responseJson.getString("subject"));
                                    clickTextView.setText(responseJson.getString("buttonText"));
                                    recycleTextView.setText(responseJson.getString("text2"));
                                }
                            } else {
                                Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }

    /**
     * 上报FCM
     */
    private void intiPushSoap(String token) {
        // Registers the FCM token with the server. Only a non-zero rspCode is reported, as a toast
        // of rspDesc; success is silent.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_PushMessage,
                headerEntity, 1, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("----fcmmm url----", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            JSONObject responseJson = jsonObject.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");

                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            if (!RspCode.equals("0")) {
                                Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }

    /**
     * 获取启屏广告
     */
    public void initGetADSoap() {
        // Fetches launch ads for a later start. The header uses the inherited mUser rather than
        // userEntity, and sends an empty currency when there is no user. Only the first
        // launchScreen entry is kept and saved; an empty array leaves the cache unchanged.
        HashMap<String, String> hashMap = new HashMap<>();
        HeaderEntity headerEntity = new HeaderEntity();
        if (mUser == null) {
            headerEntity.setCid("");
            headerEntity.setCurrency("");
        } else {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_AD_Welcome,
                headerEntity, 0, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("welAD result--------", result);
                        try {
                            JSONObject json = new JSONObject(result.toString());
                            JSONObject responseJson = json.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");
                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            if (RspCode.equals("0")) {
                                JSONArray welJSONArray = responseJson.getJSONArray("launchScreen");
                                if (welJSONArray != null && welJSONArray.length() > 0) {
                                    mWelADEntity = JsonUtils.fromJsonObject(welJSONArray.get(0).toString(), WelADEntity.class);
                                    SharePerfaceUtils.saveWelAD(mWelADEntity, Tag);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }

    /**
     * Compares dotted versions number by number ("2.10.0" is after "2.9.0"); a part counts by its
     * leading digits, and a missing part counts as 0.
     */
    private static int compareVersion(String installed, String other) {
        // Each part keeps its leading digits, with leading zeros removed. Parts are ranked first
        // by digit count and then by string order, which equals numeric order when the lengths
        // match. For example, "2.10.0" against "2.9.0": 2 equals 2, then "10" has two digits and
        // "9" has one, so the result is 1.
        String[] a = installed.split("\\."), b = other.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A part is cut at its first non-digit, so "3-beta" becomes "3". A zero and a missing
            // part both reduce to "", so "2.0" and "2" compare equal, and a part with no leading
            // digit, such as "rc", also counts as zero.
            String x = i < a.length ? a[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            String y = i < b.length ? b[i].replaceAll("\\D.*", "").replaceFirst("^0+", "") : "";
            if (x.length() != y.length()) return x.length() < y.length() ? -1 : 1;
            // For equal lengths the result is String.compareTo's character difference, so "3"
            // against "5" gives -2 rather than -1. Callers test only the sign.
            if (!x.equals(y)) return x.compareTo(y);
        }
        return 0;
    }

    /**
     * 获取配置信息
     */
    private void intiSoap() {
        // Sends the cached currency, fonts and country data versions, or "1.0" for each when none
        // are cached. The reply carries the settings URLs and the update flags.
        VersionEntity versionEntity = SharePerfaceUtils.getVersion(Tag);
        HashMap<String, String> hashMap = new HashMap<>();
        if (versionEntity != null) {
            hashMap.put("currencyVersion", versionEntity.getCurrencyVersion());//币种版本号
            hashMap.put("fontsVersion", versionEntity.getFontsVersion());
            hashMap.put("countryVersion", versionEntity.getCountryVersion());
        } else {
            hashMap.put("currencyVersion", "1.0");//币种版本号
            hashMap.put("fontsVersion", "1.0");
            hashMap.put("countryVersion", "1.0");
        }
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(userEntity.getMemberId());
            headerEntity.setCurrency(userEntity.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Version,
                headerEntity, 1, hashMap, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("-------setting url----", result);
                        try {
                            JSONObject jsonObject = new JSONObject(result.toString());
                            JSONObject responseJson = jsonObject.getJSONObject("response");
                            JSONObject headJson = responseJson.getJSONObject("header");

                            ResponseHeader header = JsonUtils.fromJsonObject(headJson.toString(), ResponseHeader.class);
                            String RspCode = header.getRspCode();
                            // The settings are saved before any update field is read. A reply
                            // missing forceUpdateToAppVersion or isNeedUpdateApp therefore still
                            // stores the URLs but skips both dialogs through the catch.
                            // updateDescription and updateImageUrl are read only when a dialog is
                            // about to open, and if either is missing, that dialog does not open.
                            if (RspCode.equals("0")) {
                                JSONObject urlJson = responseJson.getJSONObject("urls");
                                settingUrlEntity = JsonUtils.fromJsonObject(urlJson.toString(), SettingUrlEntity.class);
                                String registerTip = responseJson.getString("registerDiscountTip");
                                settingUrlEntity.setRegisterDiscountTip(registerTip);
                                SharePerfaceUtils.saveSettingURL(settingUrlEntity, Tag);
                                String updateVersion = responseJson.getString("forceUpdateToAppVersion");
                                String needUpdate = responseJson.getString("isNeedUpdateApp");

                                Log.e("version=====", PackageUtils.getVersionName(Tag) + "======="
                                        + compareVersion(PackageUtils.getVersionName(Tag), updateVersion));
                                if (!needForceUpdate) {
                                    if (updateVersion != null && !updateVersion.equals("")) {
                                        // Versions are compared number by number. For example,
                                        // installed "2.3.0" against "2.4.0" gives a negative
                                        // result and triggers the forced update, and "2.10.0"
                                        // against "2.4.0" does not. The entity is saved first, so
                                        // the next launch can show the forced dialog from the
                                        // cache without a network reply.
                                        if (compareVersion(PackageUtils.getVersionName(Tag), updateVersion) < 0) {
                                            ForceUpdateEntity forceUpdateEntity = new ForceUpdateEntity();
                                            forceUpdateEntity.setUpdateVersion(updateVersion);
                                            forceUpdateEntity.setUpdateContents(responseJson.getString("updateDescription"));
                                            forceUpdateEntity.setUpdateImageUrl(responseJson.getString("updateImageUrl"));
                                            SharePerfaceUtils.saveForceUpdate(forceUpdateEntity, Tag);
                                            showUpdateDialog("1", responseJson.getString("updateDescription"), responseJson.getString("updateImageUrl"));
                                            needForceUpdate = true;
                                        }
                                    }
                                }
                                // The optional dialog, which keeps its later button, opens only
                                // when isNeedUpdateApp is exactly "1" and no forced dialog is
                                // showing, whether from the cache or from the block above.
                                if (!needForceUpdate) {
                                    if (needUpdate != null && !needUpdate.equals("")) {
                                        if (needUpdate.equals("1")) {
                                            showUpdateDialog("0", responseJson.getString("updateDescription"),
                                                    responseJson.getString("updateImageUrl"));
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);

                    }
                }
        );
    }


    /**
     * The two result checks are independent. A TO_WEB request answered with WEB_BACK passes its
     * jumpUrl extra to jumpToFragment, and a TO_LOGIN request answered with LOGIN_BACK selects tab
     * 2, Explore.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.i(requestCode + "====", resultCode + "");
        if (resultCode == IntentCodeManager.WEB_BACK) {
            if (requestCode == IntentCodeManager.TO_WEB) {
                jumpToFragment(data.getStringExtra("jumpUrl"));
            }
        }
        if (resultCode == IntentCodeManager.LOGIN_BACK) {
            if (requestCode == IntentCodeManager.TO_LOGIN) {
                SetTabsSelectedImg(2);
            }
        }
    }

    /**
     * Maps the four client URLs to their tabs. Explore (2) has no URL here, and any other string
     * leaves the tab unchanged. jumpUrl must be non-null, because equals is called on it.
     */
    private void jumpToFragment(String jumpUrl) {
        if (jumpUrl.equals(JumpUrlManager.myclient_Home)) {
            SetTabsSelectedImg(0);
        } else if (jumpUrl.equals(JumpUrlManager.myclient_Category)) {
            SetTabsSelectedImg(1);
        } else if (jumpUrl.equals(JumpUrlManager.myclient_Cart)) {
            SetTabsSelectedImg(3);
        } else if (jumpUrl.equals(JumpUrlManager.myclient_Me)) {
            SetTabsSelectedImg(4);
        }
    }

    /**
     * Shows the update dialog with a description and an image, using the placeholder while loading
     * and the bundled updata image if the load fails. Type "1" hides the later button; any other
     * type lets later dismiss the dialog.
     */
    private void showUpdateDialog(String type, String describe, String imageUrl) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_dialog_updata, null, false);
        AlertDialog alertDialog = new AlertDialog.Builder(this).setView(view).create();
        TextView updata = view.findViewById(R.id.text_updata);
        TextView later = view.findViewById(R.id.text_later);
        TextView info = view.findViewById(R.id.text_updata_info);
        ImageView image = view.findViewById(R.id.image_updata);
        // The update button opens the store page for this package and leaves the dialog in place.
        // Any exception while opening the store is ignored.
        updata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    PackageUtils.GoGooglePlay(Tag, PackageUtils.getPackageName(Tag));
                } catch (Exception e) {

                }
            }
        });
        if (type.equals("1")) {//强制的
            later.setVisibility(View.GONE);
        } else {
            later.setVisibility(View.VISIBLE);
        }
        Glide.with(Tag).load(imageUrl)
                .error(R.mipmap.updata).placeholder(R.mipmap.soufeelloading)
                .dontAnimate().into(image);
        info.setText(describe);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // setCancelable(false) blocks the back key and taps outside, so the later button, when
        // visible, is the only control that closes the dialog.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    protected void onStart() {
        // Reports start and stop to GAUtils in pairs around the period when the screen is visible.
        super.onStart();
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GAUtils.reportActivityStop(Tag);
    }

    /**
     * Maps any selected page, 0 to 4, directly to its tab styling.
     */
    class vpOnChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            SetTabsSelectedImg(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Restyles tabs 0 to 3 for the selected page. Position 4 matches no case and leaves the
     * styling as it was.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                SetTabsSelectedImg(0);
                break;
            case 1:
                SetTabsSelectedImg(1);
                break;
            case 2:
                SetTabsSelectedImg(2);
                break;
            case 3:
                SetTabsSelectedImg(3);
                break;
        }
    }

    /**
     * Each return to the screen reapplies ChooseTab, rereads the stored user, and refreshes the
     * badge counts with that user's header.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("-----====---", "==onResume==");
        SetTabsSelectedImg(ChooseTab);
        userEntity = SharePerfaceUtils.getUser(Tag);
        intiGetNumSoap();
        // Watches the clipboard for copied app links while the app is in front; MeFragment stops it.
        startService(new Intent(this, PasteCopyService.class));
    }

    /**
     * Drops Glide's in-memory image cache when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }


    /**
     * Time in ms of the last tab tap. Its start value of 0 makes the first tap always count as a
     * fresh one.
     */
    private long click = 0;
    /** Time in ms of the first back press. */
    private long backClick = 0;
    /**
     * Tag of the last tapped tab: "home", "cate", "explore", "bag" or "me". A tap within 300 ms of
     * the previous one refreshes the page only when the tags match.
     */
    private String clickID = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back must be pressed twice within 2000 ms to exit. The first press shows a toast,
            // records the time and consumes the event. The second press finishes and ends the
            // process with System.exit(0).
            if (System.currentTimeMillis() - backClick > 2000) {
                Log.i("------------1" + (backClick), "");
                Toast.makeText(MainActivity.this, R.string.exit, Toast.LENGTH_SHORT).show();
                // Because backClick starts at 0, the very first press always shows the toast. For
                // example, a press at 10,000 ms sets backClick; a press at 11,500 ms is 1,500 ms
                // later and exits, while a press at 12,500 ms is 2,500 ms later and shows the
                // toast again.
                backClick = System.currentTimeMillis();
                return true;
            } else {
                Log.i("------------2" + (backClick), "");
                finish();
                System.exit(0);
            }
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Every tab follows one rule. A tap more than 300 ms after the previous tab tap selects the
     * tab; a faster second tap on the same tab refreshes that page instead; a fast tap on a
     * different tab still selects it. For example, Home at 5,000 ms then Home at 5,200 ms
     * refreshes Home, while Home then Bag 200 ms apart selects Bag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_home:
                if (System.currentTimeMillis() - click > 300) {
                    SetTabsSelectedImg(0);
                } else {
                    if (clickID.equals("home")) {
                        // The refresh runs only once the fragment's mRefreshLayout exists. It
                        // scrolls to the top first and then starts an automatic refresh.
                        if (HomeFragment.getInstance().mRefreshLayout != null) {
                            Log.i("home---->???----", "****");
                            HomeFragment.getInstance().mScrollView.fullScroll(ScrollView.FOCUS_UP);
                            HomeFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                    } else {
                        SetTabsSelectedImg(0);
                    }
                }
                // The time and tag are updated after every tap, so a third quick tap 200 ms after
                // the second refreshes again.
                click = System.currentTimeMillis();
                clickID = "home";
                break;
            case R.id.linear_category:
                Log.e("++" + (System.currentTimeMillis() - click), "+++++++++++");
                if (System.currentTimeMillis() - click > 300) {
                    SetTabsSelectedImg(1);
                } else {
                    if (clickID.equals("cate")) {
                        // Category refreshes through its own intiSoap(true) call rather than
                        // through a refresh layout.
                        CategoryNewFragment.getInstance().intiSoap(true);
                    } else {
                        SetTabsSelectedImg(1);
                    }
                }
                click = System.currentTimeMillis();
                clickID = "cate";
                break;
            case R.id.linear_explore:
                Log.e("++" + (System.currentTimeMillis() - click), "+++++++++++");
                if (System.currentTimeMillis() - click > 300) {
                    SetTabsSelectedImg(2);
                } else {
                    if (clickID.equals("explore")) {
                        if (ExploreFragment.getInstance().mRefreshLayout != null) {
                            Log.i("home---->???----", "****");
                            // Explore only refreshes; unlike Home, Bag and Me, it does not scroll
                            // to the top first.
                            ExploreFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                    } else {
                        SetTabsSelectedImg(2);
                    }
                }
                click = System.currentTimeMillis();
                clickID = "explore";
                break;
            case R.id.linear_bag:
                if (System.currentTimeMillis() - click > 300) {
                    SetTabsSelectedImg(3);
                } else {
                    if (clickID.equals("bag")) {
                        if (BagFragment.getInstance().mRefreshLayout != null) {
                            BagFragment.getInstance().mScrollView.fullScroll(ScrollView.FOCUS_UP);
                            BagFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                    } else {
                        SetTabsSelectedImg(3);
                    }
                }
                click = System.currentTimeMillis();
                clickID = "bag";
                break;
            case R.id.linear_me:
                if (System.currentTimeMillis() - click > 300) {
                    SetTabsSelectedImg(4);
                } else {
                    if (clickID.equals("me")) {
                        if (MeFragment.getInstance().mRefreshLayout != null) {
                            Log.i("home---->???----", "****");
                            MeFragment.getInstance().mScrollView.fullScroll(ScrollView.FOCUS_UP);
                            MeFragment.getInstance().mRefreshLayout.autoRefresh();
                        }
                    } else {
                        SetTabsSelectedImg(4);
                    }
                }
                click = System.currentTimeMillis();
                clickID = "me";
                break;
        }
    }
}
