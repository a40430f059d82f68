/*
 * Splits its padded height evenly among 27 letters, maps the touch y to a letter index, and
 * redraws on every touch. onDraw shifts each letter left by a raised cosine of its distance from
 * the finger. mTouchY is -1 when the bar is not touched, which turns the wave off. mChoose keeps
 * the last letter after release, so that letter stays highlighted and touching it again reports
 * nothing.
 */
package com.Brivovo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Letter side bar (A to Z, then #). Touching or dragging over it reports the letter under the
 * finger to the OnLetterChangeListener, once per change; while touched, the letters near the
 * finger bulge out to the left in a wave and the current one is highlighted.
 */
public class AZWaveSideBarView extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mWaveWidth;
    private OnLetterChangeListener mListener;
    private int mChoose = -1;
    private float mTouchY = -1;

    public interface OnLetterChangeListener {
        void onLetterChange(String letter);
    }

    public AZWaveSideBarView(Context context) {
        this(context, null);
    }

    public AZWaveSideBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        mTextPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mWaveWidth = 30 * density;
    }

    public void setOnLetterChangeListener(OnLetterChangeListener listener) {
        mListener = listener;
    }

    private float itemHeight() {
        // For example, 540 px of height with no padding gives 20 px per letter.
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        // Letters are centre-aligned, so x is their centre, one text size in from the right edge.
        float x = getWidth() - getPaddingRight() - mTextPaint.getTextSize();
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        for (int i = 0; i < LETTERS.length; i++) {
            float centerY = getPaddingTop() + itemHeight * (i + 0.5f);
            float offset = 0;
            if (mTouchY >= 0) {
                // Raised cosine over three letters either side of the finger.
                float distance = Math.abs(centerY - mTouchY) / (itemHeight * 3);
                if (distance < 1) {
                    // The offset is the full wave width at distance 0, half at 0.5 and zero from 1
                    // onward. At density 3 that is 90, 45 and 0 px.
                    offset = mWaveWidth * (float) (1 + Math.cos(Math.PI * distance)) / 2;
                }
            }
            mTextPaint.setColor(i == mChoose ? Color.parseColor("#FF4081") : Color.parseColor("#666666"));
            mTextPaint.setFakeBoldText(i == mChoose);
            canvas.drawText(LETTERS[i], x - offset, centerY - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                mTouchY = event.getY();
                // For example, y = 250 with 20 px items and no padding gives index 12, "M".
                int index = (int) ((mTouchY - getPaddingTop()) / itemHeight());
                // Clamping makes drags above or below the bar pick "A" or "#" instead of going out
                // of range.
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                if (index != mChoose) {
                    mChoose = index;
                    if (mListener != null) {
                        mListener.onLetterChange(LETTERS[index]);
                    }
                }
                invalidate();
                // Returning true on DOWN keeps the later MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing mTouchY flattens the wave on the next draw.
                mTouchY = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
