/*
 * Shows the stored user's privacy policy HTML in a bridge web view and records the user's
 * agreement. Agreeing posts isagreePromoEmail=1 through OkHttpManager. A reply whose header
 * rspCode is "0" sets the user's agree flag to "1", saves the user and closes the screen; any
 * other code shows the server's description in a toast. Disagreeing or tapping the back image just
 * closes the screen, and the progress bar follows page loading.
 */
package com.Brivovo.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Brivovo.R;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.net.UrlManager;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.Brivovo.views.MyLoadingDialog;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;

public class PrivacyPolicyActivity extends BaseActivity {

    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;

    @ViewInject(R.id.image_back)
    private ImageView mBackImage;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.text_agree)
    private TextView mAgreeText;

    @ViewInject(R.id.text_disagree)
    private TextView mDisagreeText;

    @ViewInject(R.id.webview)
    private BridgeWebView mWebview;

    @ViewInject(R.id.progressBar_webview)
    private ProgressBar mProgressBar;//进度条


    private String html;

    @Override
    protected int LayoutResources() {
        return R.layout.activity_privacy_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        mUser = SharePerfaceUtils.getUser(Tag);

        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAgreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                intiSoap();
            }
        });

        mDisagreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Pages loaded here see the fixed user agent "deviceAndroid" instead of the default one.
        mWebview.getSettings().setUserAgentString("deviceAndroid");
        mWebview.setDefaultHandler(new DefaultHandler());

        mWebview.setWebChromeClient(new WebChromeClient());
        // The policy is loaded as inline HTML with no base URL, taken from the user read at setup,
        // so mUser must not be null here.
        mWebview.loadDataWithBaseURL(null, mUser.getPrivacyPolicy(), "text/html", "utf-8", null);


        // This client replaces the one set above; the bar is hidden at 100 and otherwise shown
        // with the current value, so 40 shows the bar at 40.
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });

    }

    //提交网络请求
    private void intiSoap() {

        // The loading dialog is dismissed on every path below: success, error code, JSON error and
        // network failure.
        myLoadingDialog = new MyLoadingDialog(Tag, getResources().getString(R.string.loading));
        myLoadingDialog.show();

        Map<String, String> params = new HashMap<String, String>();
        params.put("isagreePromoEmail", "1");
        HeaderEntity header = new HeaderEntity();
        // Header values come from the stored user; if reading them throws, as with no stored user,
        // an empty customer id and the chosen currency are sent instead.
        try {
            header.setCid(mUser.getMemberId());
            header.setCurrency(mUser.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(Tag));
        }

        OkHttpManager.getInstance(Tag).requestAsyn(UrlManager.URL_Agree_Promoemail, header, 1, params, new OkHttpManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject rootResponse = new JSONObject(result.toString());
                    // The reply must hold response.header; a missing key throws JSONException,
                    // which is handled below like a network error.
                    ResponseHeader header = JsonUtils.fromJsonObject(rootResponse.getJSONObject("response").getJSONObject("header").toString(), ResponseHeader.class);
                    if (header.getRspCode().equals("0")) {
                        Toast.makeText(Tag, getResources().getString(R.string.successful), Toast.LENGTH_SHORT).show();

                        // The flag is set on the local user and saved, so the stored user carries
                        // it after this screen closes.
                        mUser.setIsAgreePrivacyPolicy("1");
                        SharePerfaceUtils.saveUser(mUser, Tag);
                        finish();
                    } else {
                        Toast.makeText(Tag, header.getRspDesc(), Toast.LENGTH_SHORT).show();
                    }
                    myLoadingDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();

                    myLoadingDialog.dismiss();
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                Log.e("result--------", errorMsg);
                Toast.makeText(Tag, getResources().getString(R.string.network_error_toast), Toast.LENGTH_SHORT).show();

                myLoadingDialog.dismiss();
            }
        });
    }
    //================================JS交互===================================================
    private void newWebHandler(String handlerName){
        // Registers a handler under the given name that logs the page's data and answers through
        // the callback with a fixed string.
        mWebview.registerHandler(handlerName, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                Log.i("", "----------handleName----------" + data);
                function.onCallBack("submitFromWeb exe, response data from Java");
            }
        });
    }
    //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back first walks the web view's history; with no history left it finishes, and the
            // key still goes on to the default handling.
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    //注册js调动android的监听
    private void registerHandler() {

        // Both handlers log and toast the data sent from the page and never call the callback, so
        // the page gets no reply.
        mWebview.registerHandler("onMultResult", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);//将js传回的数据打印出来
                Toast.makeText(PrivacyPolicyActivity.this, "js返回:" + data, Toast.LENGTH_LONG).show();
            }

        });
        mWebview.registerHandler("v2callShare", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);//将js传回的数据打印出来
                Toast.makeText(PrivacyPolicyActivity.this, "js返回:---" + data, Toast.LENGTH_LONG).show();
            }

        });

    }

    /******************** 内部类 *******************/
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads inside this same view, and returning true marks the load as handled
            // here rather than by the default handling.
            view.loadUrl(url);
            return true;
        }
    }
}
