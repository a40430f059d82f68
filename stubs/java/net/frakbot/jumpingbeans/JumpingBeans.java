// Stand-in for the JumpingBeans library (net.frakbot.jumpingbeans): not served by the registry.
// Written from the app's builder calls: the chosen characters of a TextView hop in turn.
package net.frakbot.jumpingbeans;

import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Raises the characters [start, end) of the TextView's text by a third of their height: one
 * after the other within each loop (wave), or all together every half loop. Runs on the main
 * Handler until stopJumping() or until the view leaves the window.
 */
public final class JumpingBeans {

    private final TextView mTextView;
    private final int mStart;
    private final int mEnd;
    private final boolean mWave;
    private final int mLoopDuration;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mStep;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mTextView.isShown()) {
                showStep();
            }
            mStep++;
            mHandler.postDelayed(this, stepDelay());
        }
    };

    private JumpingBeans(Builder builder) {
        mTextView = builder.textView;
        mStart = builder.start;
        mEnd = builder.end;
        mWave = builder.wave;
        mLoopDuration = builder.loopDuration;
        mTextView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopJumping();
            }
        });
        mHandler.post(mTick);
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Stops the animation and leaves the text flat. */
    public void stopJumping() {
        mHandler.removeCallbacks(mTick);
        mTextView.setText(plainCopy());
    }

    private int stepDelay() {
        int chars = Math.max(1, mEnd - mStart);
        return Math.max(16, mWave ? mLoopDuration / chars : mLoopDuration / 2);
    }

    private void showStep() {
        SpannableString text = plainCopy();
        int end = Math.min(mEnd, text.length());
        if (mStart >= end) {
            return;
        }
        if (mWave) {
            int index = mStart + mStep % (end - mStart);
            text.setSpan(new JumpSpan(), index, index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (mStep % 2 == 0) {
            text.setSpan(new JumpSpan(), mStart, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mTextView.setText(text);
    }

    private SpannableString plainCopy() {
        SpannableString text = new SpannableString(mTextView.getText());
        for (JumpSpan span : text.getSpans(0, text.length(), JumpSpan.class)) {
            text.removeSpan(span);
        }
        return text;
    }

    private static class JumpSpan extends MetricAffectingSpan {
        @Override
        public void updateMeasureState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() / 3);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift += (int) (tp.ascent() / 3);
        }
    }

    public static class Builder {
        private final TextView textView;
        private int start;
        private int end;
        private boolean wave;
        private int loopDuration = 1300;

        Builder(TextView textView) {
            this.textView = textView;
            this.end = textView.getText().length();
        }

        /**
         * The range is not checked in this stub. The library throws IllegalArgumentException for a
         * reversed range or one outside the text. Here the end is only clamped to the text length
         * when a step is drawn, and an empty range just draws nothing.
         */
        public Builder makeTextJump(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        public Builder setIsWave(boolean wave) {
            this.wave = wave;
            return this;
        }

        public Builder setLoopDuration(int loopDuration) {
            this.loopDuration = loopDuration;
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(this);
        }
    }
}
