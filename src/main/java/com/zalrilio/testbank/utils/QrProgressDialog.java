/*
 * Keeps at most one loading dialog in a static field, showing an animated image with a tip text.
 * showProgressDialog and showDialog build and show it only when none exists, so repeated calls
 * while it is open leave it untouched; removeProgressDialog dismisses it and clears the field so
 * the next call builds a new one. showDialog adds a visible close button that reports to the
 * caller's Handler, and mHandler lets other code change the tip text of the dialog on screen.
 */
package com.zalrilio.testbank.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrilio.testbank.R;

/**
 * 自定义进度条类
 * 
 */
public class QrProgressDialog {
	/**
	 * Static and reassigned on every build, so mHandler always writes to the text view of the most
	 * recently built dialog.
	 */
	private static TextView tipTextView;// 自定义进度条提示
	public static Dialog loadingDialog;// 加载自定义进度条
	private static String tag = "QrProgressDialog";

	public static Handler getmHandler() {
		return mHandler;
	}

	public static void setmHandler(Handler mHandler) {
		QrProgressDialog.mHandler = mHandler;
	}

	// 更新进度条提示文字
	public static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// what 0 carries the new tip text as a String in obj; a dialog must have been
				// built first, because tipTextView is only assigned then.
				String message = (String) msg.obj;
				tipTextView.setText(message);
				break;
			default:
				break;
			}
		}
	};


	private SharedPreferences sp;

	
	public static void showProgressDialog(Context context, String message,boolean isCancel) {
		showProgressDialog(context, message);
		// Applied even when the dialog already existed, so this also changes whether an open
		// dialog can be cancelled with the back key.
		loadingDialog.setCancelable(isCancel);
	}
	public static void showProgressDialog(final Context context, String message){
		if (loadingDialog == null) {
			loadingDialog = new Dialog(context, R.style.ProgressDialogStyle);
			View v = LayoutInflater.from(context).inflate(
					R.layout.view_down_dialog, null);// 得到加载view
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
			ImageView remove = (ImageView) v.findViewById(R.id.img_remove_down);
			remove.setVisibility(View.INVISIBLE);
			// 加载动画
			final AnimationDrawable animationDrawable = (AnimationDrawable) spaceshipImage
					.getDrawable();
			animationDrawable.start();
			// 使用ImageView显示动画

			tipTextView.setText(message);// 设置加载信息

			loadingDialog.setCancelable(true);// 可以用“返回键”取消
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局

			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					animationDrawable.stop();
					// Cancelling stops the animation and clears the static field, so the next show
					// call builds a fresh dialog.
					removeProgressDialog(context);
				}
			});
			// A failed show is only printed, so the field can hold a dialog that never appeared;
			// later show calls then do nothing until removeProgressDialog runs.
			try {
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void showDialog(final Context context, String message,final Handler handler) {
		if (loadingDialog == null) {
			loadingDialog = new Dialog(context, R.style.ProgressDialogStyle);
			View v = LayoutInflater.from(context).inflate(
					R.layout.view_down_dialog, null);// 得到加载view
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
			ImageView remove = (ImageView) v.findViewById(R.id.img_remove_down);
			remove.setVisibility(View.VISIBLE);
			// 加载动画
			final AnimationDrawable animationDrawable = (AnimationDrawable) spaceshipImage
					.getDrawable();
			animationDrawable.start();
			// 使用ImageView显示动画

			tipTextView.setText(message);// 设置加载信息

			// The back key cannot cancel this variant, so the close button is its on-screen way
			// out.
			loadingDialog.setCancelable(false);// 不可以用“返回键”取消
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setContentView(layout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT));// 设置布局

			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					animationDrawable.stop();
					removeProgressDialog(context);
				}
			});
			remove.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// 通知调用方取消
					Message msg=handler.obtainMessage();
					// what 3 tells the caller the user closed the dialog; the message is sent
					// before the dialog is removed.
					msg.what=3;
					handler.sendMessage(msg);
					animationDrawable.stop();
					removeProgressDialog(context);
				}
			});
			try {
				loadingDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * context must be an Activity, since it is cast before checking whether it is destroyed.
	 */
	@SuppressLint("NewApi")
	public static void removeProgressDialog(Context context) {

		if (loadingDialog != null) {
			// Dismisses unless the activity is already destroyed. The reference is always cleared
			// so later shows build a fresh dialog.
			if (!((Activity)context).isDestroyed()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
	}
}
