/*
 * Lazily creates one shared Alipay PayTask, bound to the Activity from the first getInstance call,
 * for code that starts Alipay payments.
 */
package com.zalrilio.testbank.third.model;

import android.app.Activity;
import android.content.Context;

import com.alipay.sdk.app.PayTask;

public class AliModel {

    private static AliModel sInstance;
    private PayTask mPayTask;

    private AliModel() {
    }

    private AliModel(Context context) {
        // The context must be an Activity; any other Context makes this cast throw
        // ClassCastException.
        mPayTask = new PayTask((Activity) context);
    }

    public static AliModel getInstance(Context context) {
        if (sInstance == null) {
            synchronized (WeChatModel.class) {
                if (sInstance == null) {
                    sInstance = new AliModel(context);
                }
            }
        }
        return sInstance;
    }

    public PayTask getPayTask() {
        return mPayTask;
    }
}
