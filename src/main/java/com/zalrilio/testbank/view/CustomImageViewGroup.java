/*
 * Frame holding one ImageView that downloads an image on a background thread and shows it through
 * a main-thread handler. The url field holds the latest requested address; each download keeps its
 * own URL and shows its result only if the two still match. On success or failure, a
 * LoadImageEvent goes to the default EventBus.
 */
package com.zalrilio.testbank.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalrilio.testbank.question.event.LoadImageEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 包着一个 ImageView 的容器，从网络地址异步加载题目图片。
 * 每次加载结束（成功或失败）都发一个 LoadImageEvent，连线题据此重新量列表高度。
 */
public class CustomImageViewGroup extends FrameLayout {

    private final ImageView imageView;
    private String url;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public CustomImageViewGroup(Context context) {
        this(context, null);
    }

    public CustomImageViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // Adjusting view bounds with a wrap-content height lets the frame take the image's
        // aspect-ratio height once the bitmap arrives.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Changing url without loading causes any pending download's result to be dropped.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * 在工作线程下载并解码图片，回到主线程显示。行被复用、地址已换时丢弃旧结果。
     */
    public void loadImage(final String url) {
        this.url = url;
        // Clearing first keeps a reused view from showing the previous image while the new one
        // downloads.
        imageView.setImageDrawable(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // Any status other than 200, an exception or an undecodable stream leaves
                    // bitmap null, which is reported as failure.
                    if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final Bitmap result = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A stale result is dropped, but its event is still posted, so listeners
                        // may hear about a URL this view no longer shows.
                        if (result != null && url.equals(CustomImageViewGroup.this.url)) {
                            imageView.setImageBitmap(result);
                        }
                        EventBus.getDefault().post(new LoadImageEvent(result != null ? "success" : "failed"));
                    }
                });
            }
        }).start();
    }
}
