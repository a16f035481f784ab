/*
 * Full-screen guide overlay inflated from popu_guide. The constructor picks the text for the page
 * type and makes a tap anywhere on the view close it. show then displays the overlay centered over
 * the activity's decor view.
 */
package com.zalrilio.testbank.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.R;

/**
 * 第一次进入某类页面时盖在上面的操作引导，点任意处关闭。
 * type 为页面类别，"upscore" 为题库练习（左右滑动翻题）。
 */
public class GuidePopupWindow {

    private final Activity mContext;
    private final PopupWindow mPopupWindow;

    public GuidePopupWindow(Activity context, String type) {
        this.mContext = context;
        View view = View.inflate(context, R.layout.popu_guide, null);
        TextView tvGuide = (TextView) view.findViewById(R.id.tv_guide);
        // Only "upscore" replaces the text; any other type, including null, keeps the layout's own
        // text.
        if (TextUtils.equals(type, "upscore")) {
            tvGuide.setText("左右滑动切换题目\n点击“答题卡”查看作答情况");
        }
        // Matching the parent in both directions makes the overlay cover the screen, so any tap
        // reaches the click listener.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
    }

    public void show() {
        // 页面已关闭时不再弹出（调用方延时 500 ms 才 show）
        if (!mContext.isFinishing()) {
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
    }
}
