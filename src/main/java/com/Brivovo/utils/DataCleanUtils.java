/*
 * Clears cached data: Glide's image disk cache on a new background thread, and everything inside
 * the app's internal and external cache directories, which themselves are kept.
 */
package com.Brivovo.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * 清除缓存
 */
public class DataCleanUtils {

    /** 清除 Glide 的图片磁盘缓存（Glide 要求在后台线程执行） */
    public static void clearImageDiskCache(final Context context) {
        // The application context keeps the thread from holding an Activity alive.
        final Context appContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(appContext).clearDiskCache();
            }
        }).start();
    }

    /** 清除 App 的缓存目录（内部和外部 cache） */
    public static void clear(Context context) {
        deleteChildren(context.getCacheDir());
        deleteChildren(context.getExternalCacheDir());
    }

    private static void deleteChildren(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children go first because File.delete fails on a non-empty directory.
                deleteChildren(file);
            }
            file.delete();
        }
    }
}
