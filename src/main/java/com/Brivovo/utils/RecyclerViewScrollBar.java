/*
 * Draws a horizontal scroll indicator for a bound RecyclerView: a rounded grey track across the
 * whole view, and a colored thumb whose width and position follow the list's scroll range, visible
 * extent and offset. Each scroll callback invalidates the view, so the thumb is redrawn from fresh
 * values.
 */
package com.Brivovo.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 横向 RecyclerView 下方的滑动条：灰色底条上的滑块按列表横向滚动的位置和可见比例绘制。
 */
public class RecyclerViewScrollBar extends View {

    private static final int TRACK_COLOR = 0xFFE5E5E5;
    private static final int THUMB_COLOR = 0xFFE8445A;

    /**
     * The paint and rect are reused across draws to avoid allocating in onDraw.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private RecyclerView mRecyclerView;

    public RecyclerViewScrollBar(Context context) {
        super(context);
    }

    public RecyclerViewScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 跟随 recyclerView 的横向滚动（布局变化后 RecyclerView 也会回调 onScrolled） */
    public void bindRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        // Half the height as the corner radius gives round ends.
        float radius = height / 2;
        mPaint.setColor(TRACK_COLOR);
        mRect.set(0, 0, width, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        if (mRecyclerView == null) {
            return;
        }
        int range = mRecyclerView.computeHorizontalScrollRange();
        int extent = mRecyclerView.computeHorizontalScrollExtent();
        int offset = mRecyclerView.computeHorizontalScrollOffset();
        float thumbWidth = width;
        float left = 0;
        // When the content fits in view, the thumb fills the track, which also avoids dividing by
        // zero. With width 300, range 3000, extent 1000 and offset 1000, the thumb is 100 wide at
        // left 100.
        if (range > extent) {
            thumbWidth = width * extent / range;
            left = (width - thumbWidth) * offset / (range - extent);
        }
        mPaint.setColor(THUMB_COLOR);
        mRect.set(left, 0, left + thumbWidth, height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
    }
}
