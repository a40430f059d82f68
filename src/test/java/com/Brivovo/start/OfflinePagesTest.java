/*
 * Checks the offline page bundles: MainActivity asks for storage permission, and only once it is
 * granted does OfflineService fetch a bundle, unpack it under UrlManager.FILE_PATH and record its
 * host through OfflineDataUtils and the saved zip list. Web views then answer requests for that
 * host from the unpacked files and keep their progress bar hidden, while other hosts and files not
 * in the bundle are left to the network. A second version check with the same version must not
 * fetch again. The service is set up and bound by hand so MainActivity talks to the instance the
 * test holds.
 */
package com.Brivovo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.Brivovo.R;
import com.Brivovo.activity.MainActivity;
import com.Brivovo.activity.ProductDeatilActivity;
import com.Brivovo.activity.SettingDeatilActivity;
import com.Brivovo.db.utils.OfflineDataUtils;
import com.Brivovo.net.JumpUrlManager;
import com.Brivovo.net.UrlManager;
import com.Brivovo.offline.HostListBean;
import com.Brivovo.services.OfflineService;
import com.Brivovo.utils.SharePerfaceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/** OfflineService fetches and records the page bundles; the web views serve a cached host from them. */
public class OfflinePagesTest extends StartBase {

    /**
     * Host of the bundle, the same one the WAP product prefix points at.
     */
    private static final String HOST = "wap-v2.shop.example";

    /**
     * Passes a minimal main-frame GET for url to the web view's client; the result is the local
     * response, or null when the request is left to the network.
     */
    private static WebResourceResponse load(WebView web, String url) {
        return shadowOf(web).getWebViewClient().shouldInterceptRequest(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        });
    }

    private static String body(WebResourceResponse response) throws Exception {
        // Reads the whole response as UTF-8; the stream is consumed, so each response can be read
        // once.
        return new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void bundlesAreFetchedAfterTheStoragePermissionAndServeTheirHost() throws Exception {
        returning();
        OfflineService service = Robolectric.setupService(OfflineService.class);
        // Binding to OfflineService now yields this instance's binder, so the service MainActivity
        // binds to is the one under test.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OfflineService.class), service.onBind(null));
        MainActivity main = main(new Intent());
        waitFor("the storage permission request", () -> shadowOf(main).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // refused: the settings hint shows and nothing is fetched
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        quiet();
        // "wap1" is the id the bundle is recorded under; null means nothing was stored.
        assertNull(OfflineDataUtils.queryById("wap1"));

        // Permissions are granted on the application as well as reported granted in the callback.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitFor("the recorded bundle", () -> !SharePerfaceUtils.getZipFile(app).isEmpty());
        HostListBean host = OfflineDataUtils.queryById("wap1");
        assertEquals(HOST, host.getHost());
        File index = new File(UrlManager.FILE_PATH + HOST + "/index.html");
        // The first file entry points at the unpacked index.html of the host.
        assertEquals(index.getAbsolutePath(), host.getFileList().get(0).getLocalPath());
        assertTrue(index.isFile());
        // Version "1" is recorded for the bundle; the later repeat check compares against it.
        assertEquals("1", SharePerfaceUtils.getZipFile(app).get(0).getVersion());

        // a product route of that host: its page comes from the bundle, with no progress bar
        JumpUrlManager.JumpToActivity(main, "myclient://Explorer/ProductDetail?sku=BV1001&navigationTitle=Floral", "");
        ProductDeatilActivity product = Robolectric.buildActivity(ProductDeatilActivity.class,
                next(main, ProductDeatilActivity.class)).setup().get();
        WebView web = product.findViewById(R.id.webview);
        // Progress 40 would show the bar for a network page; for the bundled host it stays hidden.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.GONE, product.findViewById(R.id.progressBar_webview).getVisibility());
        WebResourceResponse page = load(web, "https://" + HOST + "/");
        assertEquals("text/html", page.getMimeType());
        // The host root is answered with the bundle's index, which redirects with location.replace
        // to the server's product path.
        assertTrue(body(page).contains("location.replace('" + server.baseUrl() + "/product/'"));
        // A deeper path of the host is also answered with an HTML page from the bundle.
        assertTrue(body(load(web, "https://" + HOST + "/en-US/product/BV1001")).contains("<title>Shop</title>"));
        // A file the bundle lacks gets null and so loads normally.
        assertNull(load(web, "https://" + HOST + "/app.js"));
        // Pages of another host are never intercepted.
        assertNull(load(web, server.baseUrl() + "/page/faqUrl"));

        // the same version is not fetched again
        assertTrue(index.delete());
        boolean[] checked = {false};
        // The check writes to the ZipFileEntity preferences, so the listener marks when it has
        // finished.
        SharedPreferences.OnSharedPreferenceChangeListener listener = (prefs, key) -> checked[0] = true;
        app.getSharedPreferences("ZipFileEntity", 0).registerOnSharedPreferenceChangeListener(listener);
        service.initWapVersion();
        waitFor("the versions checked", () -> checked[0]);
        assertFalse(index.exists());

        // a page of another host shows its progress
        SettingDeatilActivity other = Robolectric.buildActivity(SettingDeatilActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "/page/faqUrl").putExtra("title", "FAQ")).setup().get();
        WebView otherWeb = other.findViewById(R.id.webview);
        shadowOf(otherWeb).getWebChromeClient().onProgressChanged(otherWeb, 40);
        assertEquals(View.VISIBLE, other.findViewById(R.id.progressBar_webview).getVisibility());
    }
}
