package com.prinovio.pcooler;

import android.os.CountDownTimer;

/**
 * Countdown whose onTick and onFinish are empty, so starting one runs the timer but nothing
 * happens when it ticks or ends.
 */
public class TimerTick extends CountDownTimer {
    /**
     * @param millisInFuture    The number of millis in the future from the call
     *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
     *                          is called.
     * @param countDownInterval The interval along the way to receive
     *                          {@link #onTick(long)} callbacks.
     */
    public TimerTick(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {

    }
}
