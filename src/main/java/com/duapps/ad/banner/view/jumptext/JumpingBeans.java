package com.duapps.ad.banner.view.jumptext;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.TextView;

/**
 * 文字后面跳动的省略号：with(textView).appendJumpingDots().build()
 */
public final class JumpingBeans {
    private static final String DOTS = "...";
    private static final int LOOP_MILLIS = 1300;

    private JumpingBeans() {
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    public static class Builder {
        private final TextView mTextView;
        private SpannableStringBuilder mText;
        private int mStart;

        Builder(TextView textView) {
            mTextView = textView;
            mText = new SpannableStringBuilder(textView.getText());
            mStart = mText.length();
        }

        public Builder appendJumpingDots() {
            mStart = mText.length();
            mText.append(DOTS);
            return this;
        }

        public JumpingBeans build() {
            for (int i = mStart; i < mText.length(); i++) {
                int delay = (i - mStart) * LOOP_MILLIS / (2 * DOTS.length());
                mText.setSpan(new JumpingSpan(mTextView, delay), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mTextView.setText(mText);
            return new JumpingBeans();
        }
    }

    /** 一个跳动的字符：按动画的进度把基线上移半个字高 */
    private static class JumpingSpan extends MetricAffectingSpan
            implements ValueAnimator.AnimatorUpdateListener {
        private final TextView mTextView;
        private float mShift;

        JumpingSpan(TextView textView, int delay) {
            mTextView = textView;
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1, 0, 0);
            animator.setDuration(LOOP_MILLIS);
            animator.setStartDelay(delay);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(this);
            animator.start();
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            mShift = (Float) animation.getAnimatedValue();
            mTextView.invalidate();
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.baselineShift -= (int) (tp.getTextSize() * mShift / 2);
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
        }
    }
}
