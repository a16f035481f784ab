/*
 * Shows a full-screen prompt from popu_open_vip with two buttons. Cancel closes it, and open-VIP
 * starts BuyVipWebViewActivity and then closes it. The class builds and drives an inner
 * PopupWindow rather than itself, so show and dismiss act on that inner window.
 */
package com.zalrilio.testbank.personal.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.personal.activity.BuyVipWebViewActivity;

public class TipsPopupWindow extends PopupWindow implements View.OnClickListener {

    private View view;
    private PopupWindow mPopupWindow;
    private Activity mContext;
    private Button cancel,openVip;

    public TipsPopupWindow(Activity context) {
        super();
        this.mContext = context;
        init(context);
    }

    private void init(Context context) {
        try {
            mPopupWindow = new PopupWindow(context);
            mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            view = View.inflate(context, R.layout.popu_open_vip, null);
            mPopupWindow.setContentView(view);
            // ColorDrawable(0) is fully transparent, so only the layout's own background is
            // visible across the full-screen window.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            mPopupWindow.setOutsideTouchable(false);
            initView();
            initListener();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initListener() {
        cancel.setOnClickListener(this);
        openVip.setOnClickListener(this);
    }

    private void initView() {
        cancel = (Button) view.findViewById(R.id.bt_cancel);
        openVip = (Button) view.findViewById(R.id.bt_open_vip);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_cancel:
                dismiss();
                break;
            case R.id.bt_open_vip:
                // The activity itself is the context, so no new-task flag is needed to start the
                // next screen.
                Intent intent = new Intent(mContext,BuyVipWebViewActivity.class);
                mContext.startActivity(intent);
                dismiss();
                break;
            default:
                break;
        }

    }

    public void show() {
        try {
            // Centred on the activity's decor view; any failure is caught and printed, so show()
            // never throws.
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a showing window is dismissed; the inner window is then dropped, so an instance can be
     * shown once and a new one is needed to show the prompt again.
     */
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }
}
