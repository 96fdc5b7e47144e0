/*
 * Drives a TextView through a timed countdown. start disables the view and creates a new
 * CountDownTimer whose ticks rewrite the text. reset, called when the timer finishes or by the
 * owner, cancels the timer and restores the text captured at construction. setCountDownMillis and
 * setCountDownColor take effect only if called before start.
 */
package com.cysatec.kinggrid.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.cysatec.kinggrid.R;

/**
 * Counts down on a "send code" button: while it runs the button is disabled and shows the seconds
 * left; at the end, or on reset, it is enabled again with its original text.
 */
public class CountDownHelper {

    private TextView textView;
    private CharSequence originalText;
    private long countDownMillis = 60000L;
    /**
     * Both colours stay 0, which is fully transparent, until setCountDownColor is called.
     */
    private int countingColor;
    private int finishedColor;
    private CountDownTimer timer;

    public CountDownHelper(TextView textView) {
        this.textView = textView;
        // The text is captured once here, so reset restores the text the view had when the helper
        // was made, not any text set later.
        this.originalText = textView.getText();
    }

    public CountDownHelper setCountDownMillis(long millis) {
        this.countDownMillis = millis;
        return this;
    }

    /**
     * Both are colour resource ids: the text colour while counting and after it ends.
     */
    public CountDownHelper setCountDownColor(int countingColorRes, int finishedColorRes) {
        this.countingColor = textView.getResources().getColor(countingColorRes);
        this.finishedColor = textView.getResources().getColor(finishedColorRes);
        return this;
    }

    public CountDownHelper start() {
        textView.setEnabled(false);
        textView.setTextColor(countingColor);
        timer = new CountDownTimer(countDownMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick of a 60 s countdown shows 60.
                long seconds = (millisUntilFinished + 999) / 1000;
                textView.setText(textView.getResources().getString(R.string.count_down_seconds, seconds));
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
        return this;
    }

    public void reset() {
        // reset may run before start, when there is no timer yet. Called from onFinish, it cancels
        // a timer that has already finished, which does nothing.
        if (timer != null) {
            timer.cancel();
        }
        textView.setEnabled(true);
        textView.setText(originalText);
        textView.setTextColor(finishedColor);
    }
}
