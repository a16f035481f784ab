/*
 * Shows one confirm/cancel popup at a time from a single shared instance. showPopWidow stores the
 * activity and listener in fields, dismisses any popup still showing, inflates the layout into a
 * full-screen focusable PopupWindow built by PopupWindowUtils, fills in title and content, dims
 * the activity window and shows the popup at the bottom. Both buttons close it through dismissPop,
 * which undoes the dimming; only the confirm button then calls the listener.
 */
package com.zalrilio.testbank.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.R;

/**
 * 通用的系统弹出式对话框。
 */

public class PopupWindowUi {

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a reference
     * to an instance whose construction is not yet visible.
     */
    private volatile static PopupWindowUi popupWindowUi = null;
    private PopupWindow mPopupWindow;
    private Activity mActivity;
    private ConfirmOnClickListener confirmOnClickListener;
    
    public PopupWindow getmPopupWindow() {
        return mPopupWindow;
    }

    public void setmPopupWindow(PopupWindow mPopupWindow) {
        this.mPopupWindow = mPopupWindow;
    }

    private PopupWindowUi() {}

    /**
     * 单例
     * 
     * @return
     */
    public static PopupWindowUi getInstance() {
        if (popupWindowUi == null){
            synchronized (PopupWindowUi.class){
                // Checked again under the lock because another thread may have created the
                // instance between the first check and taking the lock.
                if (popupWindowUi == null){
                    popupWindowUi = new PopupWindowUi();
                }
            }
        }
        return popupWindowUi;
    }

    public void showPopWidow(Activity activity, String popTitle, String popContent, ConfirmOnClickListener listener) {
        mActivity=activity;
        confirmOnClickListener=listener;
        // Closes the previous popup first; the click handlers read the singleton's fields rather
        // than captured copies, so after this call any handler acts on the new activity, popup and
        // listener.
        dismissPop(mActivity, mPopupWindow);
        View view = View.inflate(mActivity, R.layout.popu_commit_ensure, null);
        mPopupWindow = PopupWindowUtils.create(view);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_title.setText(popTitle);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_content.setText(popContent);
        view.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop(mActivity, mPopupWindow);
                // Runs after the popup is dismissed and calls whichever listener the latest
                // showPopWidow call stored.
                confirmOnClickListener.doConfirmThings();
            }
        });
        view.findViewById(R.id.bt_quit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop(mActivity, mPopupWindow);
            }
        });
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    public interface ConfirmOnClickListener {
        public void doConfirmThings();
    }

    /**
     * 窗口消失.
     * 
     * @param mActivity
     * @param mPop
     */
    private void dismissPop(Activity mActivity, PopupWindow mPop) {
        if (mPop != null && mPop.isShowing()) {
            WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
            params.alpha = 1f;
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            mActivity.getWindow().setAttributes(params);
            mPop.dismiss();
        }
    }
}
