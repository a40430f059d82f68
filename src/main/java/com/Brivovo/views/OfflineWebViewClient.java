/*
 * For each GET request whose host is in the offline host table, maps the URL path to a cached file
 * and serves it with a type guessed from its extension. It logs a Firebase event when it falls
 * back to the host's index page or finds no file. The host table is queried on every request, and
 * any request it does not answer goes to the bridge client's default handling.
 */
package com.Brivovo.views;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.db.HostListBeanDao;
import com.Brivovo.db.utils.OfflineDataUtils;
import com.Brivovo.net.UrlManager;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Bridge web view client that serves the pages of cached hosts (see OfflineService) from
 * UrlManager.FILE_PATH + host + path instead of the network. A path ending in "/" means its
 * index.html; a path with no file extension that has no file (a page route) gets the host's
 * index.html. Other requests, and files missing from the cache, load from the network.
 */
public class OfflineWebViewClient extends BridgeWebViewClient {
    private final String mUrl;

    public OfflineWebViewClient(BridgeWebView webView, String url) {
        super(webView);
        mUrl = url;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri uri = request.getUrl();
        String host = uri.getHost();
        if ("GET".equals(request.getMethod()) && host != null
                && !OfflineDataUtils.queryByQueryBuilder(HostListBeanDao.Properties.Host.eq(host)).isEmpty()) {
            String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
            if (path.endsWith("/")) {
                path = path + "index.html";
            }
            File file = new File(UrlManager.FILE_PATH + host + path);
            String lastSegment = path.substring(path.lastIndexOf('/') + 1);
            // A missing file with no dot in its last segment is treated as a page route, so
            // "/cart" serves "h/index.html". A missing "/a.js" gets no fallback.
            if (!file.isFile() && !lastSegment.contains(".")) {
                logEvent(GAUtils.GA_Offline_Web_Fallback_Url, uri.toString());
                file = new File(UrlManager.FILE_PATH + host + "/index.html");
            }
            if (file.isFile()) {
                try {
                    // The charset is always UTF-8, whatever the file type, and the open stream is
                    // handed to the WebView to read.
                    return new WebResourceResponse(mimeType(file.getName()), "UTF-8", new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    // If the file disappears between isFile and opening, the request falls through
                    // to the network like a missing file.
                    e.printStackTrace();
                }
            }
            // Reached whenever no file was served. This includes a route fallback whose index.html
            // is also missing, which logs both events.
            logEvent(GAUtils.GA_Offline_Web_Un_File_Url, uri.toString());
        }
        return super.shouldInterceptRequest(view, request);
    }

    private static String mimeType(String name) {
        // A name without a dot yields the whole name as its extension. "js" gets a JavaScript type
        // when MimeTypeMap returns null for it.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (type == null) {
            type = "js".equals(extension) ? "application/javascript" : "application/octet-stream";
        }
        return type;
    }

    private void logEvent(String name, String requestUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("url", requestUrl);
        // Records both the request URL and the page this client was created for.
        bundle.putString("page", mUrl);
        MyApplication.mFirebaseAnalytics.logEvent(name, bundle);
    }
}
