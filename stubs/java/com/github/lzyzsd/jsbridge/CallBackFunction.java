// Stand-in for the lzyzsd JsBridge library (com.github.lzyzsd.jsbridge): not served by the
// registry. See BridgeWebView for the bridge's URL scheme and page-side functions.
package com.github.lzyzsd.jsbridge;

/** Carries one answer: a handler's reply to the page, or the page's reply to callHandler. */
public interface CallBackFunction {
    void onCallBack(String data);
}
