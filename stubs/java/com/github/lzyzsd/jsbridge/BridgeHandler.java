// Stand-in for the lzyzsd JsBridge library (com.github.lzyzsd.jsbridge): not served by the
// registry. See BridgeWebView for the bridge's URL scheme and page-side functions.
package com.github.lzyzsd.jsbridge;

/** A native handler the page calls by name; it answers through function (or not at all). */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
