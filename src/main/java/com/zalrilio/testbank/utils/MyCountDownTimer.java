/*
 * A CountDownTimer that ignores its ticks and, when time runs out, calls the TimeListener given
 * through setTimeListener.
 */
package com.zalrilio.testbank.utils;

import android.os.CountDownTimer;

public class MyCountDownTimer extends CountDownTimer {
    private TimeListener listener;
    public static final int TIME_COUNT = 20;

    public interface TimeListener {
        void timeOver();
    }

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
        //参数依次为总时长, 和计时的时间间隔
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {    //计时完毕
        // The listener must be set before the timer finishes, or this call throws
        // NullPointerException.
        listener.timeOver();
    }

    @Override
    public void onTick(long millisUntilFinished) {  //计时过程
    }


    public void setTimeListener(TimeListener listener) {
        this.listener = listener;
    }
}
