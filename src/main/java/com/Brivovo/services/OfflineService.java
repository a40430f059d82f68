/*
 * Callers obtain the service through bindService, which passes the running instance to a listener,
 * and then call initWapVersion. That method requests the bundle versions and, on a "0" response,
 * hands the list to a new thread. There, updateHosts skips bundles already in place and downloads
 * and unzips the rest with a client of its own. It stores every new host record in one insert and
 * only then saves the version list. Download, unzip and start steps each log a Firebase Analytics
 * event tagged with the host.
 */
package com.Brivovo.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.Brivovo.application.MyApplication;
import com.Brivovo.attribution.GAUtils;
import com.Brivovo.db.utils.OfflineDataUtils;
import com.Brivovo.moudle.ResponseHeader;
import com.Brivovo.moudle.UserEntity;
import com.Brivovo.moudle.ZipFileEntity;
import com.Brivovo.net.UrlManager;
import com.Brivovo.offline.FileListBean;
import com.Brivovo.offline.HostListBean;
import com.Brivovo.utils.JsonUtils;
import com.Brivovo.utils.SharePerfaceUtils;
import com.example.network.okhttp.okhttp.HeaderEntity;
import com.example.network.okhttp.okhttp.OkHttpManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 离线包更新: bound by MainActivity. initWapVersion reads the page bundles of UrlManager.Wap_Versions
 * (list[]{hostId, host, version, zipUrl}), downloads each bundle whose version changed, unzips it
 * under UrlManager.FILE_PATH + host and records the host and its files through OfflineDataUtils.
 * The versions of the bundles in place are kept with SharePerfaceUtils.saveZipFile.
 */
public class OfflineService extends Service {
    private static final String TAG = "OfflineService";

    private final IBinder mBinder = new OfflineBinder();
    /**
     * Created on the first download and reused afterwards. Only the worker threads started from
     * initWapVersion use it.
     */
    private OkHttpClient mClient;

    public interface BindListener {
        /** binder is the service, or null when the bound service is not this one. */
        void bindSuccess(OfflineService binder);
    }

    public class OfflineBinder extends Binder {
        public OfflineService getService() {
            return OfflineService.this;
        }
    }

    /**
     * Binds context to the service (starting it if needed); listener gets the service once bound.
     * The returned connection is what the caller unbinds.
     */
    public static ServiceConnection bindService(Context context, final BindListener listener) {
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The instanceof check hands the listener null instead of throwing
                // ClassCastException when the binder is not this service's own binder.
                listener.bindSuccess(service instanceof OfflineBinder ? ((OfflineBinder) service).getService() : null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running. It then stays alive while any
        // connection remains bound.
        context.bindService(new Intent(context, OfflineService.class), connection, Context.BIND_AUTO_CREATE);
        return connection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void initWapVersion() {
        logEvent(GAUtils.GA_OFFLINE_START_UPDATE, "");
        HeaderEntity header = new HeaderEntity();
        // If reading the saved user throws for any reason, the request goes out with an empty cid
        // and the separately chosen currency. This includes a null user failing at getMemberId.
        try {
            UserEntity user = SharePerfaceUtils.getUser(this);
            header.setCid(user.getMemberId());
            header.setCurrency(user.getCurrency());
        } catch (Exception e) {
            header.setCid("");
            header.setCurrency(SharePerfaceUtils.getCurrencyChoose(this));
        }
        // The request is asynchronous, so initWapVersion returns before any bundle is checked.
        OkHttpManager.getInstance(this).requestAsyn(UrlManager.Wap_Versions, header, 0, new HashMap<String, String>(),
                new OkHttpManager.ReqCallBack<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        try {
                            JSONObject response = new JSONObject(result).getJSONObject("response");
                            ResponseHeader responseHeader = JsonUtils.fromJsonObject(
                                    response.getJSONObject("header").toString(), ResponseHeader.class);
                            if (!responseHeader.getRspCode().equals("0")) {
                                return;
                            }
                            // A missing header or list throws JSONException, which lands in the
                            // catch below. Nothing is downloaded and no versions are saved until
                            // the next call.
                            final List<ZipFileEntity> list = JsonUtils.fromJsonList(
                                    response.getJSONArray("list").toString(), ZipFileEntity.class);
                            // Downloads and unzipping run off the main thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Needed because downloadAndUnzip uses the blocking execute
                                    // call. No handle to the thread is kept.
                                    updateHosts(list);
                                }
                            }).start();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        Log.e(TAG, "wap versions: " + errorMsg);
                    }
                });
    }

    /**
     * A bundle is fetched again unless the same host id was saved with the same version and is
     * still recorded. Hosts that fail keep their old record and are tried on the next start.
     */
    private void updateHosts(List<ZipFileEntity> list) {
        // May be null when nothing has been saved yet. isInPlace treats that as no bundle being in
        // place.
        List<ZipFileEntity> saved = SharePerfaceUtils.getZipFile(this);
        // Collects exactly what will be saved as current: skipped entries plus freshly unpacked
        // ones. Failed hosts, and hosts missing from the server list, are left out, so they are
        // not treated as current next time.
        List<ZipFileEntity> inPlace = new ArrayList<>();
        List<HostListBean> updated = new ArrayList<>();
        for (ZipFileEntity zip : list) {
            if (isInPlace(zip, saved)) {
                inPlace.add(zip);
                continue;
            }
            HostListBean bean = downloadAndUnzip(zip);
            if (bean != null) {
                updated.add(bean);
                inPlace.add(zip);
            }
        }
        // Example: the server lists A v2 and B v3, while A v2 and B v2 are saved and A is still in
        // the database. A goes straight to inPlace and B is downloaded. If B unpacks, [B] is
        // inserted and [A v2, B v3] is saved. If the insert fails, the save is skipped, so B
        // downloads again next run.
        if (!updated.isEmpty() && !OfflineDataUtils.insertMultiple(updated)) {
            return;
        }
        SharePerfaceUtils.saveZipFile(inPlace, this);
    }

    private boolean isInPlace(ZipFileEntity zip, List<ZipFileEntity> saved) {
        if (saved == null) {
            return false;
        }
        for (ZipFileEntity old : saved) {
            // A saved entry with the same host id but another version is passed over, so any
            // version change leads to a download.
            if (zip.getHostId().equals(old.getHostId()) && zip.getVersion().equals(old.getVersion())) {
                // The first entry that matches decides the result. It counts only if the database
                // still holds the host, so a cleared database forces a download even when versions
                // match.
                return OfflineDataUtils.queryById(zip.getHostId()) != null;
            }
        }
        return false;
    }

    /**
     * Replaces UrlManager.FILE_PATH + host with the bundle's files; returns the host record with one
     * FileListBean per file, or null when the download or unzip fails.
     */
    private HostListBean downloadAndUnzip(ZipFileEntity zip) {
        // A relative zipUrl such as "/zip/a.zip" is appended to MainURL exactly as given, with no
        // slash added.
        String url = zip.getZipUrl().startsWith("http") ? zip.getZipUrl() : UrlManager.MainURL + zip.getZipUrl();
        if (mClient == null) {
            mClient = new OkHttpClient();
        }
        File dir = new File(UrlManager.FILE_PATH + zip.getHost());
        // try-with-resources closes the response and its body stream on every exit, including the
        // early null returns.
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) {
                logEvent(GAUtils.GA_Offline_Zip_Download_Failed, zip.getHost());
                return null;
            }
            logEvent(GAUtils.GA_Offline_Zip_Download_Success, zip.getHost());
            // The old folder is removed only after a successful HTTP status, so a failed download
            // leaves the previous files in place.
            deleteFile(dir);
            dir.mkdirs();
            // The trailing separator stops a sibling folder from passing the prefix test when its
            // name begins with the host name, such as folder "ab" next to host "a".
            String root = dir.getCanonicalPath() + File.separator;
            List<FileListBean> files = new ArrayList<>();
            ZipInputStream zis = new ZipInputStream(response.body().byteStream());
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                // An entry named "../x.js" canonicalizes to the parent of dir and fails the check
                // below.
                File out = new File(dir, entry.getName());
                // Entries that would land outside the host's folder are skipped.
                if (!out.getCanonicalPath().startsWith(root)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // A zip may list a file without its folder entry, so parents are created for each
                // file.
                out.getParentFile().mkdirs();
                // ZipInputStream reports end of stream at the end of the current entry, so copy
                // stops there and the loop moves to the next entry.
                copy(zis, out);
                files.add(fileBean(zip, entry.getName(), out));
            }
            zis.close();
            logEvent(GAUtils.GA_OFFLINE_ZIP_HOST, zip.getHost());
            // The file list may be empty when the zip had no regular entries. The host is still
            // returned and recorded.
            return new HostListBean(zip.getHostId(), zip.getHost(), files);
        } catch (IOException e) {
            e.printStackTrace();
            logEvent(GAUtils.GA_OFFLINE_ZIP_HOST_FAILED, zip.getHost());
            return null;
        }
    }

    /**
     * fileId and url both use the entry name, and notRewrite is always "0". type is the text after
     * the last dot: "static/app.min.js" gives "js" and "LICENSE" gives "".
     */
    private static FileListBean fileBean(ZipFileEntity zip, String name, File out) {
        FileListBean file = new FileListBean();
        file.setHostId(zip.getHostId());
        file.setFileId(name);
        file.setLocalPath(out.getAbsolutePath());
        file.setNotRewrite("0");
        int dot = name.lastIndexOf('.');
        file.setType(dot >= 0 ? name.substring(dot + 1) : "");
        file.setUrl(zip.getHost() + "/" + name);
        file.setVersion(zip.getVersion());
        return file;
    }

    /**
     * Only the output file is closed. The input stays open because it is the shared ZipInputStream
     * that still holds the later entries.
     */
    private static void copy(InputStream in, File out) throws IOException {
        try (OutputStream os = new FileOutputStream(out)) {
            // Only the n bytes read on each pass are written, so a short final read is not padded.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                os.write(buffer, 0, n);
            }
        }
    }

    /**
     * Depth-first, because File.delete fails on a non-empty folder. listFiles returns null for a
     * plain file or a missing path, which ends the recursion. Failed deletes are ignored.
     */
    private static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /**
     * Every event carries a "host" parameter, which is empty for the start event. It relies on the
     * application having already set up mFirebaseAnalytics.
     */
    private static void logEvent(String name, String host) {
        Bundle bundle = new Bundle();
        bundle.putString("host", host);
        MyApplication.mFirebaseAnalytics.logEvent(name, bundle);
    }
}
