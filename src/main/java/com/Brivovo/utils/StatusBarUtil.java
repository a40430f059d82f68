/*
 * Sets the window's status bar to transparent or to a colour resource, and picks light or dark
 * status bar icons through the decor view's system UI flags. transparencyBar and setLightStatusBar
 * each write the whole flag set, so whichever runs last decides whether content lies under the
 * bar.
 */
package com.Brivovo.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏样式
 */
public class StatusBarUtil {

    /** 透明状态栏，内容延伸到状态栏下面 */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        // A translucent status bar would lay its own scrim over the colour set below. The window
        // must draw system bar backgrounds for setStatusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /** 状态栏背景色，colorId 为颜色资源 id */
    public static void setStatusBarColor(Activity activity, int colorId) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // colorId is resolved as a colour resource, not used as an ARGB value.
        window.setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * 状态栏字体、图标颜色
     *
     * @param dark         true 黑色字体图标，false 白色（黑色只在 Android 6.0 以上有效）
     * @param isFullScreen true 内容延伸到状态栏下面，false 内容在状态栏下方
     */
    public static void setLightStatusBar(Activity activity, boolean dark, boolean isFullScreen) {
        // Starts from no flags, so flags set earlier on the decor view, such as those from
        // transparencyBar, are replaced rather than merged. For example, dark true with
        // isFullScreen false on Android 6.0 leaves only the light-status-bar flag.
        int flags = View.SYSTEM_UI_FLAG_VISIBLE;
        if (isFullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        }
        if (dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
