// Stand-in for the lzyzsd JsBridge library's BridgeWebView (com.github.lzyzsd.jsbridge): the
// library is not served by the registry, so this small bridge is written from the app's calls.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView with named native handlers the page can call, and the reverse.
 *
 * Page to native: the page navigates (location.href or a hidden iframe's src) to
 *   yy://call/<handlerName>?data=<encodeURIComponent(data)>&callbackId=<id>
 * The handler registered under handlerName (or the default handler) gets data ("" when
 * absent). If callbackId is given, the handler's CallBackFunction.onCallBack(reply) runs
 *   window._yyBridgeReply("<id>", "<reply>")
 * in the page.
 *
 * Native to page: callHandler(name, data, callback) runs
 *   window._yyBridgeCall("<name>", "<data>", "<id>")
 * in the page; the page answers by navigating to
 *   yy://reply/<id>?data=<encodeURIComponent(reply)>
 * which hands reply to callback.
 *
 * Strings go to the page as JSON string literals; scripts run with evaluateJavascript.
 */
public class BridgeWebView extends WebView {

    public static final String SCHEME = "yy://";

    private final Map<String, BridgeHandler> mHandlers = new HashMap<>();
    private final Map<String, CallBackFunction> mPending = new HashMap<>();
    private BridgeHandler mDefaultHandler;
    private int mNextId;

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            mHandlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        mDefaultHandler = handler;
    }

    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String id = "native_" + (++mNextId);
        if (callBack != null) {
            mPending.put(id, callBack);
        }
        runScript("window._yyBridgeCall(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data == null ? "" : data) + "," + JSONObject.quote(id) + ")");
    }

    /** Handles one yy:// URL coming from the page (see the class comment). */
    public void handleBridgeUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String name = path.startsWith("/") ? path.substring(1) : path;
        String data = uri.getQueryParameter("data");
        if (data == null) {
            data = "";
        }
        if ("call".equals(uri.getHost())) {
            BridgeHandler handler = mHandlers.get(name);
            if (handler == null) {
                handler = mDefaultHandler;
            }
            if (handler == null) {
                return;
            }
            final String callbackId = uri.getQueryParameter("callbackId");
            handler.handler(data, new CallBackFunction() {
                @Override
                public void onCallBack(String reply) {
                    if (callbackId != null) {
                        runScript("window._yyBridgeReply(" + JSONObject.quote(callbackId) + ","
                                + JSONObject.quote(reply == null ? "" : reply) + ")");
                    }
                }
            });
        } else if ("reply".equals(uri.getHost())) {
            CallBackFunction callBack = mPending.remove(name);
            if (callBack != null) {
                callBack.onCallBack(data);
            }
        }
    }

    private void runScript(final String script) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            evaluateJavascript(script, null);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript(script, null);
                }
            });
        }
    }
}
