/*
 * Static readers of device facts from Build, the default Locale and Settings.Secure; each call
 * reads afresh with no caching, and only getAndroidId needs a Context, which OkHttpManager uses
 * for the deviceId header.
 */
package com.example.network.okhttp.okhttp;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * 手机系统信息
 */
public class PhoneUtils {

    /** 系统版本号，如 "10" */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** SDK 版本，如 29 */
    public static int getDeviceSDK() {
        return Build.VERSION.SDK_INT;
    }

    /** 手机厂商 */
    public static String getDeviceManufacturer() {
        return Build.MANUFACTURER;
    }

    /** 手机型号 */
    public static String getSystemModel() {
        return Build.MODEL;
    }

    /** 系统语言标签，如 "en-US"、"ar-EG" */
    public static String getSystemLanguage() {
        // Gives the hyphenated form, unlike the underscore form of Locale.toString.
        return Locale.getDefault().toLanguageTag();
    }

    /** Settings.Secure.ANDROID_ID */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
