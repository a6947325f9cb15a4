package com.fensazo.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A countdown that ticks every countDownInterval until millisInFuture has passed, on the thread
 * that created it. Unlike android.os.CountDownTimer it can pause and resume where it stopped;
 * start() begins again from the full time.
 */
public abstract class CountDownTimer {

    private final long millisInFuture;
    private final long countDownInterval;
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private long millisLeft;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            millisLeft -= countDownInterval;
            if (millisLeft <= 0) {
                millisLeft = 0;
                running = false;
                onFinish();
            } else {
                onTick(millisLeft);
                handler.postDelayed(this, countDownInterval);
            }
        }
    };

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public void start() {
        pause();
        millisLeft = millisInFuture;
        onTick(millisLeft);
        resume();
    }

    public void pause() {
        handler.removeCallbacks(tick);
        running = false;
    }

    public void resume() {
        if (!running && millisLeft > 0) {
            running = true;
            handler.postDelayed(tick, countDownInterval);
        }
    }
}
