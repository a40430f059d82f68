/*
 * Product detail screen that hosts a JavaScript-bridge WebView and answers the page's named bridge
 * calls with native features: header and status bar styling, device and login facts, sharing,
 * reviews, cart adds, payment results, video playback and image capture. initView reads the url,
 * title and utm extras, reports entry events, registers every handler, configures the WebView and
 * loads the page. Handlers that must wait for another activity keep a callback in a field:
 * functionImage, functionGetAllUserInfo, or the WebView's file-chooser callbacks. onActivityResult
 * later picks the right one by request code and answers it. Replies to the page are mostly JSON
 * objects with a status and a data object, passed through AESUtil.base64Encode. The goback and
 * isPlayViedo fields, set by handlers, decide what the back key and the header back buttons do.
 */
package com.Brivovo.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.Brivovo.R;
import com.Brivovo.adapter.CommonRecyAdapter;
import com.Brivovo.adapter.OnItemClickListener;
import com.Brivovo.adapter.ViewRecyHolder;
import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.AttributionManager;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.chat.IntentKayaKoUtil;
import com.Brivovo.db.utils.OfflineDataUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.fragment.BagFragment;
import com.Brivovo.fragment.MeFragment;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.ShareEntity;
import com.Brivovo.moudle.ShareItemEntity;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.UtmEntity;
import com.Brivovo.net.IntentCodeManager;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.offline.HostListBean;
import com.Brivovo.thirdparty.facebook.FacebookManager;
import com.Brivovo.thirdparty.twitter.TwitterHelper;
import com.Brivovo.utils.AESUtil;
import com.Brivovo.utils.Base64Utils;
import com.Brivovo.utils.DateUtils;
import com.Brivovo.utils.EmailUtils;
import com.Brivovo.utils.ImageUtils;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.MyStatisticalUtils;
import com.Brivovo.utils.PackageUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.utils.ShareUtils;
import com.Brivovo.utils.StatusBarUtil;
import com.Brivovo.utils.UrlUtils;
import com.Brivovo.views.BottomDialog;
import com.Brivovo.views.DetailPopupWindow;
import com.Brivovo.views.MyLoadingDialog;
import com.Brivovo.views.NoSignInDialog;
import com.Brivovo.views.OfflineWebViewClient;
import com.Brivovo.views.StarBar;
import com.dueeeke.videocontroller.StandardVideoController;
import com.dueeeke.videoplayer.player.VideoView;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.example.network.okhttp.okhttp.PhoneUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zhy.http.okhttp.utils.L;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

/**
 * One onClick, from View.OnClickListener, serves the three header back buttons, the two more
 * buttons and the video close button, all bound at the end of initView. Most other behaviour is
 * driven by the page through the bridge handlers registered in registerHandler.
 */
public class ProductDeatilActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bridge-enabled WebView that shows the page. Every handler name in registerHandler is
     * attached to it, and its history decides whether back navigates or closes the activity.
     */
    @ViewInject(R.id.webview)
    private BridgeWebView mWebview;
    @ViewInject(R.id.image_back)
    private ImageView mBackImage;
    @ViewInject(R.id.text_title)
    private TextView mTitleText;
    @ViewInject(R.id.image_share)
    private ImageView mShareImage;
    @ViewInject(R.id.progressBar_webview)
    private ProgressBar mProgressBar;
    /**
     * Native video player, hidden until v2playVideo shows it over the page. onPause, onResume and
     * onDestroy pause, resume and release it.
     */
    @ViewInject(R.id.player)
    private VideoView videoView;
    @ViewInject(R.id.image_back_video)
    private ImageView mVideoBackImage;
    /**
     * Three alternative headers: the plain title layout, the solid detail header and the
     * transparent (alpha) detail header. The bridge handlers v2showHeader, v2hideHeader,
     * v2updateHeaderStyle, v2headerType and v2switchHeader choose which ones are visible and pair
     * each choice with a status bar style.
     */
    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;
    @ViewInject(R.id.layout_title_detail)
    private RelativeLayout mDetailTitleLayout;
    @ViewInject(R.id.layout_title_detail_alpha)
    private RelativeLayout mAlphaTitleLayout;
    @ViewInject(R.id.image_back_detail)
    private ImageView mDetailBackImage;
    @ViewInject(R.id.image_back_detail_alpha)
    private ImageView mAlphaBackImage;
    @ViewInject(R.id.image_more)
    private ImageView mDetailMoreImage;
    @ViewInject(R.id.text_title_detail)
    private TextView mDetailTitleText;
    @ViewInject(R.id.image_more_alpha)
    private ImageView mAlphaMoreImage;

    /**
     * Share sheet, kept as a field so the Facebook success callback and onActivityResult can close
     * it after a share that went through.
     */
    private BottomDialog dialogBottom;
    private BottomDialog dialogAddSuccess;
    private BottomDialog dialogCamera;
    /**
     * Review form dialog, kept so a successful upload in intiReviewSoap can close it.
     */
    private BottomDialog reviewDialog;
    private String sendCallback;
    /**
     * Callback of the latest v2getImageDataURL call. onActivityResult answers it with the picked
     * image for request code 100 or the captured one for 101; a newer call replaces it.
     */
    private CallBackFunction functionImage;
    /**
     * Pending callback from v2getToken or v2getAllTheUserInfo; only the latest is kept. When the
     * user had to sign in first, onActivityResult answers it after the login screen returns, with
     * status 1 or 0.
     */
    private CallBackFunction functionGetAllUserInfo;
    /**
     * MediaStore entry created by toCamera that the camera app writes into. It is read back when
     * request 101 or 10001 returns, and by onActivityResultAboveL when a gallery result carries no
     * data.
     */
    private Uri mPhotoUri;
    private Uri mCameraFilePath;
    private String mBase64Image = "11111111";
    private File tempFile = null;
    /**
     * Id lists handed to BottomDialog to say which views report clicks. Each dialog builder clears
     * and refills its own list before building, so repeated openings do not add duplicate ids.
     */
    private List<Integer> bottomIds = new ArrayList<>();
    private List<Integer> reviewIds = new ArrayList<>();
    private RecyclerView mShareRecyclerView;
    private CommonRecyAdapter<ShareItemEntity> commonRecyAdapter;
    /**
     * Product of the latest v2callShare call. The share grid's click listener reads it at click
     * time, so the reused adapter always shares the most recent product.
     */
    private ShareEntity mShareEntity;
    private List<ShareItemEntity> mShareList = new ArrayList<>();
    /**
     * Status string sent back with the token: "1" when signed in or just signed in, "0" when
     * signed out or login was cancelled.
     */
    private String loginStatus;
    /**
     * Set by v2switchHeader. 1 makes the back key and every header back button close the activity
     * at once; 0 lets them step back through WebView history first.
     */
    private int goback = 0;
    /**
     * True while the native player covers the page. The back key then releases and hides the
     * player instead of navigating.
     */
    private boolean isPlayViedo = false;
    /**
     * Set just before an external share starts. onActivityResult reads it once, shows the success
     * toast and closes the share sheet on RESULT_OK, then resets it.
     */
    private boolean ToShare = false;
    private List<Integer> successIds = new ArrayList<>();
    private List<Integer> cameraIds = new ArrayList<>();
    /**
     * Page address from the url extra. It is also searched for the utm and pageName parameters and
     * compared with the offline host list.
     */
    private String url = "";
    /**
     * Stored per-SKU utm records. v2getSku adds or updates them while a utm is active, and a
     * successful cart add in initAddCartSoap stamps or removes the entries for that SKU.
     */
    private List<UtmEntity> mUtmList = new ArrayList<>();
    /**
     * Utm for this page, taken from the url's utm parameter or else the utm extra. isHaveUtm is
     * true only when that value is non-null and non-empty.
     */
    private boolean isHaveUtm = false;
    private String mUtm = "";
    /**
     * Coupon to show on entry. initView opens the coupon dialog when CouponCode is non-empty, and
     * onDestroy clears CouponCode, so each value is shown by one activity.
     */
    public static String CouponInfo = "";
    public static String CouponCode = "";
    public static String CouponSale = "";
    private NoSignInDialog mCouponDialog;
    /**
     * Created on each Facebook share click. onActivityResult forwards every result to it once it
     * exists, which is how the Facebook share callbacks fire.
     */
    private CallbackManager callbackManager;
    private ShareDialog shareDialog;//facebook
    /**
     * Default title, overwritten in initView by the title extra. The field becomes null when that
     * extra is absent.
     */
    private String title = "Brivovo";
    /**
     * Newest SKU first, capped near twenty entries. It is reloaded from preferences on each
     * v2addVisitHistory call and saved back after the update.
     */
    private List<String> list=new ArrayList<>();//最近浏览商品列表


    /**
     * Requested together, with request code 3, whenever the camera check fails. Only index 2,
     * CAMERA, is checked before a capture.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
    };

    /**
     * Pending WebView upload callbacks. The array form comes from onShowFileChooser, the
     * single-Uri form from the older openFileChooser overloads. Each must receive a value, null
     * for nothing, and is set to null once answered.
     */
    private ValueCallback<Uri[]> mUploadCallBackAboveL;
    private ValueCallback<Uri> mUploadCallBack;

    private int REQUEST_CODE_FILE_CHOOSER = 1001;
    /**
     * Cleared in initView when the url contains any host from the offline database. The progress
     * bar is then never shown or updated.
     */
    private boolean showBar=true;

    /**
     * Shared AttributionManager instance. It receives Base64 JSON payloads for the visit and cart
     * events.
     */
    AttributionManager attributionManager = AttributionManager.getInstance();


    /**
     * Order matters: extras first, because later steps read url and title; then entry events, any
     * pending coupon, the stored user, the bridge handlers, WebView settings and the chrome
     * client; loadUrl runs only after all of these, and the header buttons are bound last.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        // Both extras may be absent, in which case getStringExtra returns null and that null is
        // stored.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        StatusBarUtil.setLightStatusBar(this, true, false);
        // A failed read of the stored utm list falls back to an empty list, so v2getSku can still
        // append to it.
        try {
            mUtmList = SharePerfaceUtils.getUtmList(Tag);
        } catch (Exception e) {
            mUtmList = new ArrayList<>();
        }


        // Tracker taken from the application for the GA screen report a few lines below.
        mTracker = ((MyApplication) getApplication()).getDefaultTracker();
        MyStatisticalUtils.ProdectDetailEvent(ProductDeatilActivity.this,
                GAUtils.GA_Activity_ProductDetails, GAUtils.GA_Activity_ProductDetails);
        //统计 进入商详
        GAUtils.reportFragmentActive(mTracker, GAUtils.GA_Activity_ProductDetails);

        // The event name uses the url's pageName parameter when present, else the whole url. For
        // example, a pageName of sale is reported as WEB_sale.
        String jumpPageName = UrlUtils.getValueByName(url, "pageName");
        if (jumpPageName.equals("")){
            MyStatisticalUtils.ProdectDetailEvent(ProductDeatilActivity.this,
                    GAUtils.GA_Activity_WEB_PageName, "WEB_" + url);
        }else {
            //统计 进入  WEB_页面跳转的名字
            MyStatisticalUtils.ProdectDetailEvent(ProductDeatilActivity.this,
                    GAUtils.GA_Activity_WEB_PageName, "WEB_" + jumpPageName);
        }

        //弹出优惠券dialog
        if (CouponCode != null && !CouponCode.equals("")) {
            showCouponDialog(CouponSale, CouponCode, CouponInfo);
        }

        // The title is written to both the plain and the solid detail header. v2updateHeaderStyle
        // may later replace the detail one.
        mTitleText.setText(title);
        mDetailTitleText.setText(title);

        //如果Sharepreference中存放了USER，则把USER取出重新赋值
        try {
            // Any failure while reading leaves an empty UserEntity, so later getter calls run on a
            // non-null object.
            mUser = SharePerfaceUtils.getUser(Tag);
        } catch (Exception e) {
            mUser = new UserEntity();
        }

        Log.i("-----url---------", "" + url);

        //绑定回调
        registerHandler();

        // A page served from an offline host hides load progress: if any stored host is contained
        // in the url, showBar becomes false. A null query result leaves showBar true.
        List<HostListBean> queryAll = OfflineDataUtils.queryAll();
        if(queryAll!=null){
            for (HostListBean bean:queryAll) {
                if(url.contains(bean.getHost())){
                    showBar = false;
                }
            }
        }

        // This software layer is replaced by the hardware layer set a few lines below, so the
        // WebView ends up hardware-layered.
        mWebview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);//设置LAYER_TYPE_SOFTWARE: Hardware rendering disabled (hardwareAccelerated has no effect)
        WebSettings webSettings = mWebview.getSettings();
        // JavaScript must be on for the page to reach the bridge handlers at all.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDomStorageEnabled(true);
        // Mixed content mode exists only from API 21. With NEVER_ALLOW, an HTTPS page loads no
        // HTTP subresources.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Every load skips the HTTP cache and goes to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowContentAccess(true);
        // Replaces the whole default user agent with this fixed string, so the page sees exactly
        // this value and no browser or version details.
        webSettings.setUserAgentString("deviceAndroid");//设置userAgent参数

        mWebview.setDefaultHandler(new DefaultHandler());
        mWebview.setLayerType(View.LAYER_TYPE_HARDWARE, null);//LAYER_TYPE_HARDWARE: Hardware acceleration is enabled when possible, otherwise this behaves like LAYER_TYPE_SOFTWARE

        mWebview.setWebViewClient(new OfflineWebViewClient(mWebview, url));
        //判断是否有带UTM
        if (url.contains("utm=")) {
            mUtm = UrlUtils.getValueByName(url, "utm");
        } else {
            try {
                mUtm = getIntent().getStringExtra("utm");
            } catch (Exception e) {
                mUtm = "";
            }
        }
        // Null and empty both count as no utm. v2getSku then records nothing.
        if (mUtm != null && !mUtm.equals("")) {
            isHaveUtm = true;
        } else {
            isHaveUtm = false;
        }
        mWebview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("web************", title);
            }

            // These openFileChooser overloads are not part of the public WebChromeClient API, so
            // they carry no @Override. Older WebView versions call them for a file input and
            // expect a single Uri back through mUploadCallBack.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                mUploadCallBack = valueCallback;
                initPictureListBottomDialog();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                mUploadCallBack = valueCallback;
                initPictureListBottomDialog();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                mUploadCallBack = valueCallback;
                initPictureListBottomDialog();
            }

            // Returning true takes over filePathCallback. WebView opens no other chooser until it
            // receives a value, which onActivityResultAboveL or a dismissal of the picture dialog
            // supplies.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadCallBackAboveL = filePathCallback;
                initPictureListBottomDialog();
                return true;
            }


            // The base implementation denies the request, so camera or microphone access asked for
            // by the page is refused.
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }


            // Progress 100 hides the bar; any lower value shows it at that value. Offline-host
            // pages return before touching it.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(!showBar){
                    return;
                }
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

        // Loaded after the handlers are registered, so the page's first bridge calls find them.
        mWebview.loadUrl(url);

        registerHandler();

        // Every back, more and video-close button goes to the same onClick.
        mBackImage.setOnClickListener(this);
        mDetailBackImage.setOnClickListener(this);
        mAlphaBackImage.setOnClickListener(this);
        mDetailMoreImage.setOnClickListener(this);
        mAlphaMoreImage.setOnClickListener(this);
        mVideoBackImage.setOnClickListener(this);

    }

    /**
     * Registers every named handler the page can call. Handlers that return data reply through
     * function.onCallBack, mostly with AESUtil.base64Encode of a JSON object holding status and
     * data. Handlers that only change the UI or record events leave function unanswered.
     */
    private void registerHandler() {

        // The page sends the share payload as JSON mapped to ShareEntity. The share sheet then
        // uses its product url, first image, title, sku and share type.
        mWebview.registerHandler("v2callShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2callShare--js返回：" + data);

                ShareEntity entity = JsonUtils.fromJsonObject(data, ShareEntity.class);


                initShareBottomDialog(entity);
            }
        });

        // Shows the plain header with dark status bar icons. v2hideHeader below reverses both.
        mWebview.registerHandler("v2showHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //设置状态栏图标和背景色
                StatusBarUtil.setLightStatusBar(Tag, true, false);
                mTitleLayout.setVisibility(View.VISIBLE);
                Log.e("TAG", "v2showHeader--js返回：" + data);
            }
        });


        mWebview.registerHandler("v2hideHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                //设置状态栏图标和背景色
                StatusBarUtil.setLightStatusBar(Tag, false, true);
                mTitleLayout.setVisibility(View.GONE);
                Log.e("TAG", "v2hideHeader--js返回：" + data);
            }
        });


        // Replies {"status":"1","data":{"version":...}} with the app's version name.
        mWebview.registerHandler("v2getAppVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getAppVersion--js返回：" + data);

                String version = "" + PackageUtils.getVersionName(Tag);

                // A JSONException from put is swallowed and the reply is sent anyway, holding
                // whatever keys were added before the failure.
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                try {
                    dataJobj.put("version", "" + version);
                    upsJobj.put("status", "1");
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }

                Log.e("TAG", "--json封装：" + upsJobj.toString());

                function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));

            }
        });



        // Same reply shape as v2getAppVersion, but version holds the OS version.
        mWebview.registerHandler("v2getSystemVersion", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getSystemVersion--js返回：" + data);
                String systemVersion = PhoneUtils.getSystemVersion();

                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                try {
                    dataJobj.put("version", "" + systemVersion);
                    upsJobj.put("status", "1");
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }

                Log.e("TAG", "--json封装：" + upsJobj.toString());

                function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));

            }
        });

        // Replies with data.device set to manufacturer and model joined with no separator.
        mWebview.registerHandler("v2getDeviceType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getDeviceType返回：" + data);
                String deviceName = PhoneUtils.getDeviceManufacturer() + PhoneUtils.getSystemModel();
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                try {
                    dataJobj.put("device", "" + deviceName);
                    upsJobj.put("status", "1");
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }
                Log.e("TAG", "--json封装：" + upsJobj.toString());

                function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));
            }
        });


        // Combines the three device facts above into one reply, sent once when the page reports it
        // is ready.
        mWebview.registerHandler("v2ready", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2ready：" + data);

                String deviceName = PhoneUtils.getDeviceManufacturer() + PhoneUtils.getSystemModel();
                String systemVersion = PhoneUtils.getSystemVersion();
                String version = "" + PackageUtils.getVersionName(Tag);
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                try {
                    dataJobj.put("deviceName ", "" + deviceName);
                    dataJobj.put("systemVersion ", "" + systemVersion);
                    dataJobj.put("version ", "" + version);
                    upsJobj.put("status", "1");
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }

                Log.e("TAG", "--json封装：" + upsJobj.toString());

                function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));

            }
        });


        // Signed-out users get the sign-in dialog. Signed-in users go straight to support chat
        // with the stored email and full name.
        mWebview.registerHandler("v2callSupport", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2callSupport--js返回：" + data);
                // A login state of "nologin" or empty means signed out. The same test is repeated
                // in v2isLogin, v2getToken, v2getUserInfo and v2getAllTheUserInfo.
                if (SharePerfaceUtils.getLoginState(Tag).equals("nologin") || SharePerfaceUtils.getLoginState(Tag).equals("")) {
                    //未登陆，显示无登录信息dialog
                    showSignInDialog();
                } else {
                    //已登陆，跳转kayako，并传值email
                    IntentKayaKoUtil.IntentKayako(mUser.getEmail(), mUser.getFirstName() + " " + mUser.getLastName(), Tag);
                }
            }
        });


        // Opens the review form for the product described in the payload. The six values are
        // carried through to the upload unchanged.
        mWebview.registerHandler("v2callReviewForm", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2callReviewForm--js返回：" + data);
                String sku = "";
                String baseUrl = "";
                String productUrl = "";
                String imageUrl = "";
                String title = "";
                String desc = "";
                // Fields are read in order, so a missing key stops the parse and leaves that field
                // and every later one empty. The dialog still opens.
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    sku = obj.getString("sku");
                    baseUrl = obj.getString("baseUrl");
                    productUrl = obj.getString("productUrl");
                    imageUrl = obj.getString("imageUrl");
                    title = obj.getString("title");
                    desc = obj.getString("desc");

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                initReviewDialog(sku, baseUrl, productUrl, imageUrl, title, desc);
            }
        });


        // Records a product view. It reports analytics and moves the SKU to the front of the
        // recently viewed list kept in preferences.
        mWebview.registerHandler("v2addVisitHistory", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                MeFragment.MeChangeCurrency = "yes";
                String sku = "";
                try {
                    JSONObject dataJson = new JSONObject(data.toString());
                    sku = dataJson.getString("sku");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                //取出商品最近浏览表
                try {
                   // A failed read leaves list as it was after earlier calls.
                   list=SharePerfaceUtils.getReadList(Tag);
                } catch (Exception e) {

                }


                // Analytics events are sent even when the sku is empty.
                Map<String, Object> action = new HashMap<>();
                action.put("af_content_id", sku);
                MyStatisticalUtils.ProdectDetailEvent(GAUtils.GA_AF_ProductDetails, action);

                Map<String, String> addvistmap = new HashMap<>();
                addvistmap.put("sku", sku);

                // Attribution payload is {"sku":...} as JSON without HTML escaping, then Base64
                // encoded.
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                String json = gson.toJson(addvistmap);
                String params64Code = Base64Utils.encodeToString(json.getBytes(), "UTF-8");
                attributionManager.initAnalyticsEvent(Tag, "theDetailsShowEvent", params64Code, "0");


                Bundle params = new Bundle();
                params.putString("fb_content_id", sku);
                MyStatisticalUtils.ProdectDetailEvent("ShowProductDetail", params);


                Log.i("///////////////", "" + sku);
                // Example: stored [A, B, C] and sku B gives [B, A, C]; sku D gives [D, A, B, C].
                // An empty or null stored list becomes [sku]. An empty sku changes nothing and
                // saves nothing.
                if (sku != null && !sku.equals("")) {
                    //如果表中有此商品，则会里面去除，把此商品放在第一个
                    if (list != null && list.size() > 0) {
                        for (int i = 0; i < list.size(); i++) {
                            if (sku.equals(list.get(i))) {
                                Log.i("////////1///////", "" + list.get(i));
                                list.remove(i);
                                break;
                            }
                        }
                        list.add(0, sku);
                    } else {//如果表中无此商品，则新建一个list，并添加此商品
                        list = new ArrayList<>();
                        list.add(sku);
                    }

                    // After an insert into a list of twenty, its size is 21 and the loop removes
                    // index 20, the oldest SKU, leaving twenty.
                    try {
                        //商品最近浏览，最多保存二十条
                        if (list.size() > 20) {
                            for (int i = 20; i < list.size(); i++) {
                                list.remove(i);
                            }
                        }
                    } catch (Exception e) {
                    }

                    //保存列表
                    SharePerfaceUtils.saveReadList(list, Tag);
                }


                Log.e("TAG", "v2addVisitHistory--js返回：" + data);

            }
        });


        /*
        * 加入购物车回调
        * */
        mWebview.registerHandler("v2addCartSuccess", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2addCartSuccess--js返回：" + data);

                //cart更新
                if (BagFragment.getInstance().mRefreshLayout != null) {
                    BagFragment.getInstance().mRefreshLayout.autoRefresh();
                }

                // Marks the cart as changed for the bag screen, after refreshing its list if the
                // refresh layout already exists.
                BagFragment.CartChange = "yes";
                String title = "";
                String sku = "";
                int qty = 0;
                Double price = 0.0;
                // All parsing and analytics share one try. A missing title, sku, qty or price
                // skips every event below, but the add-success dialog still opens.
                try {
                    JSONObject json = new JSONObject(data.toString());
                    title = json.getString("title");
                    sku = json.getString("sku");
                    qty = json.getInt("qty");
                    price = json.getDouble("price");

                    // Analytics bundle: one item with name, id and quantity, plus the price as
                    // value and the currency chosen in preferences.
                    Bundle item = new Bundle();
                    item.putString("item_name", title);
                    item.putString("item_id", sku);
                    item.putInt("quantity", qty);

                    Bundle event = new Bundle();
                    event.putParcelableArray("items", new Bundle[]{item});
                    event.putDouble("value", price);
                    event.putString("currency", SharePerfaceUtils.getCurrencyChoose(Tag));
                    MyStatisticalUtils.ProdectDetailFBEvent("add_to_cart", event);



                    Map<String, String> map = new HashMap<>();
                    map.put("sku", sku);
                    map.put("qty", "" + qty);

                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String json1 = gson.toJson(map);
                    String params64Code = Base64Utils.encodeToString(json1.getBytes(), "UTF-8");


                    attributionManager.initAnalyticsEvent(Tag, "addCartEvent", params64Code, "0");

                    Map<String, Object> action = new HashMap<>();
                    action.put("af_content_id", sku);
                    MyStatisticalUtils.ProdectDetailEvent(GAUtils.GA_AF_AddCart, action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                initAddBottomDialog();
            }
        });


        // Only logs the payload. Like v2callAddress, v2dismissAddress, v2popWebView,
        // v2recordRemoveWishList, v2setNavControl, v2callReviewList, v2saveHttpData and
        // v2clearTheStack, it neither changes state nor answers.
        mWebview.registerHandler("isNotCanGoBack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "isNotCanGoBack--js返回：" + data);
            }
        });


        /**
         * 在线支付返回
         */
        mWebview.registerHandler("v2PayPalCheckResult", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2PayPalCheckResult--js返回：" + data);

                // The cart is flagged as changed before the result is parsed, whatever the
                // outcome.
                BagFragment.CartChange = "yes";

                // orderID and callbackName are required; without either, nothing happens. Status
                // "1" opens the result screen as success with orderID and Revenue; any other
                // status opens it as failed. Both finish this activity. The error text is read
                // last, so a missing errDescription only loses the toast.
                try {
                    JSONObject json = new JSONObject(data.toString());
                    String status = json.getString("status");
                    String orderID = json.getString("orderID");
                    String callbackName = json.getString("callbackName");
                    if (status.equals("1")) {
                        String revenue = json.getString("Revenue");

                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("orderID", orderID);
                        intent.putExtra("revenue", revenue);
                        intent.putExtra("result", "success");
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(Tag, PaymentResultActivity.class);
                        intent.putExtra("result", "failed");
                        intent.putExtra("orderID", orderID);
                        startActivity(intent);
                        finish();

                        String errDescription = json.getString("errDescription");
                        Toast.makeText(Tag, errDescription, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        mWebview.registerHandler("v2callAddress", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2callAddress--js返回：" + data);
            }
        });


        mWebview.registerHandler("v2dismissAddress", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2dismissAddress--js返回：" + data);
            }
        });

        /**
         * 获取系统信息
         */
        mWebview.registerHandler("v2getSystemInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getSystemInfo--js返回：" + data);

                // Returns getRowbody's Base64 header as it is: not wrapped in a status object and
                // not passed through AESUtil.
                function.onCallBack(getRowbody());
            }
        });


        mWebview.registerHandler("v2popWebView", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2popWebView--js返回：" + data);

            }
        });


        mWebview.registerHandler("v2recordAddWish", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Every key, qty and price included, must be present. A missing one skips both
                // wishlist events. Nothing is answered.
                Log.e("TAG", "v2recordAddWish--js返回：" + data);

                String title = "";
                String sku = "";
                int qty = 0;
                Double addprice = 0.0;
                try {
                    JSONObject json = new JSONObject(data.toString());
                    title = json.getString("title");
                    sku = json.getString("sku");
                    qty = json.getInt("qty");
                    addprice = json.getDouble("price");

                    Bundle item = new Bundle();
                    item.putString("item_name", title);
                    item.putString("item_id", sku);

                    Bundle event = new Bundle();
                    event.putParcelableArray("items", new Bundle[]{item});
                    MyStatisticalUtils.ProdectDetailFBEvent("add_to_wishlist", event);

                    Map<String, Object> action = new HashMap<>();
                    action.put("af_content_id", sku);
                    MyStatisticalUtils.ProdectDetailEvent(GAUtils.GA_AF_AddWishlist, action);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        mWebview.registerHandler("v2recordRemoveWishList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2recordRemoveWishList--js返回：" + data);

            }
        });


        /**
         * 打开相机 相册
         */
        mWebview.registerHandler("v2getImageDataURL", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getImageDataURL--js返回：" + data);

                // The callback is kept in functionImage and answered in onActivityResult for
                // request 100 (gallery) or 101 (camera). Closing the dialog leaves it unanswered.
                initPictureBottomDialog();
                functionImage = function;


            }
        });


        /**
         * 是否登陆
         */
        mWebview.registerHandler("v2isLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2isLogin---js返回：" + data);
                String status = "";
                // Replies with status 0 or 1 and, in both cases, the device header from getRowbody
                // as token, so the page gets the header even when signed out.
                if (SharePerfaceUtils.getLoginState(Tag).equals("nologin") || SharePerfaceUtils.getLoginState(Tag).equals("")) {
                    status = "0";
                } else {
                    status = "1";
                }
                String callName = getCallName(data);
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                String rowBody = getRowbody();

                try {
                    dataJobj.put("token", rowBody);
                    upsJobj.put("status", status);
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }

                Log.e("TAG", "--json封装：" + upsJobj.toString());

                function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));

            }
        });

        /**
         * 去登陆
         */
        mWebview.registerHandler("v2startLogin", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // Opens login without replying here. onActivityResult answers
                // functionGetAllUserInfo afterwards only if one is pending.
                toLogin();


            }
        });

        /**
         * 登陆信息
         */
        mWebview.registerHandler("v2getToken", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.e("TAG", "v2getToken---js返回：" + data);
                // Stored before the login check, so onActivityResult can answer this call when the
                // user was signed out and had to log in.
                functionGetAllUserInfo = function;
                loginStatus = "1";
                if (SharePerfaceUtils.getLoginState(Tag).equals("nologin") || SharePerfaceUtils.getLoginState(Tag).equals("")) {
                    loginStatus = "0";
                    toLogin();
                } else {
                    loginStatus = "1";
                    String callName = getCallName(data);
                    JSONObject upsJobj = new JSONObject();
                    JSONObject dataJobj = new JSONObject();
                    String rowBody = getRowbody();

                    try {
                        dataJobj.put("token", rowBody);
                        upsJobj.put("status", loginStatus);
                        upsJobj.put("data", dataJobj);
                    } catch (Exception e) {
                    }

                    Log.e("TAG", "--json封装：" + upsJobj.toString());

                    function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));
                }


            }
        });


        /**
         *用户信息
         */
        mWebview.registerHandler("v2getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getUserInfo---js返回：" + data);

                // Same reply as v2isLogin: login status plus the getRowbody header as token.
                String status = "";
                if (SharePerfaceUtils.getLoginState(Tag).equals("nologin") || SharePerfaceUtils.getLoginState(Tag).equals("")) {
                    status = "0";
                } else {
                    status = "1";
                }

                String callName = getCallName(data);
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                String rowBody = getRowbody();

                try {
                    dataJobj.put("token", rowBody);
                    upsJobj.put("status", status);
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }

                Log.e("TAG", "--json封装：" + upsJobj.toString());

                function.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));


            }
        });


        /**
         *所有用户信息
         */
        mWebview.registerHandler("v2getAllTheUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getAllTheUserInfo---js返回：" + data);
                // Same flow as v2getToken. Signed-in users get status 1 and the header at once;
                // otherwise login opens and onActivityResult replies later, with status 1 after
                // login or 0 after a cancelled login.
                functionGetAllUserInfo = function;
                loginStatus = "1";
                if (SharePerfaceUtils.getLoginState(Tag).equals("nologin") || SharePerfaceUtils.getLoginState(Tag).equals("")) {
                    loginStatus = "0";
                    toLogin();
                } else {
                    loginStatus = "1";
                    JSONObject upsJobj = new JSONObject();
                    JSONObject dataJobj = new JSONObject();
                    String rowBody = getRowbody();

                    try {
                        dataJobj.put("token", rowBody);
                        upsJobj.put("status", loginStatus);
                        upsJobj.put("data", dataJobj);
                    } catch (Exception e) {
                    }

                    Log.e("TAG", "--json封装：" + upsJobj.toString());

                    functionGetAllUserInfo.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));
                }
            }
        });


        /**
         *设置头部渐进、渐出效果
         */
        mWebview.registerHandler("v2updateHeaderStyle", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2updateHeaderStyle js返回：" + data);
                String title = "";
                String opacity = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    opacity = obj.getString("opacity");
                    title = obj.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The test looks for the character 1 anywhere in the string: "1" and "0.1" both
                // select the solid header with the new title, while "0" or "0.5" select the
                // transparent header. A parse failure leaves opacity empty, which also gives the
                // transparent one.
                if (opacity.contains("1")) {
                    mDetailTitleLayout.setVisibility(View.VISIBLE);
                    mDetailTitleText.setText(title);
                    mAlphaTitleLayout.setVisibility(View.GONE);
                    StatusBarUtil.setLightStatusBar(Tag, true, false);

                } else {
                    mDetailTitleLayout.setVisibility(View.GONE);
                    mAlphaTitleLayout.setVisibility(View.VISIBLE);
                    StatusBarUtil.setLightStatusBar(Tag, false, true);
                }


            }
        });


        /**
         * 设置WebView导航（title需要设备默认）
         */
        mWebview.registerHandler("v2headerType", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2headerType js返回：" + data);
                String navType = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    navType = obj.getString("NavigationType");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A NavigationType without the character 1, including an empty one after a parse
                // failure, hides every header. With 1 in it, nothing changes.
                if (!navType.contains("1")) {
                    mDetailTitleLayout.setVisibility(View.GONE);
                    mTitleLayout.setVisibility(View.GONE);
                    StatusBarUtil.setLightStatusBar(Tag, false, true);
                    mAlphaTitleLayout.setVisibility(View.GONE);
                }


            }
        });


        /**
         * dismiss 分享按钮
         */
        mWebview.registerHandler("v2toggleShareButton", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2toggleShareButton-js返回：" + data);
                String type = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    type = obj.getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //                type --- 0 dismiss it ----1 show it
                if (type.equals("0")) {
                    mShareImage.setVisibility(View.GONE);
                } else {
                    // Any type other than "0", including an empty one after a parse failure, shows
                    // the button.
                    mShareImage.setVisibility(View.VISIBLE);
                }


            }
        });


        mWebview.registerHandler("v2setNavControl", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2setNavControl--js返回：" + data);
                String type = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    type = obj.getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });


        mWebview.registerHandler("v2switchHeader", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2switchHeader--js返回：" + data);

                String type = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    type = obj.getString("type");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // "0" restores the plain header and normal back behaviour. Anything else, a parse
                // failure included, shows the transparent header and sets goback to 1, so back
                // closes the activity without walking web history.
                if (type.equals("0")) {
                    StatusBarUtil.setLightStatusBar(Tag, true, false);
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mDetailTitleLayout.setVisibility(View.GONE);
                    mAlphaTitleLayout.setVisibility(View.GONE);
                    goback = 0;
                } else {
                    StatusBarUtil.setLightStatusBar(Tag, false, true);
                    mTitleLayout.setVisibility(View.GONE);
                    mAlphaTitleLayout.setVisibility(View.VISIBLE);
                    goback = 1;
                }
            }
        });


        mWebview.registerHandler("v2callReviewList", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2callReviewListjs返回：" + data);
            }
        });


        mWebview.registerHandler("v2showLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2showLoading--js返回：" + data);

                // Each call builds a new dialog into the shared myLoadingDialog field.
                // v2hideLoading cancels whichever dialog that field holds at the time.
                myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
                myLoadingDialog.show();
            }
        });


        mWebview.registerHandler("v2hideLoading", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);
                myLoadingDialog.cancel();

            }
        });


        mWebview.registerHandler("v2saveHttpData", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);

            }
        });

        mWebview.registerHandler("v2callWebview", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2callWebview--js返回：" + data);

                String url = "";
                String title = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    url = obj.getString("url");
                    // The page sends the url Base64 encoded. The jump to another screen happens
                    // only when url and title both parse.
                    url = Base64Utils.decodeToString(url);
                    title = obj.getString("title");

                    Log.i("urlll ----------", url);
                    JumpUrlManager.JumpToActivity(Tag, url, title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });


        mWebview.registerHandler("  ", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);
                String url = "";
                String title = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    url = obj.getString("url");
                    url = Base64Utils.decodeToString(url);
                    title = obj.getString("");
                    JumpUrlManager.JumpToActivity(Tag, url, title);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


        mWebview.registerHandler("v2clearTheStack", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);

            }
        });


        mWebview.registerHandler("v2playVideo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2playVideojs返回：" + data);
                String videoUrl = "";
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    videoUrl = obj.getString("url");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The player is shown above the page with its own back button. isPlayViedo routes
                // the back key to closing the player.
                mVideoBackImage.setVisibility(View.VISIBLE);
                isPlayViedo = true;
                videoView.setVisibility(View.VISIBLE);
                videoView.setUrl(videoUrl); //设置视频地址
                // A new controller is made for each call and given an empty title.
                StandardVideoController controller = new StandardVideoController(Tag);
                controller.addDefaultControlComponent("", false);
                videoView.setVideoController(controller); //设置控制器
                videoView.start();
            }
        });

        mWebview.registerHandler("v2getSku", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2getSku--js返回：" + data);

                try {
                    JSONObject dataJson = new JSONObject(data.toString());


                    // Only pages opened with a utm record their SKUs; the inner null check repeats
                    // what isHaveUtm already holds.
                    if (isHaveUtm) {
                        if (mUtm != null && !mUtm.equals("")) {
                            List<String> sku = JsonUtils.fromJsonList(dataJson.getJSONArray("sku").toString(), String.class);

                            if (mUtmList == null || mUtmList.size() <= 0) {
                                mUtmList = new ArrayList<>();
                            }

                            // Merge rule: a SKU already stored with a different utm takes the new
                            // utm and a fresh start time, one with the same utm stays untouched,
                            // and an unknown SKU is appended. Example: stored [(A,x)], mUtm y and
                            // page skus [A, B] give [(A,y,now), (B,y,now)].
                            for (int i = 0; i < sku.size(); i++) {

                                boolean isSame = false;
                                for (int j = 0; j < mUtmList.size(); j++) {
                                    if (mUtmList.get(j).getSku().equals(sku.get(i))) {
                                        isSame = true;
                                        if (!mUtmList.get(j).getUtm().equals(mUtm)) {
                                            mUtmList.get(j).setUtm(mUtm);
                                            mUtmList.get(j).setStartTime(System.currentTimeMillis());
                                            Log.e("UtmList=====", mUtmList.size() + "***");
                                        }
                                        break;
                                    } else {
                                        isSame = false;
                                    }
                                }

                                if (!isSame) {
                                    UtmEntity entity = new UtmEntity();
                                    entity.setSku(sku.get(i));
                                    entity.setUtm(mUtm);
                                    entity.setStartTime(System.currentTimeMillis());
                                    mUtmList.add(entity);
                                }
                            }

                            Log.e("UtmList=====", mUtmList.size() + "***");
                            SharePerfaceUtils.saveUtmList(mUtmList, Tag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });




        /*
        * 加入购物车
        * */
        mWebview.registerHandler("v2AddToCart", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "v2AddToCart--js返回：" + data);

                // Defaults survive a partial parse: qty stays 1 unless param.qty is read, and the
                // raw payload is still sent to the server.
                String sku = "";
                String revenue = "";
                String productId = "";
                int qty = 1;
                try {
                    JSONObject json = new JSONObject(data);
                    sku = json.getString("sku");
                    revenue = json.getString("revenue");
                    productId = json.getString("productId");
                    JSONObject paramJson = json.getJSONObject("param");
                    qty = paramJson.getInt("qty");
                } catch (JSONException e) {
                    e.printStackTrace();
                }



                Log.e("****参数**", "" + productId + "----" + sku + "----" + revenue + "----" + qty);

                // The raw JSON from the page goes to the server as param. The function is answered
                // later from the request callback.
                initAddCartSoap("" + data, productId, sku, revenue, qty, function);
            }
        });
    }

    /*
    * 打开Dialog:Review
    * */
    private void initReviewDialog(String sku, String baseUrl, String productUrl, String imageUrl, String title, String desc) {
        // A new BottomDialog is built on each call and kept in reviewDialog, so a successful
        // upload can close it.
        reviewIds.clear();
        reviewIds.add(R.id.image_close);
        reviewIds.add(R.id.text_submit);
        reviewDialog = new BottomDialog(Tag, R.layout.item_review_dialog, reviewIds);
        reviewDialog.show();

        StarBar mStarBar = (StarBar) reviewDialog.findViewById(R.id.starBar);
        EditText titleEdit = (EditText) reviewDialog.findViewById(R.id.edit_title);
        EditText contentEdit = (EditText) reviewDialog.findViewById(R.id.edit_content);
        EditText nameEdit = (EditText) reviewDialog.findViewById(R.id.edit_name);
        EditText emailEdit = (EditText) reviewDialog.findViewById(R.id.edit_email);
        // The email field is prefilled from the stored user. An exception here only leaves the
        // field empty.
        try {
            emailEdit.setText(mUser.getEmail());
        } catch (Exception e) {
        }

        // Starts at five stars and lets the user change the mark by touch.
        mStarBar.setStarMark(5.0f);
        mStarBar.setCanTouch(true);

        reviewDialog.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View clikedView) {

                switch (clikedView.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_submit:
                        // All four text fields must be non-empty. The star mark always has a
                        // value, five by default.
                        if (!titleEdit.getText().toString().equals("") && !contentEdit.getText().toString().equals("")
                                && !nameEdit.getText().toString().equals("") && !emailEdit.getText().toString().equals("")) {
                            intiReviewSoap(titleEdit.getText().toString(), contentEdit.getText().toString(),
                                    nameEdit.getText().toString(), emailEdit.getText().toString(), mStarBar.getStarMark(), sku, baseUrl, productUrl, imageUrl, title, desc);
                        } else {
                            Toast.makeText(Tag, getResources().getString(R.string.fill_all_infomation_info), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }




    /*
    * 打开Dialog:分享
    * */
    private void initShareBottomDialog(ShareEntity entity) {
        // The list is rebuilt on each call in this fixed order. Clicks are dispatched by comparing
        // these labels, so a renamed label must also change in initGridAdapter.
        mShareList.clear();
        mShareList.add(new ShareItemEntity("FaceBook", R.mipmap.fecebook_share));
        mShareList.add(new ShareItemEntity("Twitter", R.mipmap.twitter_share));
        mShareList.add(new ShareItemEntity("Instagram", R.mipmap.ins_share));
        mShareList.add(new ShareItemEntity("Pinterest", R.mipmap.pinterest_share));
        mShareList.add(new ShareItemEntity("Whatsapp", R.mipmap.whatsapp_share));
        mShareList.add(new ShareItemEntity(getString(R.string.copy_link), R.mipmap.copy_link));
        mShareList.add(new ShareItemEntity(getString(R.string.browser), R.mipmap.web_share));
        mShareList.add(new ShareItemEntity(getString(R.string.more), R.mipmap.more_share));

        bottomIds.clear();
        bottomIds.add(R.id.image_close);
        bottomIds.add(R.id.recyclerview_share);
        bottomIds.add(R.id.layout_top);
        dialogBottom = new BottomDialog(Tag, R.layout.item_share_dialog, bottomIds);
        dialogBottom.show();//显示数据

        // The recycler view is looked up after show, once the dialog's layout exists.
        mShareRecyclerView = (RecyclerView) dialogBottom.findViewById(R.id.recyclerview_share);

        initGridAdapter(entity);

        // Both the close icon and layout_top dismiss the sheet. Grid taps are handled by the
        // adapter's own listener.
        dialogBottom.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View clikedView) {

                switch (clikedView.getId()) {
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
     * Lays the share items out in a grid of four columns. The adapter is created on the first
     * share and reused; later calls hand it the rebuilt mShareList and record the new product in
     * mShareEntity.
     */
    private void initGridAdapter(ShareEntity entity) {
        WindowManager wm = Tag.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        final int width = dm.widthPixels;

        mShareRecyclerView.setLayoutManager(new GridLayoutManager(Tag, 4));

        mShareEntity = entity;
        if (commonRecyAdapter == null) {
            commonRecyAdapter = new CommonRecyAdapter<ShareItemEntity>(Tag, mShareList, R.layout.item_share_grid) {
                @Override
                public void convert(ViewRecyHolder holder, final ShareItemEntity entityItem, int position) {

                    ImageView shareImage = (ImageView) holder.getView(R.id.image_share);
                    TextView shareText = (TextView) holder.getView(R.id.text_share);
                    RelativeLayout layout = (RelativeLayout) holder.getView(R.id.layout_menu_layout);
                    shareText.setText(entityItem.getName());
                    shareImage.setImageResource(entityItem.getId());

                    // The listener is set on the adapter from convert. It reads the tapped item
                    // from mShareList by position.
                    setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(ViewGroup parent, View view, Object o, int position) {
                            // the adapter is kept between shares: the product is the latest one asked for
                            ShareEntity entity = mShareEntity;
                            Log.i("*************", mShareList.get(position).getName());
                            if (mShareList.get(position).getName().equals("FaceBook")) {

                                // A new CallbackManager and ShareDialog are made for each Facebook
                                // share. onActivityResult forwards results to the latest manager,
                                // which fires these callbacks; success also closes the share
                                // sheet.
                                callbackManager = CallbackManager.Factory.create();
                                shareDialog = new ShareDialog(ProductDeatilActivity.this);
                                shareDialog.registerCallback(callbackManager,
                                        new FacebookCallback<Sharer.Result>() {
                                            @Override
                                            public void onSuccess(Sharer.Result result) {
                                                Log.e("facebook----success---", result.toString());
                                                Toast.makeText(Tag, getString(R.string.ShareSuccess), Toast.LENGTH_SHORT)
                                                        .show();
                                                dialogBottom.cancel();
                                            }

                                            @Override
                                            public void onCancel() {
                                                Log.e("facebook----------", "cancle");
                                                Toast.makeText(Tag, getString(R.string.ShareCancel), Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onError(FacebookException error) {
                                                Log.e("facebook--error--------", error.toString());
                                                Toast.makeText(Tag, getString(R.string.ShareFailed), Toast.LENGTH_SHORT).show();
                                            }
                                        });

                                // Only the first image is shared. An empty image list sends an
                                // empty string.
                                String image = "";
                                if (entity.getImageList().size() > 0) {
                                    image = entity.getImageList().get(0);
                                }
                                //facebook share
                                FacebookManager.getInstance().FacebookSharePhoto(ProductDeatilActivity.this,
                                        image, entity.getProductUrl(), shareDialog);
                            } else if (mShareList.get(position).getName().equals("Twitter")) {
                                String imageUrl = "";
                                if (entity.getImageList().size() > 0) {
                                    imageUrl = entity.getImageList().get(0);
                                }
                                //发送到twitter
                                TwitterHelper.shareToTwitter(entity.getProductUrl(), imageUrl, entity.getTitle(),
                                        Tag);
                            } else if (mShareList.get(position).getName().equals("Instagram")) {
                                // Flags the share so onActivityResult can report it. Whatsapp,
                                // Pinterest and More do the same.
                                ToShare = true;
                                String image = "";
                                if (entity.getImageList().size() > 0) {
                                    image = entity.getImageList().get(0);
                                }
                                // ShareUtils.SharePackageName is a static value set before each
                                // shareSingleImage call; More sets it empty.
                                ShareUtils.SharePackageName = ShareUtils.INS_PackName;
                                ShareUtils.shareSingleImage(Tag, image, entity.getProductUrl(), entity.getTitle());
                            } else if (mShareList.get(position).getName().equals("Pinterest")) {
                                ToShare = true;
                                String image = "";
                                if (entity.getImageList().size() > 0) {
                                    image = entity.getImageList().get(0);
                                }
                                ShareUtils.SharePackageName = ShareUtils.PINTEREST_PackName;
                                ShareUtils.shareSingleImage(Tag, image, entity.getProductUrl(), entity.getTitle());
                            } else if (mShareList.get(position).getName().equals("Whatsapp")) {
                                ToShare = true;
                                String image = "";
                                if (entity.getImageList().size() > 0) {
                                    image = entity.getImageList().get(0);
                                }
                                ShareUtils.SharePackageName = ShareUtils.WHATSAPP_PackName;
                                ShareUtils.shareSingleImage(Tag, image, entity.getProductUrl(), entity.getTitle());
                            } else if (mShareList.get(position).getName().equals(getString(R.string.copy_link))) {
                                // Copies the product url as plain text with an empty label.
                                ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData mClipData = ClipData.newPlainText("", entity.getProductUrl());
                                cm.setPrimaryClip(mClipData);
                                Toast.makeText(Tag, getResources().getString(R.string.copy_success), Toast.LENGTH_SHORT)
                                        .show();
                            } else if (mShareList.get(position).getName().equals(getString(R.string.browser))) {

                                IntentCodeManager.openBrowser(Tag, entity.getProductUrl());
                            } else if (mShareList.get(position).getName().equals(getString(R.string.more))) {
                                ToShare = true;
                                String image = "";
                                if (entity.getImageList().size() > 0) {
                                    image = entity.getImageList().get(0);
                                }
                                ShareUtils.SharePackageName = "";
                                ShareUtils.shareSingleImage(Tag, image, entity.getProductUrl(), entity.getTitle());
                            }

                            // Every item, copy and browser included, reports a share event with
                            // the content type, the item label and the sku.
                            Log.i("*******type******", entity.getShareType());
                            Bundle event = new Bundle();
                            event.putString("content_type", entity.getShareType());
                            event.putString("method", mShareList.get(position).getName());
                            event.putString("item_id", entity.getSku());


                            MyStatisticalUtils.ProdectDetailFBEvent("share", event);
                        }

                        @Override
                        public boolean onItemLongClick(ViewGroup parent, View view, Object o, int position) {
                            return false;
                        }
                    });
                }

            };
        } else {
            commonRecyAdapter.setNewData(mShareList);
        }
        mShareRecyclerView.setAdapter(commonRecyAdapter);
    }

    /**
     * Shows the add-to-cart confirmation with a short animation and a button leading to the cart.
     */
    private void initAddBottomDialog() {
        successIds.clear();
        successIds.add(R.id.image_close);
        successIds.add(R.id.image_add_success);
        successIds.add(R.id.image_add_success_bg);
        successIds.add(R.id.text_change);
        successIds.add(R.id.layout_top);

        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!Tag.isFinishing()) {

            dialogAddSuccess = new BottomDialog(Tag, R.layout.item_addcart_dialog, successIds);
            dialogAddSuccess.show();

            ImageView addCartImage = (ImageView) dialogAddSuccess.findViewById(R.id.image_add_success);
            final ImageView bgImage = (ImageView) dialogAddSuccess.findViewById(R.id.image_add_success_bg);

            // The background starts half its own height below its place and slides up over 600 ms.
            TranslateAnimation mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            mShowAction.setDuration(600);
            bgImage.setAnimation(mShowAction);


            dialogAddSuccess.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
                @Override
                public void onBottomItemClick(BottomDialog dialog, View v) {

                    switch (v.getId()) {
                        case R.id.image_close:
                            dialog.cancel();
                            break;
                        case R.id.layout_top:
                            dialog.cancel();
                            break;
                        // Goes to the cart. WEB_BACK with the cart jump url is set as this
                        // activity's result, the cart page is opened, and this activity finishes.
                        case R.id.text_change:
                            dialog.cancel();
                            Intent intent = new Intent();
                            intent.putExtra("jumpUrl", JumpUrlManager.myclient_Cart);
                            setResult(IntentCodeManager.WEB_BACK, intent);
                            JumpUrlManager.JumpToActivity(Tag, JumpUrlManager.myclient_Cart, "");
                            finish();
                            break;
                    }
                }
            });
        }
    }

    /*
    *Dialog:相机 相册
    * */
    private void initPictureListBottomDialog() {
        cameraIds.clear();
        cameraIds.add(R.id.image_close);
        cameraIds.add(R.id.layout_camera);
        cameraIds.add(R.id.layout_photo);
        cameraIds.add(R.id.text_change);
        cameraIds.add(R.id.layout_top);
        dialogCamera = new BottomDialog(Tag, R.layout.dialog_get_pic, cameraIds);
        dialogCamera.show();

        LinearLayout camera = (LinearLayout) dialogCamera.findViewById(R.id.layout_camera);
        LinearLayout photo = (LinearLayout) dialogCamera.findViewById(R.id.layout_photo);


        dialogCamera.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View clikedView) {

                switch (clikedView.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        mUploadCallBackAboveL.onReceiveValue(null);
                        break;
                    case R.id.layout_camera:
                        // Installing an empty VmPolicy replaces whatever VM policy was set, so no
                        // VM-level StrictMode checks apply afterwards in this process.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }

                        // A result of 0 from verifyPermissions requests the three permissions with
                        // code 3 instead of opening the camera. The pending upload is answered
                        // with null at once.
                        if (verifyPermissions(Tag, PERMISSIONS_STORAGE[2]) == 0) {
                            L.e("提示是否要授权");
                            ActivityCompat.requestPermissions(Tag, PERMISSIONS_STORAGE, 3);
                            mUploadCallBackAboveL.onReceiveValue(null);
                        } else {
                            toCamera(10001);
                        }
                        dialog.cancel();
                        break;
                    case R.id.layout_photo:
                        toPicture(10000);
                        dialog.cancel();
                        break;
                    case R.id.layout_top:
                        dialog.cancel();
                        mUploadCallBackAboveL.onReceiveValue(null);
                        break;
                }
            }
        });
    }

    /**
     * Same sheet for v2getImageDataURL: camera uses request 101 and gallery 100, whose results go
     * to functionImage. Dismissing sends nothing to the page.
     */
    private void initPictureBottomDialog() {
        cameraIds.clear();
        cameraIds.add(R.id.image_close);
        cameraIds.add(R.id.layout_camera);
        cameraIds.add(R.id.layout_photo);
        cameraIds.add(R.id.text_change);
        cameraIds.add(R.id.layout_top);
        dialogCamera = new BottomDialog(Tag, R.layout.dialog_get_pic, cameraIds);
        dialogCamera.show();

        LinearLayout camera = (LinearLayout) dialogCamera.findViewById(R.id.layout_camera);
        LinearLayout photo = (LinearLayout) dialogCamera.findViewById(R.id.layout_photo);


        dialogCamera.setOnBottomItemClickListener(new BottomDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(BottomDialog dialog, View clikedView) {

                switch (clikedView.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.layout_camera:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                            StrictMode.setVmPolicy(builder.build());
                        }

                        if (verifyPermissions(Tag, PERMISSIONS_STORAGE[2]) == 0) {
                            L.e("提示是否要授权");
                            ActivityCompat.requestPermissions(Tag, PERMISSIONS_STORAGE, 3);
                        } else {
                            toCamera(101);
                        }
                        dialog.cancel();
                        break;
                    case R.id.layout_photo:
                        toPicture(100);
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
     * Picks one image from the gallery. The chosen Uri comes back as data.getData() under the
     * given request code.
     */
    private void toPicture(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");//相片类型
        startActivityForResult(intent, requestCode);//启动跳转
        L.e("跳转相册成功");
    }

    /**
     * Creates an empty JPEG entry in external MediaStore first and passes it as EXTRA_OUTPUT, so
     * the camera writes the full image there. The result handlers read mPhotoUri rather than the
     * returned intent, which may be empty.
     */
    private void toCamera(int requestCode) {
        Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mPhotoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
        startActivityForResult(intent_camera, requestCode);
    }


    /**
     * Started for result with TO_LOGIN. onActivityResult matches LOGIN_BACK and LOGIN_CANCLE_BACK
     * to reply to functionGetAllUserInfo.
     */
    private void toLogin() {
        Intent intent = new Intent(Tag, LoginActivity.class);
        startActivityForResult(intent, IntentCodeManager.TO_LOGIN);
    }


    /**
     * Returns the callbackName key of a JSON payload, or an empty string when the payload is not
     * JSON or lacks that key.
     */
    private String getCallName(String data) {
        String callback = "";
        try {
            JSONObject obj = new JSONObject(data.toString());
            callback = obj.getString("callbackName");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return callback;
    }

    /**
     * Builds the token the page receives: currency and member id of the stored user (empty when
     * mUser is null), app version, device id, OS name and version, language and device model, as
     * one JSON object Base64 encoded onto a single line.
     */
    private String getRowbody() {
        String inputTime = OkHttpManager.getTodayAllDate();
        PackageManager manager;
        String version;
        // An unknown package name gives an empty version instead of failing.
        manager = Tag.getPackageManager();
        try {
            version = manager.getPackageInfo(Tag.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "";
        }

        OkHttpManager mOkHttpManager = OkHttpManager.getInstance(Tag);
        String deviceId = mOkHttpManager.getAndroid(Tag);

        JSONObject header = new JSONObject();
        // Reuses the device id saved by OkHttpManager. When none is saved, the Android id is
        // passed through addZeroForNum with 36 and saved, so later calls return the same value.
        if (deviceId == null || deviceId.equals("")) {
            deviceId = PhoneUtils.getAndroidId(Tag);
            deviceId = OkHttpManager.addZeroForNum(deviceId, 36);
            mOkHttpManager.saveAndroidID(deviceId, Tag);
        }
        try {
            if (mUser != null) {
                header.put("_currency", mUser.getCurrency());
                header.put("_cid", mUser.getMemberId());
            } else {
                header.put("_currency", "");
                header.put("_cid", "");
            }
            header.put("_version", version);
            header.put("_deviceId", deviceId);
            header.put("systemType", "Android");
            header.put("systemVersion", PhoneUtils.getSystemVersion());
            header.put("_language", PhoneUtils.getSystemLanguage());
            header.put("deviceType", "" + PhoneUtils.getDeviceManufacturer() + PhoneUtils.getSystemModel());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("JsonHeader--------", header.toString());
        String base64str = "";
        try {
            base64str = Base64.encodeToString(header.toString().getBytes("UTF-8"), Base64.DEFAULT);

            // Base64.DEFAULT wraps at 76 characters and ends with a newline. This pattern strips
            // every whitespace character, so the token fits on one line.
            Pattern p = Pattern.compile("\t|\r|\n|\\s*");
            Matcher m = p.matcher(base64str);

            base64str = m.replaceAll("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.i("base64str--------", base64str);
        return base64str;
    }


    /**
     * Uploads a review to /product/review/add with a loading dialog shown. Success toasts and
     * closes the form; a server error shows its description; the loading dialog is dismissed on
     * every handled outcome.
     */
    private void intiReviewSoap(String title, String reviewContent, String nickname, String email, Float reviewScore, String sku,
                                String baseUrl, String productUrl, String imageUrl, String name, String desc) {
        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
        myLoadingDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("reviewContent", reviewContent);
        // The float mark becomes text, for example 4.5f becomes "4.5".
        map.put("reviewScore", reviewScore + "");
        map.put("reviewTitle", title);
        map.put("email", email);
        map.put("displayName", nickname);
        map.put("sku", sku);
        map.put("baseUrl", baseUrl);
        map.put("productUrl", productUrl);
        map.put("imageUrl", imageUrl);
        map.put("name", name);
        map.put("desc", desc);

        // Header values come from the stored user. If that throws, for example when mUser is null,
        // the member id is empty and the currency comes from preferences.
        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn("/product/review/add", headerEntity
                , 1, map, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {


                        try {
                            JSONObject obj = new JSONObject(result.toString());
                            JSONObject response = obj.getJSONObject("response");
                            JSONObject headerObj = response.getJSONObject("header");
                            ResponseHeader header = JsonUtils.fromJsonObject(headerObj.toString(), ResponseHeader.class);
                            // Response code "0" means the review was accepted. Any other code
                            // shows the server's description and keeps the form open.
                            if (header.getRspCode().equals("0")) {
                                Toast.makeText(Tag, getResources().getString(R.string.successful), Toast
                                        .LENGTH_SHORT).show();
                                reviewDialog.cancel();

                            } else {
                                Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                            }

                            myLoadingDialog.dismiss();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            myLoadingDialog.dismiss();
                        }

                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);
                        myLoadingDialog.dismiss();
                    }
                });
    }

    /**
     * Sends the page's add-to-cart payload to the server and answers the page's function with the
     * outcome. On success it also updates utm records and reports cart analytics.
     */
    private void initAddCartSoap(String param, String productId, String sku, String revenue, int qty, final CallBackFunction function) {

        HashMap<String, String> map = new HashMap<>();
        map.put("param", param);

        HeaderEntity headerEntity = new HeaderEntity();
        try {
            headerEntity.setCid(mUser.getMemberId());
            headerEntity.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            headerEntity.setCid("");
            headerEntity.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }
        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Add_Cart, headerEntity
                , 6, map, new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        Log.i("ADD PDcart-------", result);


                        try {
                            JSONObject response = new JSONObject(result.toString()).getJSONObject("response");
                            JSONObject header = response.getJSONObject("header");
                            ResponseHeader responseHeader = JsonUtils.fromJsonObject(header.toString(), ResponseHeader.class);
                            String code = responseHeader.getRspCode();
                            // Status here runs the other way from the other replies: "0" means
                            // success, with the whole response as data, and "1" with empty data
                            // means a server error or an unreadable reply.
                            if (code.equals("0")) {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("status", "0");
                                jsonObject.put("data", response);
                                Log.i("ADDjsonStr-------", jsonObject.toString());
                                function.onCallBack(AESUtil.base64Encode(jsonObject.toString().getBytes(), "UTF-8"));

                                // Re-reads the stored utm records. Entries for this SKU whose
                                // getIsRightTime() is true get the add-cart time and are marked
                                // valid; the others for this SKU are removed before saving.
                                mUtmList = SharePerfaceUtils.getUtmList(Tag);

                                if (mUtmList != null && mUtmList.size() > 0) {
                                    for (int i = 0; i < mUtmList.size(); i++) {
                                        if (mUtmList.get(i).getSku().equals(sku)) {
                                            if (mUtmList.get(i).getIsRightTime()) {
                                                mUtmList.get(i).setAddCartTime(DateUtils.getNowTime());
                                                mUtmList.get(i).setValidity(true);
                                            } else {
                                                mUtmList.remove(i);
                                            }
                                        }
                                    }
                                    SharePerfaceUtils.saveUtmList(mUtmList, Tag);
                                }


                                Double revenueValue;
                                try {
                                    // Unparseable revenue counts as zero: "19.99" gives 19.99,
                                    // while an empty string gives 0.0.
                                    revenueValue = Double.parseDouble(revenue);
                                } catch (Exception ex) {
                                    revenueValue = 0.00;
                                }

                                Bundle item = new Bundle();
                                item.putString("item_name", productId);
                                item.putString("item_id", productId);
                                item.putInt("quantity", qty);

                                Bundle event = new Bundle();
                                event.putParcelableArray("items", new Bundle[]{item});
                                event.putDouble("value", revenueValue);
                                event.putString("currency", SharePerfaceUtils.getCurrencyChoose(Tag));
                                MyStatisticalUtils.ProdectDetailFBEvent("add_to_cart", event);

                                Map<String, String> addmap = new HashMap<>();
                                addmap.put("sku", sku);
                                addmap.put("qty", "" + qty);

                                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                String json = gson.toJson(addmap);
                                String params64Code = Base64Utils.encodeToString(json.getBytes(), "UTF-8");


                                // This event always carries USD as currency and the sku/qty JSON
                                // as content, whatever currency the user chose.
                                Bundle parameters = new Bundle();
                                parameters.putString("fb_currency","USD");
                                parameters.putString("fb_content",json);
                                MyStatisticalUtils.ProdectDetailEvent("fb_mobile_add_to_cart",revenueValue,parameters);

                                try{
                                    attributionManager.initAnalyticsEvent(Tag, "addCartEvent", params64Code, "");
                                    Log.e("BagFragment:===","addcartEvent");
                                }catch (Exception e){
                                }

                                Map<String, Object> action = new HashMap<>();
                                action.put("af_content_id", sku);
                                MyStatisticalUtils.ProdectDetailEvent(GAUtils.GA_AF_AddCart, action);

                            } else {

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("status", "1");

                                jsonObject.put("data", "");
                                Log.i("ADDjsonStr-------", jsonObject.toString());
                                function.onCallBack(AESUtil.base64Encode(jsonObject.toString().getBytes(), "UTF-8"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("status", "1");
                                jsonObject.put("data", "");
                                Log.i("ADDjsonStr-------", jsonObject.toString());
                                function.onCallBack(AESUtil.base64Encode(jsonObject.toString().getBytes(), "UTF-8"));
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }

                    }

                    // Network failure reply is plain JSON {"code":"1","message":""}, not passed
                    // through AESUtil, followed by a network error toast.
                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e("result--------", errorMsg);
                        Map<String, String> map = new HashMap<>();
                        map.put("code", "1");
                        map.put("message", "");

                        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                        String json = gson.toJson(map);
                        Log.i("ADDjsonStr-------", json);
                        function.onCallBack(json);
                        Toast.makeText(Tag, getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds a system chooser whose main entry picks from the gallery and whose extra entry is the
     * camera, writing into a new MediaStore entry kept in mCameraFilePath. The result arrives
     * under request 10000. Without camera permission, the permissions are requested and the camera
     * entry gets no output Uri.
     */
    private void showPhotoChooser() {
        Intent camera_intent;
        Intent[] extra_intents;


        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        mCameraFilePath = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        camera_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        if (verifyPermissions(Tag, PERMISSIONS_STORAGE[2]) == 0) {
            L.e("提示是否要授权");
            ActivityCompat.requestPermissions(Tag, PERMISSIONS_STORAGE, 3);
        } else {
            camera_intent.putExtra(MediaStore.EXTRA_OUTPUT, mCameraFilePath);
        }


        extra_intents = new Intent[]{camera_intent};


        Intent filePickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        Intent chooser = Intent.createChooser(filePickerIntent, "Image Chooser");
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extra_intents);
        startActivityForResult(chooser, 10000);
    }

    /**
     * Answers any pending upload callback of either form with null and clears it, so WebView can
     * open a new chooser.
     */
    private void clearUploadMessage() {
        if (mUploadCallBackAboveL != null) {
            mUploadCallBackAboveL.onReceiveValue(null);
            mUploadCallBackAboveL = null;
        }

        if (mUploadCallBack != null) {
            mUploadCallBack.onReceiveValue(null);
            mUploadCallBack = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pauses playback whenever the activity leaves the foreground.
        videoView.pause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Reloads the user each time the activity returns to the foreground, so a login
            // finished elsewhere is seen by later handlers.
            mUser = SharePerfaceUtils.getUser(Tag);
        } catch (Exception e) {
            mUser = new UserEntity();
        }
        videoView.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static coupon code so the next detail screen does not show the same coupon
        // again, then dismisses this screen's dialog.
        CouponCode = "";
        if (mCouponDialog != null) {
            mCouponDialog.dismiss();
        }
        //释放VideoView所占用的资源
        videoView.release();
    }

    @Override
    public void onBackPressed() {
        // Gives the player the first chance to handle back; the activity handles it only when the
        // player does not.
        if (!videoView.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Central result handler. It forwards to Facebook, settles external shares, reloads the user,
     * then for non-cancelled results answers the image, login and web-return cases by request
     * code. Last, it answers the WebView file chooser for any result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null) {
            // Needed for the Facebook share callbacks registered in initGridAdapter to fire.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }


        // Any result after a flagged share clears the flag; only RESULT_OK counts as success.
        if (ToShare) {
            if (resultCode == RESULT_OK) {

                Toast.makeText(Tag, getString(R.string.ShareSuccess), Toast.LENGTH_SHORT)
                        .show();
                dialogBottom.cancel();
            }
            ToShare = false;
        }
        //如果Sharepreference中存放了USER，则把USER取出重新赋值
        try {
            mUser = SharePerfaceUtils.getUser(Tag);
        } catch (Exception e) {
            mUser = new UserEntity();
        }

        Log.i("--requestCode--", "" + requestCode);
        Log.i("--resultCode--", "" + resultCode);
        // Cancelled results skip the image, login and web-return cases below.
        if (resultCode != RESULT_CANCELED) {
            Uri actionUrl;
            switch (requestCode) {
                case 100:
                    Log.e("" + Tag, "相册");
                    try {
                        // Gallery result for v2getImageDataURL: the picked image is reduced,
                        // Base64 encoded and sent as a data URL in data.base64 with status 1. A
                        // null data intent or missing functionImage ends in the catch with nothing
                        // sent.
                        actionUrl = data != null ? data.getData() : null;
                        mBase64Image = ImageUtils.bitmapToBase64(ImageUtils.getSmallBitmapUri(Tag, actionUrl));
                        Log.i("--mBase64Image-------", "" + actionUrl);
                        JSONObject upsJobj = new JSONObject();
                        JSONObject dataJobj = new JSONObject();
                        try {
                            dataJobj.put("base64", "data:image/jpg;base64," + mBase64Image);
                            upsJobj.put("status", "1");
                            upsJobj.put("data", dataJobj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Log.e("TAG", "--json封装：" + upsJobj.toString());

                        functionImage.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));

                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("filePath=", "空值");
                    }
                    break;
                case 101:
                    L.e("相机");
                    try {
                        // Camera result for v2getImageDataURL: reads the image from mPhotoUri,
                        // filled by toCamera, and replies in the same shape as the gallery case.
                        mBase64Image = ImageUtils.bitmapToBase64(ImageUtils.getSmallBitmapUri(Tag, mPhotoUri));
                        L.e("mBase64Image-----" + mBase64Image);
                        JSONObject upsJobj = new JSONObject();
                        JSONObject dataJobj = new JSONObject();
                        try {
                            dataJobj.put("base64", "data:image/jpg;base64," + mBase64Image);
                            upsJobj.put("status", "1");
                            upsJobj.put("data", dataJobj);
                        } catch (Exception e) {
                        }

                        Log.e("TAG", "--json封装：" + upsJobj.toString());

                        functionImage.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }

            if (requestCode == IntentCodeManager.TO_LOGIN && resultCode == IntentCodeManager.LOGIN_BACK) {
                // Login finished: replies status 1 with a freshly built header, which now carries
                // the signed-in user reloaded above. With no pending callback the exception is
                // swallowed.
                loginStatus = "1";
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                String rowBody = getRowbody();

                try {
                    dataJobj.put("token", rowBody);
                    upsJobj.put("status", loginStatus);
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }

                try {
                    functionGetAllUserInfo.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));
                } catch (Exception e) {
                }
            }

            if (requestCode == IntentCodeManager.TO_LOGIN && resultCode == IntentCodeManager.LOGIN_CANCLE_BACK) {
                // Login cancelled: replies status 0 with the header, so the page learns the user
                // stayed signed out.
                loginStatus = "0";
                JSONObject upsJobj = new JSONObject();
                JSONObject dataJobj = new JSONObject();
                String rowBody = getRowbody();

                try {
                    dataJobj.put("token", rowBody);
                    upsJobj.put("status", loginStatus);
                    upsJobj.put("data", dataJobj);
                } catch (Exception e) {
                }
                Log.e("TAG", "--json11封装：" + upsJobj.toString());

                try {
                    functionGetAllUserInfo.onCallBack(AESUtil.base64Encode(upsJobj.toString().getBytes(), "UTF-8"));
                } catch (Exception e) {
                }


            }


            if (requestCode == IntentCodeManager.TO_WEB && resultCode == IntentCodeManager.WEB_BACK) {
                // A page opened from here asked to go back: MainActivity.ChooseTab is set to 3 and
                // this activity finishes too.
                MainActivity.ChooseTab = 3;
                finish();
            }

        }

        // Kept outside the RESULT_CANCELED check, so a cancelled pick or capture also reaches here
        // and answers the pending upload with null.
        if (requestCode == 10000 || requestCode == 10001) {

            // With no pending upload callback, the result belongs to no chooser and is ignored.
            if (null == mUploadCallBack && null == mUploadCallBackAboveL) return;
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            if (mUploadCallBackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadCallBack != null) {
                mUploadCallBack.onReceiveValue(result);
                mUploadCallBack = null;
            }
        }
    }

    /**
     * Turns a chooser result into the Uri array onShowFileChooser expects, then answers and clears
     * the callback. A result other than RESULT_OK gives null.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        Uri[] results = null;

        if (resultCode == RESULT_OK) {
            if (requestCode == 10000) {
                if (data == null) {
                    // A gallery result without data falls back to the MediaStore entry in
                    // mPhotoUri.
                    results = new Uri[]{mPhotoUri};
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    // A single data string overrides any clip data. For example, one picked image
                    // gives a one-element array, while a multi-select result without a data string
                    // keeps every clip item.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            } else if (requestCode == 10001) {
                // Camera result: the image lives in the MediaStore entry created by toCamera.
                results = new Uri[]{mPhotoUri};
            }
        }

        mUploadCallBackAboveL.onReceiveValue(results);
        mUploadCallBackAboveL = null;
    }


    /**
     * 未登陆、显示没有数据dialog
     */
    private void showSignInDialog() {
        List<Integer> list = new ArrayList<>();
        list.add(R.id.image_close);
        list.add(R.id.image_nologin_dialog);
        list.add(R.id.text_dialog_signin);

        // Kept in the mNoSignInDialog field. Sign-in opens login, the image submits the typed
        // email to support after EmailUtils accepts it, and close dismisses.
        mNoSignInDialog = new NoSignInDialog(Tag, R.layout.dialog_nologin, list);
        mNoSignInDialog.show();
        ImageView imageView = (ImageView) mNoSignInDialog.findViewById(R.id.image_nologin_dialog);
        final EditText editText = (EditText) mNoSignInDialog.findViewById(R.id.edit_dialog_nologin);
        TextView textView = (TextView) mNoSignInDialog.findViewById(R.id.text_dialog_signin);


        textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textView.getPaint().setAntiAlias(true);


        mNoSignInDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(NoSignInDialog dialog, View clikedView) {
                switch (clikedView.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    case R.id.text_dialog_signin:
                        toLogin();
                        dialog.cancel();
                        break;
                    case R.id.image_nologin_dialog:

                        // An address that fails the check leaves the dialog open with an error
                        // toast.
                        if (EmailUtils.EmailVerify(editText.getText())) {
                            IntentKayaKoUtil.IntentKayako(editText.getText().toString(), "", Tag);
                            dialog.cancel();
                        } else {
                            //弹出提示
                            Toast.makeText(Tag, getResources().getString(R.string.email_error_info), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows the coupon's sale text, code and description. The sale text is shrunk to fit on one
     * line, and the copy button puts the bare code, without the "Code: " prefix, on the clipboard.
     */
    public void showCouponDialog(String sale, String code, String info) {
        List<Integer> list = new ArrayList<>();
        list.add(R.id.image_close);
        list.add(R.id.text_coupon_sale);
        list.add(R.id.text_coupon_code);
        list.add(R.id.text_coupon_info);
        list.add(R.id.image_product_copy);

        mCouponDialog = new NoSignInDialog(Tag, R.layout.dialog_product_coupon, list);
        mCouponDialog.show();


        TextView mSale = (TextView) mCouponDialog.findViewById(R.id.text_coupon_sale);
        TextView mCode = (TextView) mCouponDialog.findViewById(R.id.text_coupon_code);
        TextView mInfo = (TextView) mCouponDialog.findViewById(R.id.text_coupon_info);

        mSale.setText(sale);
        mCode.setText("Code: " + code);
        mInfo.setText(info);

        // The width comes from layout params, so a wrap_content or match_parent width, both
        // negative, makes adjustTvTextSize keep the current size.
        ViewGroup.LayoutParams params = mSale.getLayoutParams();
        int max_width = params.width;
        int max_height = params.height;
        Log.e("max width-----", max_width + "---");

        //调整字体大小，使不出现省略号
        adjustTvTextSize(mSale, max_width, sale);


        mCouponDialog.setOnBottomItemClickListener(new NoSignInDialog.OnBottomItemClickListener() {
            @Override
            public void onBottomItemClick(NoSignInDialog dialog, View clikedView) {
                switch (clikedView.getId()) {
                    case R.id.image_close:
                        dialog.cancel();
                        break;
                    // Copying leaves the dialog open; only the close icon dismisses it.
                    case R.id.image_product_copy:
                        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("", code);
                        cm.setPrimaryClip(mClipData);
                        Toast.makeText(Tag, getString(R.string.copy_success), Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });

    }


    /**
     * textview字体自动调整，自适应的宽度
     *
     * @param textView
     * @return 最终字号
     */

    public float adjustTvTextSize(TextView textView, int maxWidth, String text) {
        //左右各减5，好看点。
        maxWidth = maxWidth - textView.getPaddingLeft() - textView.getPaddingRight() - 10;
        // Example: maxWidth 300 with 10 px padding on each side leaves 300 - 10 - 10 - 10 = 270
        // px. A non-positive result or empty text returns the current size unchanged.
        if (maxWidth <= 0 || text.equals("")) {
            return textView.getPaint().getTextSize();
        }

        // Measures on a copy of the paint, so the view keeps its size until the final value is
        // set.
        TextPaint tp = new TextPaint(textView.getPaint());
        //此处获取到最大字号
        float maxTextSize = tp.getTextSize();
        //当前字号
        float curTextSize = maxTextSize;

        Log.e("old-----", curTextSize + "---");
        //逐步缩小字号，直到宽度满足单行显示的要求
        while (tp.measureText(text) > maxWidth) {
            // Shrinks one pixel per step. For example, text measuring 300 px at 40 px against a
            // 270 px limit steps down until the measured width is at most 270.
            curTextSize -= 1;
            tp.setTextSize(curTextSize);
        }
        Log.e("next-----", curTextSize + "---");
        // Sets the size in pixels, the same unit getTextSize and the loop use, so no density
        // conversion happens.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, curTextSize);
        return curTextSize;

    }

    /**
     * Back key order: close an open video first; otherwise finish when goback is 1; otherwise step
     * back in WebView history, finishing when there is none.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (isPlayViedo) {
                videoView.release();
                videoView.setVisibility(View.GONE);
                mVideoBackImage.setVisibility(View.GONE);
                isPlayViedo = false;
            } else {
                if (goback == 1) {
                    finish();
                } else {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    } else {
                        finish();
                    }
                }
            }
            // Back is always consumed here, so the default back handling never runs for this key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //进入页面时 统计
        GAUtils.reportActivityStart(Tag);
    }

    @Override
    protected void onStop() {
        super.onStop();
        //退出页面时 统计
        GAUtils.reportActivityStop(Tag);
    }



    /**
     * The three back buttons share the back-key rules for goback and WebView history. The two more
     * buttons open a popup under whichever icon is showing, and the video button closes the
     * player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                if (goback == 1) {
                    finish();
                } else {
                    if (mWebview.canGoBack()) {
                        mWebview.goBack();
                    } else {
                        finish();
                    }
                }
                break;
                case R.id.image_back_detail:
                    if (goback == 1) {
                        finish();
                    } else {
                        if (mWebview.canGoBack()) {
                            mWebview.goBack();
                        } else {
                            finish();
                        }
                    }
                    break;
                case R.id.image_back_detail_alpha:
                    if (goback == 1) {
                        finish();
                    } else {
                        if (mWebview.canGoBack()) {
                            mWebview.goBack();
                        } else {
                            finish();
                        }
                    }
                    break;

                case R.id.image_more:
                    Log.i("----------", "popup");
                    // A new popup, sized to its content, is created on each tap and anchored under
                    // the tapped icon.
                    DetailPopupWindow detailPopupWindow=new DetailPopupWindow(Tag,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
                    detailPopupWindow.showAsDropDown(mDetailMoreImage,0,0);
                    break;
           case R.id.image_more_alpha:
               DetailPopupWindow detailPopupWindow1=new DetailPopupWindow(Tag,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
               detailPopupWindow1.showAsDropDown(mAlphaMoreImage,0,0);
                break;
            case R.id.image_back_video:
                //释放VideoView所占用的资源
                videoView.release();
                videoView.setVisibility(View.GONE);
                mVideoBackImage.setVisibility(View.GONE);
                isPlayViedo = false;
                break;
        }
    }


    @Override
    protected int LayoutResources() {
        // Layout resource for this screen, containing the WebView, the three headers and the
        // player.
        return R.layout.activity_product_detail;
    }

    @Override
    protected boolean isUseFullScreenMode() {
        // Requests full-screen mode for this activity.
        return true;
    }



}
