/*
 * Bottom share menu offering four targets: WeChat Moments, WeChat chat, Qzone and QQ chat. The
 * class extends PopupWindow but shows a separate inner PopupWindow built in initPop, and show and
 * dismiss act on that inner window. The constructor inflates the layout, keeps the four option
 * rows and registers this class as their click listener. Each click builds a fresh ShareAction for
 * the chosen platform and hands it the model, plus the listener for QQ targets.
 */
package com.zalrilio.testbank.third.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrilio.testbank.R;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * This is the window actually shown; the inherited PopupWindow is not configured here.
     */
    private PopupWindow mPopupWindow;
    // 窗口的对象
    private Activity mContext;
    private QQShareListener mShareListener;
    private ShareModel mShareModel;
    private LinearLayout ll_wechat_moments;
    private LinearLayout ll_wechat_friend;
    private LinearLayout ll_qq_interspace;
    private LinearLayout ll_qq_friend;
    private ShareAction shareAction;

    public SharePopupWindow(Activity context, ShareModel shareModel, QQShareListener shareListener) {
        this.mContext = context;
        this.mShareModel = shareModel;
        this.mShareListener = shareListener;
        // initPop must run first, since initListener uses the four rows it looks up.
        initPop(context);
        initListener();
    }

    @SuppressLint("InflateParams")
    private void initPop(Context context) {
        mPopupWindow = new PopupWindow(context);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);// 宽
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);// 高
        View popView = LayoutInflater.from(context).inflate(
                R.layout.popup_share_layout, null);
        mPopupWindow.setContentView(popView);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        TextView tv_cancel = (TextView) popView.findViewById(R.id.tv_cancel);
        //设置取消按钮
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });
        ll_wechat_moments = (LinearLayout) popView.findViewById(R.id.ll_wechat_moments);
        ll_wechat_friend = (LinearLayout) popView.findViewById(R.id.ll_wechat_friend);
        ll_qq_interspace = (LinearLayout) popView.findViewById(R.id.ll_qq_interspace);
        ll_qq_friend = (LinearLayout) popView.findViewById(R.id.ll_qq_friend);
    }

    public void initListener() {
        ll_wechat_moments.setOnClickListener(this);
        ll_wechat_friend.setOnClickListener(this);
        ll_qq_interspace.setOnClickListener(this);
        ll_qq_friend.setOnClickListener(this);
    }

    public void show() {
        // The menu is pinned to the activity's decor view at the bottom, centred, with no offset.
        mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    @Override
    public void dismiss() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    @Override
    public void onClick(View v) {
        String type = mShareModel.type;
        switch (v.getId()) {
            // Moments passes false and chat passes true. For WeChat only the "webpage" and "img"
            // types send anything; other types do nothing.
            case R.id.ll_wechat_moments:
                shareAction = new ShareAction(mContext, "wx");
                if (TextUtils.equals(type, "webpage")) {
                    shareAction.shareWebPage2WX(mShareModel, false);
                } else if (TextUtils.equals(type, "img")) {
                    shareAction.shareImage2Wx(mShareModel, false);
                }
                break;
            case R.id.ll_wechat_friend:
                shareAction = new ShareAction(mContext, "wx");
                if (TextUtils.equals(type, "webpage")) {
                    shareAction.shareWebPage2WX(mShareModel, true);
                } else if (TextUtils.equals(type, "img")) {
                    shareAction.shareImage2Wx(mShareModel, true);
                }
                break;
            // The QQ rows ignore the type here: share2QQ checks it itself, and the Qzone share
            // does not use it.
            case R.id.ll_qq_interspace:
                shareAction = new ShareAction(mContext, "QQ");
                shareAction.shareToQZone(mShareModel, mShareListener);
                break;
            case R.id.ll_qq_friend:
                shareAction = new ShareAction(mContext, "QQ");
                shareAction.share2QQ(mShareModel, mShareListener);
                break;
            default:
                break;
        }
    }
}
