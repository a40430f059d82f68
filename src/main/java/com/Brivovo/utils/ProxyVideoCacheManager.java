/*
 * Caches videos on disk, each under the MD5 of its URL. A lookup returns the local path when the
 * file exists and touches its time; otherwise it returns the network URL and queues one background
 * download, so a video plays from disk only from a later lookup. Downloads run one at a time, and
 * each finished file triggers a trim of least recently used files beyond 512 MB.
 */
package com.Brivovo.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 视频缓存：getProxyUrl 对已缓存完的视频返回本地文件路径；还没缓存的返回原地址，
 * 同时在后台下载到 cache/video-cache，下次播放就用本地文件。缓存超过 512MB 时删最久没用的文件。
 */
public class ProxyVideoCacheManager {

    /**
     * 536,870,912 bytes.
     */
    private static final long MAX_CACHE_SIZE = 512L * 1024 * 1024;

    private static ProxyVideoCacheManager sProxy;

    private final File mCacheDir;
    /**
     * URLs queued or downloading, guarded by this object's lock, so a URL is not fetched twice at
     * once.
     */
    private final Set<String> mLoading = new HashSet<>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient mClient = new OkHttpClient();

    private ProxyVideoCacheManager(Context context) {
        mCacheDir = new File(context.getCacheDir(), "video-cache");
    }

    public static synchronized ProxyVideoCacheManager getProxy(Context context) {
        if (sProxy == null) {
            // The application context is kept, so the singleton holds no Activity.
            sProxy = new ProxyVideoCacheManager(context.getApplicationContext());
        }
        return sProxy;
    }

    public synchronized String getProxyUrl(final String url) {
        final File file = new File(mCacheDir, md5(url));
        if (file.exists()) {
            // Touching the file marks it recently used for trim.
            file.setLastModified(System.currentTimeMillis());
            return file.getAbsolutePath();
        }
        // add returns false when the URL is already queued, which skips a second download.
        if (mLoading.add(url)) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    download(url, file);
                    // Removal takes the same lock as getProxyUrl, because it runs on the executor
                    // thread.
                    synchronized (ProxyVideoCacheManager.this) {
                        mLoading.remove(url);
                    }
                }
            });
        }
        return url;
    }

    private void download(String url, File file) {
        // Data goes to a .download file and is renamed only when complete, so exists() never sees
        // a partial video.
        File temp = new File(mCacheDir, file.getName() + ".download");
        try {
            mCacheDir.mkdirs();
            Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful()) {
                    return;
                }
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (temp.renameTo(file)) {
                trim();
            }
        } catch (Exception e) {
            Log.e("ProxyVideoCache", "cache failed: " + url, e);
        } finally {
            // Removes a partial file after a failure; after a successful rename the temp name no
            // longer exists, and this does nothing.
            temp.delete();
        }
    }

    /** 超过上限时按最后使用时间从旧到新删除 */
    private void trim() {
        File[] files = mCacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        // Oldest first until the total fits: 600 MB with a 100 MB oldest file deletes that file
        // and stops at 500 MB.
        for (int i = 0; i < files.length && total > MAX_CACHE_SIZE; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two lowercase hex digits, giving a 32-character name.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
