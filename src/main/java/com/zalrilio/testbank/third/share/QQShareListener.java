/*
 * Turns each share callback into a ShareEvent on the default EventBus, so subscribers learn the
 * outcome without holding this listener.
 */
package com.zalrilio.testbank.third.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.greenrobot.eventbus.EventBus;

/**
 * QQ 分享结果：成功、失败、取消各发一个 ShareEvent。
 */
public class QQShareListener implements IUiListener {

    @Override
    public void onComplete(Object o) {
        post(ShareEvent.SHARE_SUCCESS);
    }

    @Override
    public void onError(UiError uiError) {
        post(ShareEvent.SHARE_FAILED);
    }

    @Override
    public void onCancel() {
        post(ShareEvent.SHARE_CLOSE);
    }

    /**
     * Each callback builds a fresh event; eventType is its only field set here.
     */
    private void post(int eventType) {
        ShareEvent event = new ShareEvent();
        event.eventType = eventType;
        EventBus.getDefault().post(event);
    }
}
