/*
 * Draws five stars in a row, each first in grey and then in amber clipped to the share the mark
 * covers, and lets touches set a whole-star mark when touch is on. setStarMark clamps and redraws,
 * and onDraw places stars with starSize. onTouchEvent maps a touch x back to a star with the same
 * size-and-gap spacing, so drawing and touch line up only while both keep using starSize.
 */
package com.Brivovo.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five stars filled up to the mark (0 to 5, fractions fill part of a star). When touch is
 * on, touching or dragging sets the mark to the touched star.
 */
public class StarBar extends View {
    private static final int STAR_COUNT = 5;
    private float starMark = 0f;
    private boolean canTouch = false;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(Color.parseColor("#DDDDDD"));
        fillPaint.setColor(Color.parseColor("#FFB400"));
    }

    public void setStarMark(float mark) {
        // Clamps into 0..5, so 7 becomes 5 and -1 becomes 0, then asks for a redraw.
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public float getStarMark() {
        return starMark;
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /** Gap between stars, a quarter of a star. */
    private float starSize() {
        // Returns the side of one star: five stars plus four quarter-star gaps span six star
        // widths, so a 120 px wide view gives 20, unless the height is smaller.
        float byWidth = getWidth() / (STAR_COUNT + (STAR_COUNT - 1) * 0.25f);
        return Math.min(byWidth, getHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for 14 dp stars: at density 2 that is 28 px tall and 28 × 6 = 168 px wide, which
        // resolveSize may cut down to the parent's limit.
        int size = Math.round(14 * getResources().getDisplayMetrics().density);
        int width = Math.round(size * (STAR_COUNT + (STAR_COUNT - 1) * 0.25f));
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        float gap = size * 0.25f;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = i * (size + gap);
            buildStar(left, 0, size);
            canvas.drawPath(starPath, emptyPaint);
            // For a mark of 3.5, stars 0 to 2 get 1, star 3 gets 0.5 so only its left half is
            // clipped and painted, and star 4 gets a negative share and stays grey.
            float fill = Math.min(1f, starMark - i);
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, 0, left + size * fill, size);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
        }
    }

    private void buildStar(float left, float top, float size) {
        starPath.reset();
        float cx = left + size / 2f;
        float cy = top + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        // Ten points 36 degrees apart, starting straight up at -90 degrees, alternate between the
        // outer radius and an inner one of 0.4 times it to trace the five points.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float r = (i % 2 == 0) ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float size = starSize();
                // A star plus its gap is 1.25 star widths, so with 20 px stars a touch at x = 30
                // gives 30 / 25 = 1 and selects star 2; the clamp keeps the mark a whole number
                // from 1 to 5.
                int star = (int) (event.getX() / (size * 1.25f)) + 1;
                setStarMark(Math.max(1, Math.min(STAR_COUNT, star)));
                return true;
            default:
                return true;
        }
    }
}
