/*
 * Reads sort letters from the attached AZItemAdapter to find where groups start. getItemOffsets
 * reserves a title-height gap above each group start, onDraw paints the titles into those gaps,
 * and onDrawOver paints the sticky title over the rows. With any other adapter type nothing is
 * drawn, because every letter lookup then returns null.
 */
package com.Brivovo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a letter title bar above the first row of each letter group of an AZItemAdapter list, and
 * keeps the current group's title pinned at the top while scrolling.
 */
public class AZTitleDecoration extends RecyclerView.ItemDecoration {
    private final TitleAttributes mTitleAttributes;
    private final Paint mBackgroundPaint = new Paint();
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AZTitleDecoration(TitleAttributes attributes) {
        mTitleAttributes = attributes;
        mBackgroundPaint.setColor(attributes.mBackgroundColor);
        mTextPaint.setColor(attributes.mTextColor);
        mTextPaint.setTextSize(attributes.mTextSize);
    }

    /**
     * Returns null for other adapters and for out-of-range positions, including NO_POSITION (-1)
     * for views being removed, so callers treat those rows as belonging to no group.
     */
    private String letterAt(RecyclerView parent, int position) {
        if (!(parent.getAdapter() instanceof AZItemAdapter) || position < 0
                || position >= parent.getAdapter().getItemCount()) {
            return null;
        }
        return ((AZItemAdapter) parent.getAdapter()).getSortLetters(position);
    }

    private boolean isGroupStart(RecyclerView parent, int position) {
        String letter = letterAt(parent, position);
        // A row starts a group when it is the first row or its letter differs from the row before.
        // For example, letters A, A, B give group starts at 0 and 2.
        return letter != null && (position == 0 || !letter.equals(letterAt(parent, position - 1)));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (isGroupStart(parent, position)) {
            // Reserves the title height above a group's first row; onDraw fills exactly this gap.
            outRect.set(0, mTitleAttributes.mItemHeight, 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (isGroupStart(parent, position)) {
                // The gap ends at the child's top, so the bar runs from mItemHeight above the
                // child down to its top.
                int bottom = child.getTop();
                drawTitle(c, left, right, bottom - mTitleAttributes.mItemHeight, bottom, letterAt(parent, position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildCount() == 0) {
            return;
        }
        View first = parent.getChildAt(0);
        int position = parent.getChildAdapterPosition(first);
        String letter = letterAt(parent, position);
        if (letter == null) {
            return;
        }
        int top = parent.getPaddingTop();
        // The next group's title pushes the pinned one up as it arrives.
        if (!letter.equals(letterAt(parent, position + 1)) && first.getBottom() < top + mTitleAttributes.mItemHeight) {
            top = first.getBottom() - mTitleAttributes.mItemHeight;
        }
        drawTitle(c, parent.getPaddingLeft(), parent.getWidth() - parent.getPaddingRight(), top, top + mTitleAttributes.mItemHeight, letter);
    }

    private void drawTitle(Canvas c, int left, int right, int top, int bottom, String letter) {
        c.drawRect(left, top, right, bottom, mBackgroundPaint);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Centres the text vertically, since ascent is negative and descent positive. For example,
        // top 0, bottom 90, ascent -33 and descent 9 give a baseline of 45 + 12 = 57.
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        c.drawText(letter, left + mTitleAttributes.mTextPadding, baseline, mTextPaint);
    }

    /**
     * Title bar look: 30 dp high, light grey, 14 sp grey text with 16 dp left padding.
     */
    public static class TitleAttributes {
        int mItemHeight;
        int mTextPadding;
        float mTextSize;
        int mBackgroundColor = Color.parseColor("#F2F2F2");
        int mTextColor = Color.parseColor("#666666");

        public TitleAttributes(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
            // At density 3 the bar is 90 px high with 48 px of padding. The text size uses
            // scaledDensity, so it follows the user's font scale.
            mItemHeight = (int) (30 * density);
            mTextPadding = (int) (16 * density);
            mTextSize = 14 * scaledDensity;
        }
    }
}
