package com.Brivovo.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Header area placed above a refreshable list (id header_view in the list layouts). It draws only
 * its background, which HomeFragment tints to follow the banner colour.
 */
public class MyHeaderView extends FrameLayout {
    public MyHeaderView(Context context) {
        super(context);
    }

    public MyHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
