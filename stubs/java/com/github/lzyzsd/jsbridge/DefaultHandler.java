// Stand-in for the lzyzsd JsBridge library (com.github.lzyzsd.jsbridge): not served by the
// registry. See BridgeWebView for the bridge's URL scheme and page-side functions.
package com.github.lzyzsd.jsbridge;

/**
 * Takes the page's calls to names no handler is registered under; it answers with an empty
 * string so the page's callback is not left waiting.
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack("");
        }
    }
}
