/*
 * Base Fragment giving subclasses shared feedback: one reused Toast, a QrProgressDialog tied to
 * the host activity, and error handlers that stop the dialog before toasting. It also calls
 * lazyLoadData once, on first visibility, and stops the dialog in onDestroy.
 */
package com.zalrilio.testbank.base.fragment;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.zalrilio.testbank.utils.QrProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragment extends Fragment {

	private String TAG = "com.zalrilio.testbank";
	private Toast mToast;
	private boolean isShow = false;
	private boolean isFirstLoad = true;
	private PopupWindow mPopupWindow;

	/**
	 * Reuses one Toast, so a new message replaces the old text instead of queuing behind it; does
	 * nothing while the fragment has no activity.
	 */
	public void showToast(String tips) {
		if (getActivity() != null) {
			if (mToast != null) {
				mToast.setText(tips);
			} else {
				mToast = Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT);
			}
			mToast.show();
		}
	}

	public void showProgress(String message, boolean canCancel) {
		QrProgressDialog.showProgressDialog(getActivity(), message, canCancel);
	}

	public void showProgress(String message) {
		QrProgressDialog.showProgressDialog(getActivity(), message);
	}

	public void showProgress() {
		QrProgressDialog.showProgressDialog(getActivity(), "数据加载中...");
	}

	public void stopProgress() {
		QrProgressDialog.removeProgressDialog(getActivity());
	}

	/**
	 * A null response, or one lacking "msg", leaves errorStr empty, so {} shows the fixed fallback
	 * text while {"msg":"x"} shows x.
	 */
	public void requestFaile(JSONObject errorResponse) {
		stopProgress();

		String errorStr = "";
		if (errorResponse != null) {
			try {
				errorStr = errorResponse.getString("msg");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (!TextUtils.isEmpty(errorStr)) {
			showToast(errorStr);
		} else {
			showToast("操作失败，请稍后重试！");
		}
	}

	public void requestCode(int statusCode) {
		stopProgress();
		// Codes 3004 and 3005 get their own texts; 3006 and every other code show the same default
		// text.
		switch (statusCode) {
		case 3004:
			showToast("没有网络，请检查网络连接");
			break;
		case 3005:
			showToast("操作失败，请稍后再试");
			break;
		case 3006:
			showToast("网络繁忙，请稍后再试");
			break;
		default:
			showToast("网络繁忙，请稍后再试");
			break;
		}
	}

	public void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws; children are recursed before
		// removeAllViews, since after removal they could no longer be reached.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isFirstLoad is cleared only after lazyLoadData returns, so later visibility changes
		// never load again.
		if (this.getUserVisibleHint()) {
			if (isFirstLoad) {
				lazyLoadData();
				isFirstLoad = false;
			}
		}
	}

	public void lazyLoadData() {
		// 懒加载
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopProgress();
		
	}
}
