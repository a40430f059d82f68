/*
 * Two checks: whether an Activity can still take UI work, and whether a context lays out right to
 * left.
 */
package com.Brivovo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Activity 状态
 */
public class ActivityManagerUtils {

    /** Activity 为 null、正在结束或已销毁 */
    public static boolean isDestory(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /** 当前是否从右到左布局（如阿拉伯语） */
    public static boolean isRTL(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }
}
