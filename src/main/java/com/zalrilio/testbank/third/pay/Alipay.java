/*
 * Runs an Alipay payment off the calling thread and turns the SDK's result map into calls on a
 * callback. doPay hands the order string to the shared PayTask from AliModel on a new thread. It
 * then posts the outcome through a Handler, so the callback runs on the thread that built this
 * object. The resultStatus entry picks which callback method fires.
 */
package com.zalrilio.testbank.third.pay;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zalrilio.testbank.third.model.AliModel;

import java.util.Map;

public class Alipay {

    private final String RESULT_STATUS = "resultStatus";
    private static Alipay mAlipay;
    /**
     * new Handler() binds to the Looper of the constructing thread, so the first getInstance call
     * must come from a thread with a Looper, and every result is delivered there.
     */
    private Handler mHandler = new Handler();

    private Context mContext;

    public Alipay(Context context) {
        mContext = context;
    }

    /**
     * Returns the first instance created; context arguments on later calls are ignored.
     */
    public static Alipay getInstance(Context context) {
        if (mAlipay == null) {
            synchronized (Alipay.class) {
                if (mAlipay == null) {
                    mAlipay = new Alipay(context);
                }
            }
        }
        return mAlipay;
    }

    public void doPay(final String pay_param, final AlipayResultCallBack callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 waits for the payment to finish, which is why it runs on this new thread
                // and not on the caller's.
                final Map<String, String> pay_result = AliModel.getInstance(mContext).getPayTask().payV2(pay_param, true);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            if (pay_result == null) {
                                callback.onError(PayResultStatusEnum.ALI_ERROR_RESULT);
                                return;
                            }
                            // Alipay result codes: 9000 success, 8000 processing, 6001 cancelled, 6002 network error, 4000 failed
                            String resultStatus = pay_result.get(RESULT_STATUS);
                            // Exactly one callback fires for 9000, 8000, 6001, 6002 or 4000; any
                            // other status, such as "5000", calls nothing.
                            if (TextUtils.equals(resultStatus, "9000")) {
                                callback.onSuccess();
                            } else if (TextUtils.equals(resultStatus, "8000")) {
                                callback.onDealing();
                            } else if (TextUtils.equals(resultStatus, "6001")) {
                                callback.onCancel();
                            } else if (TextUtils.equals(resultStatus, "6002")) {
                                callback.onError(PayResultStatusEnum.ALI_ERROR_NETWORK);
                            } else if (TextUtils.equals(resultStatus, "4000")) {
                                callback.onError(PayResultStatusEnum.ERROR_PAY);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public interface AlipayResultCallBack {

        void onSuccess();

        void onDealing();

        void onError(PayResultStatusEnum errorCode);

        void onCancel();
    }
}
