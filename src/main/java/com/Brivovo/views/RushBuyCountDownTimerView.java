package com.Brivovo.views;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Count-down shown as "HH:MM:SS" that ticks once a second after start() and stops at 00:00:00.
 */
public class RushBuyCountDownTimerView extends AppCompatTextView {
    private long secondsLeft;
    /** elapsedRealtime at which the count reaches zero; 0 while not started. */
    private long deadline;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft = Math.max(0, (deadline - SystemClock.elapsedRealtime() + 999) / 1000);
            show();
            if (secondsLeft > 0) {
                postDelayed(this, 1000);
            }
        }
    };

    public RushBuyCountDownTimerView(Context context) {
        super(context);
    }

    public RushBuyCountDownTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hours may exceed 24 (the callers fold days into hours). Negative parts, or minutes or
     * seconds of 60 and above, throw IllegalArgumentException.
     */
    public void setTime(String hour, String min, String sec) {
        long h = Long.parseLong(hour);
        long m = Long.parseLong(min);
        long s = Long.parseLong(sec);
        if (h < 0 || m < 0 || s < 0 || m >= 60 || s >= 60) {
            throw new IllegalArgumentException("bad count-down time " + hour + ":" + min + ":" + sec);
        }
        secondsLeft = h * 3600 + m * 60 + s;
        show();
    }

    /** Starts (or restarts) counting down from the time last set. */
    public void start() {
        deadline = SystemClock.elapsedRealtime() + secondsLeft * 1000;
        removeCallbacks(tick);
        postDelayed(tick, 1000);
    }

    private void show() {
        setText(String.format(Locale.US, "%02d:%02d:%02d", secondsLeft / 3600, secondsLeft / 60 % 60, secondsLeft % 60));
    }

    // Ticks stop while the view is off the window (e.g. a recycled list row) and catch up after.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (deadline > 0) {
            removeCallbacks(tick);
            post(tick);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(tick);
    }
}
