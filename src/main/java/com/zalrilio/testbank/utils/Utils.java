/*
 * A set of static helpers used across the app: unit and time conversions, text rewriting for
 * question stems and blanks, window and network checks, a cached share image, a VIP status refresh
 * and a double-click guard. isFastDoubleClick keeps the last accepted click time in a static
 * field, and upadateVip stores its result through ContextUtils; the other helpers keep no state.
 */
package com.zalrilio.testbank.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.StartApp;
import com.zalrilio.testbank.config.RequestAddress;
import com.zalrilio.testbank.personal.entity.VipStatusEntity;
import com.zalrilio.testbank.question.entity.QuestionsObject;
import com.zalrilio.testbank.utils.data.ContextUtils;
import com.zalrilio.testbank.utils.net.BaseCallBack;
import com.zalrilio.testbank.utils.net.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 通用工具
 */
public class Utils {

    private static long lastClickTime;

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 字节数转 MB 文本，两位小数，例如 1310720 -> "1.25" */
    public static String byte2M(long bytes) {
        return new DecimalFormat("0.00").format(bytes / 1024f / 1024f);
    }

    public static int byte2K(long bytes) {
        // Integer division drops the remainder, so 1536 bytes gives 1.
        return (int) (bytes / 1024);
    }

    /** 文本里是否有图片文件名（.jpg/.jpeg/.png） */
    public static boolean hasImage(String str) {
        if (str == null) {
            return false;
        }
        String s = str.toLowerCase();
        // Lower-cased first, so ".PNG" matches too; any occurrence counts, not only an extension
        // at the end.
        return s.contains(".jpg") || s.contains(".jpeg") || s.contains(".png");
    }

    /**
     * 题干的显示内容（交给 Html.fromHtml）：title 的换行变成 &lt;br&gt;；不是初中同步练习（enter 不是
     * "junior"）时，在后面用灰色加上试题来源 froms。
     */
    public static String getNewContent(Context context, QuestionsObject data, String enter) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(data.title)) {
            sb.append(data.title.replace("\n", "<br>"));
        }
        if (!TextUtils.equals(enter, "junior") && !TextUtils.isEmpty(data.froms)
                && !TextUtils.equals(data.froms, "0")) {
            // Masks off the alpha byte so %06X prints exactly six hex digits; 0xFF999999 becomes
            // 999999.
            int color = context.getResources().getColor(R.color.gray) & 0xFFFFFF;
            sb.append(String.format(" <font color='#%06X'>（%s）</font>", color, data.froms));
        }
        return sb.toString();
    }

    /** 填空题：每一段连续的下划线是一个空，换成一个 '*'，例如 "I _ a ___." -> "I * a *." */
    public static String getTKString(String str) {
        return str.replaceAll("_+", "*");
    }

    /** 情景/完形：空可以带题号，例如 "__1__"、"___"，每个空换成一个 '*' */
    public static String getQJString(String str) {
        // The optional group takes a number between underscores, so "__1__" is one blank, not two.
        // For example, "a __2__ b" becomes "a * b".
        return str.replaceAll("_+(\\s*\\d+\\s*_+)?", "*");
    }

    /** 秒数转 "mm:ss"，例如 75 -> "01:15" */
    public static String getStringTime(int second) {
        // Minutes are not capped at 59, so 3600 gives "60:00".
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    /** "mm:ss" 转秒数文本，例如 "01:15" -> "75" */
    public static String getSecond(String time) {
        int second = 0;
        for (String part : time.split(":")) {
            // Each part multiplies the running total by 60, so "1:02:03" also works and gives
            // 3723; a part that is not a number throws NumberFormatException.
            second = second * 60 + Integer.parseInt(part.trim());
        }
        return String.valueOf(second);
    }

    /** 第 position 页之前各页小题数之和（StartApp.per_pager_index），即该页第一小题的序号偏移 */
    public static int getUpscoreSQId(int position) {
        int sum = 0;
        // Stops at the end of the list, so a position past it gives the total for all pages.
        // Counts [5, 3, 4] with position 2 give 8.
        for (int i = 0; i < position && i < StartApp.per_pager_index.size(); i++) {
            sum += StartApp.per_pager_index.get(i);
        }
        return sum;
    }

    /** 全屏沉浸：隐藏状态栏和导航栏 */
    public static void initWindow(Activity activity) {
        // IMMERSIVE_STICKY lets a swipe show the bars for a moment, after which they hide again
        // without the app resetting the flags.
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static boolean isWiFiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Only a connected Wi-Fi network counts; mobile data gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** 分享用的本地图片：app_logo 第一次用时写到私有目录，返回其路径 */
    public static String getLocalImagePath(Context context) {
        File file = new File(context.getFilesDir(), "share_logo.png");
        // Written only once; after that the existing file is reused as it is.
        if (!file.exists()) {
            try {
                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo);
                FileOutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    /** 设置提示文字及其字号（sp） */
    public static void setHintTextSize(EditText editText, String hint, int size) {
        SpannableString ss = new SpannableString(hint);
        // The true flag makes size density-independent rather than raw pixels.
        ss.setSpan(new AbsoluteSizeSpan(size, true), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editText.setHint(ss);
    }

    /** 重新取 VIP 状态，存法同 JuniorActivity.getVipStatus */
    public static void upadateVip() {
        // Sends empty params. Only response code 3001 is handled, and failures are ignored.
        Dao.getData(StartApp.getInstance(), 4002, RequestAddress.VIP_STATUS, new HashMap<String, String>(), new BaseCallBack() {
            @Override
            public void success(Object response, int requestCode) {
                if (requestCode == 3001) {
                    VipStatusEntity data = (VipStatusEntity) response;
                    // All three values are stored as strings, so vip and days go through
                    // String.valueOf.
                    ContextUtils.putValue("vip", String.valueOf(data.vip));
                    ContextUtils.putValue("vipEndTime", data.endTime);
                    ContextUtils.putValue("vipDays", String.valueOf(data.days));
                }
            }

            @Override
            public void failed(int requestCode) {
            }
        });
    }

    /** 500 毫秒内的第二次点击算连点 */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // A fast click does not move lastClickTime. Taps every 400 ms therefore pass only every
        // second time: 0 passes, 400 is blocked, 800 passes.
        if (time - lastClickTime < 500) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    /** 资源目录名：年级 + 册，例如 "5","1" -> "51" */
    public static String getGradeInfo(String grade, String volume) {
        // Plain concatenation with no separator, so "1","12" and "11","2" both give "112".
        return grade + volume;
    }
}
