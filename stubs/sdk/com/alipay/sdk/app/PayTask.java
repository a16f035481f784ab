/*
 * Stand-in for the Alipay SDK's PayTask, which cannot be had here. A small replacement written
 * for this project, not the vendor's code. payV2 answers unpaid (resultStatus 6001) unless a
 * test's own call has set it to pay with setPayForTest(true); then it sends the order's notify
 * address the pay service's notice and answers 9000. The order string is
 * "out_trade_no=...&total_amount=...&notify_url=<URL-encoded>", as the replacement server builds
 * it.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean sPay;

    public PayTask(Activity activity) {
    }

    /**
     * Test only: true makes payV2 pay the order.
     */
    public static void setPayForTest(boolean pay) {
        sPay = pay;
    }

    /**
     * Blocks while it pays, so call it off the main thread.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (!sPay) {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            return result;
        }
        try {
            Map<String, String> order = parse(orderInfo);
            HttpURLConnection conn = (HttpURLConnection) new URL(order.get("notify_url")).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(("out_trade_no=" + URLEncoder.encode(order.get("out_trade_no"), "UTF-8")
                    + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            conn.disconnect();
            result.put("resultStatus", code == 200 ? "9000" : "4000");
        } catch (Exception e) {
            result.put("resultStatus", "6002");
        }
        return result;
    }

    private static Map<String, String> parse(String orderInfo) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        for (String pair : orderInfo.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }
}
