/*
 * Shows one web page in a BridgeWebView, taking the page from the url extra and the header text
 * from the title extra. initView matches the URL against hosts stored through OfflineDataUtils to
 * decide whether the progress bar may show. It then gives page loading to an OfflineWebViewClient
 * and progress reporting to a WebChromeClient that reads showBar. The back key steps through the
 * WebView history before leaving the screen.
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
import com.Brivovo.db.utils.OfflineDataUtils;
import com.Brivovo.extend.BaseActivity;
import com.Brivovo.offline.HostListBean;
import com.Brivovo.views.OfflineWebViewClient;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

/**
 * 设置各项详情界面
 *
 */
public class SettingDeatilActivity extends BaseActivity {

    @ViewInject(R.id.layout_title)
    private RelativeLayout mTitleLayout;

    @ViewInject(R.id.image_back)
    private ImageView mBackImage;

    @ViewInject(R.id.text_title)
    private TextView mTitleText;

    @ViewInject(R.id.progressBar_webview)
    private ProgressBar mProgressBar;

    @ViewInject(R.id.webview)
    private BridgeWebView mWebview;

    private String url = "";

    private String title = "";
    /**
     * Cleared in initView when the URL contains any stored offline host; the chrome client then
     * leaves the progress bar alone.
     */
    private boolean showBar = true;


    @Override
    protected int LayoutResources() {
        return R.layout.activity_product_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        mTitleText.setText(title);
        Log.i("///////////////", "" + title);
        mBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingDeatilActivity.this.finish();
            }
        });
        Log.i("-----url---------", url);

        // 离线缓存的host页面不显示进度条
        List<HostListBean> list = OfflineDataUtils.queryAll();
        // One match is enough, since nothing sets showBar back to true; a null list leaves the bar
        // enabled.
        if (null != list) {
            for (HostListBean t : list) {
                if (url.contains(t.getHost())) {
                    showBar = false;
                }
            }
        }

        // Replaces the whole user-agent string with deviceAndroid instead of adding to the default
        // one.
        mWebview.getSettings().setUserAgentString("deviceAndroid");
        mWebview.setDefaultHandler(new DefaultHandler());
        // OfflineWebViewClient gets the same URL that is loaded on the next line.
        mWebview.setWebViewClient(new OfflineWebViewClient(mWebview, url));
        mWebview.loadUrl(url);
        mWebview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (!showBar) {
                    return;
                }
                // For example, 45 shows the bar at 45 and 100 hides it.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                    mProgressBar.setProgress(newProgress);//设置进度值
                }
            }
        });
    }

    /**
     * Registers, under the given name, a bridge handler that logs the page's data and answers
     * through the callback with a fixed string.
     */
    private void newWebHandler(String handleName) {
        mWebview.registerHandler(handleName, new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("", "----------handleName----------" + data);
                function.onCallBack("submitFromWeb exe, response data from Java");
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With history, back goes one page back and consumes the key; without it, finish() runs
        // and the event still goes on to super.onKeyDown.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (mWebview.canGoBack()) {
                mWebview.goBack();
                return true;
            } else {
                this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Registers onMultResult and v2callShare; each logs the page's data and shows it in a toast,
     * and neither sends a reply through the callback.
     */
    private void registerHandler() {
        // 客户端注册给js调用的handler
        mWebview.registerHandler("onMultResult", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);
                Toast.makeText(SettingDeatilActivity.this, "js返回:" + data, Toast.LENGTH_LONG).show();
            }
        });
        mWebview.registerHandler("v2callShare", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Log.e("TAG", "js返回：" + data);
                Toast.makeText(SettingDeatilActivity.this, "js返回:---" + data, Toast.LENGTH_LONG).show();
            }
        });

    }


    /**
     * Keeps every navigation inside the same WebView by loading the URL itself and returning true;
     * onPageFinished only calls the default.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
