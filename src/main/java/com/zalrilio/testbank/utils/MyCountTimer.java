/*
 * Countdown for a TextView used as a button. While it runs, each tick disables the view, shows
 * starStr plus the whole seconds left and turns it gray. When time runs out, onFinish re-enables
 * it, shows endStr and restores the blue-green background.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.zalrilio.testbank.R;

public class MyCountTimer extends CountDownTimer {
    private String starStr, endStr;
    private TextView btn;
    private Context context;
    private boolean isTink = false;
    public static final int TIME_COUNT = 31000;

    public MyCountTimer(Context context, long millisInFuture, long countDownInterval, TextView btn, String starStr, String endStr) {
        //参数依次为总时长, 和计时的时间间隔
        super(millisInFuture, countDownInterval);
        this.context = context;
        this.btn = btn;
        this.endStr = endStr;
        this.starStr = starStr;
    }

    /**
     * Stays true after cancel(), because CountDownTimer does not call onFinish on cancel, and the
     * button also stays disabled.
     */
    public boolean isTink() {
        return isTink;
    }

    @Override
    public void onFinish() {
        //计时完毕
        btn.setPadding(0, 0, 0, 3);
        btn.setText(endStr);
        btn.setEnabled(true);
        btn.setTextColor(context.getResources().getColor(R.color.white));
        btn.setBackgroundResource(R.drawable.btn_code_blue_green_select);
        isTink = false;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        //计时过程
        btn.setTextColor(context.getResources().getColor(R.color.white));
        btn.setEnabled(false);//防止重复点击
        // Whole seconds come from integer division: 30500 ms left shows starStr followed by "30".
        btn.setText(starStr + millisUntilFinished / 1000);
        btn.setBackgroundResource(R.drawable.bg_gray);
        isTink = true;
    }
}
