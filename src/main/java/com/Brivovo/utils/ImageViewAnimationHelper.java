/*
 * Slides a tab indicator image to the tab at a given index over 200 ms.
 */
package com.Brivovo.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 标签下方指示线的移动动画：第 index 个标签对应平移 index * tabWidth（从右到左布局时传负数）。
 */
public class ImageViewAnimationHelper {

    private static final long DURATION = 200;

    private final ImageView mImageView;
    private final int mTabWidth;

    /** tabCount 个标签，每个宽 tabWidth 像素 */
    public ImageViewAnimationHelper(Context context, ImageView imageView, int tabCount, int tabWidth) {
        mImageView = imageView;
        mTabWidth = tabWidth;
    }

    public void startAnimation(int index) {
        // translationX is absolute, so index 2 with 120-pixel tabs lands at 240 pixels, however
        // many calls came before.
        mImageView.animate().translationX(index * mTabWidth).setDuration(DURATION).start();
    }
}
