/*
 * Starts Alipay or WeChat payments for a BaseActivity. Each entry point checks its arguments, asks
 * the server for payment data through Dao.getData, and on a successful response hands that data to
 * Alipay or WeChatPay. A successful payment is forwarded to one static OnPayResultListener shared
 * by every caller, while processing, error and cancel outcomes only show a toast on the activity.
 * Request failures go back to the activity, either stopping its progress display or passing it the
 * failure code.
 */
package com.zalrilio.testbank.third.pay;

import android.widget.Toast;

import com.zalrilio.testbank.base.activity.BaseActivity;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.util.HashMap;

public class PayCenter {

    /**
     * Static, so one listener serves every payment from any activity until it is replaced; unless
     * setmOnPayResultListener is called before a payment completes, it stays null and success goes
     * unreported.
     */
    private static OnPayResultListener mOnPayResultListener;
    private static final String ERROR_INIT_CONTEXT_WITH_NULL = "context configuration can not be initialized with null";
    private static final String ERROR_INIT_PARAMETER_WITH_NULL = "parameter configuration can not be initialized with null";

    public static void setmOnPayResultListener(OnPayResultListener onPayResultListener) {
        mOnPayResultListener = onPayResultListener;
    }

    /**
     * 阿里支付
     *
     * @param context 上下文
     * @param params  参数
     */
    public static void aliPay(final BaseActivity context, final HashMap<String, String> params) {
        // Both checks throw before any request is sent, so a null argument never reaches Dao.
        if (context == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONTEXT_WITH_NULL);
        }
        if (params == null) {
            throw new IllegalArgumentException(ERROR_INIT_PARAMETER_WITH_NULL);
        }
        // The server's answer comes back asynchronously through this BaseCallBack; only a success
        // with code 3001 starts the payment, and any other success code is ignored.
        Dao.getData(context, 4001, RequestAddress.ALI_PAY, params, new BaseCallBack() {
            @Override
            public void success(Object dataObject, int requestCode) {
                switch (requestCode) {
                    case 3001:
                        // The server data is expected to be the Alipay order string; any other
                        // type would throw ClassCastException here.
                        String result = (String) dataObject;
                        // On the first payment the Alipay instance is built here, so its results
                        // come back on this callback's thread.
                        Alipay.getInstance(context).doPay(result, new Alipay.AlipayResultCallBack() {
                            @Override
                            public void onSuccess() {
                                if (mOnPayResultListener != null) {
                                    mOnPayResultListener.onSuccess();
                                }
                            }

                            @Override
                            public void onDealing() {
                                // Processing is not treated as success, so the listener is not
                                // told; only a toast is shown.
                                Toast.makeText(context, "支付处理中...", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(PayResultStatusEnum errorCode) {
                                // Each code Alipay sends gets its own message; the default branch
                                // covers the remaining codes, such as the WeChat ones, which
                                // Alipay never sends.
                                switch (errorCode) {
                                    case ALI_ERROR_RESULT:
                                        Toast.makeText(context, "支付失败:支付结果解析错误", Toast.LENGTH_SHORT).show();
                                        break;
                                    case ALI_ERROR_NETWORK:
                                        Toast.makeText(context, "支付失败:网络连接错误", Toast.LENGTH_SHORT).show();
                                        break;
                                    case ERROR_PAY:
                                        Toast.makeText(context, "支付错误:支付码支付失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    default:
                                        Toast.makeText(context, "支付错误", Toast.LENGTH_SHORT).show();
                                }
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }

            @Override
            public void failed(int requestCode) {
                // Failure code 3003 only stops the activity's progress display; every other code
                // is passed to the activity's requestCode method.
                switch (requestCode) {
                    case 3003:
                        context.stopProgress();
                        break;
                    default:
                        context.requestCode(requestCode);
                        break;
                }
            }
        });
    }

    /**
     * 微信支付
     *
     * @param context 上下文
     * @param params  参数
     */
    public static void weChatPay(final BaseActivity context, final HashMap<String, String> params) {
        // Same checks and request flow as aliPay, but against the WeChat pay address, with the
        // result handed to WeChatPay.
        if (context == null) {
            throw new IllegalArgumentException(ERROR_INIT_CONTEXT_WITH_NULL);
        }
        if (params == null) {
            throw new IllegalArgumentException(ERROR_INIT_PARAMETER_WITH_NULL);
        }
        Dao.getData(context, 4001, RequestAddress.WEXIN_PAY, params, new BaseCallBack() {
            @Override
            public void success(Object dataObject, int requestCode) {
                switch (requestCode) {
                    case 3001:
                        // The server data must be a HashMap with the seven fields WeChatPay.doPay
                        // checks, such as appid, prepayid and sign; if any is missing the flow
                        // ends in WECHAT_ERROR_PARAM.
                        final HashMap<String, String> resultunifiedorder = (HashMap<String, String>) dataObject;
                        // Unlike Alipay, WeChatPay returns as soon as the request is sent. These
                        // methods fire later, when WeChatPay.onResp gets the result code, or at
                        // once if the checks in doPay fail.
                        WeChatPay.getInstance(context).doPay(resultunifiedorder, new WeChatPay.WXPayResultCallBack() {
                            @Override
                            public void onSuccess() {
                                if (mOnPayResultListener != null) {
                                    mOnPayResultListener.onSuccess();
                                }
                            }

                            @Override
                            public void onError(PayResultStatusEnum errorCode) {
                                // Covers the three codes WeChatPay can report; with no default,
                                // any other code would show nothing.
                                switch (errorCode) {
                                    case ERROR_PAY:
                                        Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                                        break;
                                    case WECHAT_ERROR_VERSION:
                                        Toast.makeText(context, "未安装微信或微信版本过低", Toast.LENGTH_SHORT).show();
                                        break;
                                    case WECHAT_ERROR_PARAM:
                                        Toast.makeText(context, "参数错误", Toast.LENGTH_SHORT).show();
                                        break;
                                }
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;
                }
            }

            @Override
            public void failed(int requestCode) {
                switch (requestCode) {
                    case 3003:
                        context.stopProgress();
                        break;
                    default:
                        context.requestCode(requestCode);
                        break;
                }
            }
        });
    }

    /**
     * Receives only successful payments from either provider; cancel, error and processing
     * outcomes are never passed to it.
     */
    public interface OnPayResultListener {

        void onSuccess();
    }
}
