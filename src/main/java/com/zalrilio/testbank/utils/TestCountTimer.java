/*
 * Countdown that drains a progress bar as time runs out and notifies a listener when it ends.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.ProgressBar;

/**
 * 答题倒计时
 * 
 */
public class TestCountTimer extends CountDownTimer {

	public static final int TIME_COUNT = 20;//总时间
	private Context context;
	private ProgressBar progressBar;
	private TimeListener listener;

	public TestCountTimer(Context context, long millisInFuture, long countDownInterval,ProgressBar ProgressBar) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.progressBar = ProgressBar;
	}

	@Override
	public void onFinish() {
		if(progressBar!=null){
			progressBar.setProgress(0);
		}
		// setTimeListener must be called before the countdown ends, because the listener is used
		// here without a null check.
		listener.timeOver();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Progress is the remaining milliseconds divided by 200; for example 12,000 ms left sets
		// 60 and 20,000 ms sets 100.
		long pro = millisUntilFinished / 200;
		if(progressBar!=null){
			progressBar.setProgress(Integer.parseInt(String.valueOf(pro)));
		}
		
	}

	public interface TimeListener {
		public void timeOver();
	}
	public void setTimeListener(TimeListener listener) {
		this.listener = listener;
	}
}
