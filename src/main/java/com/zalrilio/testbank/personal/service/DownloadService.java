/*
 * Downloads an APK in the background, shows its progress in a status-bar notification and reports
 * the outcome over EventBus. Each start intent carries a url extra; downloadApk derives the target
 * path under the app's file directory and hands the download to DownLoadXutils with a new
 * MyCallBack. That callback owns one notification. onStarted creates it and a Timer that redraws
 * it every 300 ms, onLoading updates the shared progress fields and posts percent events, and
 * onSuccess or onError cancel both the notification and the timer. The Timer thread and the
 * download callbacks share the progress fields under the callback's own lock.
 */
package com.zalrilio.testbank.personal.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.zalrilio.testbank.CommonConfig;
import com.zalrilio.testbank.R;
import com.zalrilio.testbank.event.ActivityEvent;
import com.zalrilio.testbank.personal.i.MyRequestCallBack;
import com.zalrilio.testbank.utils.FileUtils;
import com.zalrilio.testbank.utils.Utils;
import com.zalrilio.testbank.utils.xutils.DownLoadXutils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.xutils.common.Callback;

public class DownloadService extends Service {

    private NotificationManager mNm;
    /**
     * Status-bar icon frames; the timer picks one with curIcon modulo the array length, so when
     * curIcon reaches 5 it wraps back to frame 0.
     */
    private int[] downloadIcons = {R.drawable.download_status_bar_icon_0, R.drawable.download_status_bar_icon_1, R.drawable.download_status_bar_icon_2, R.drawable.download_status_bar_icon_3, R.drawable.download_status_bar_icon_4};
    /**
     * Lives on the service, so every MyCallBack of this service advances one common frame counter.
     */
    private int curIcon = 0;
    private SharedPreferences sp;


    private static final String TAG = DownloadService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: binding is refused by returning null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        sp = getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system can redeliver a null intent when it restarts the service; it is skipped
        // because there is no url to read.
        if (intent != null) {
            downloadApk(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void downloadApk(final Intent intent) {
        final String url = intent.getStringExtra("url");
        // The name keeps its leading slash: a url ending in /dir/app.apk yields /app.apk, which
        // getApkPath then places under the download directory.
        int index = url.lastIndexOf("/");
        String apkName = url.substring(index);
        final String apkPath = getApkPath(apkName);
        DownLoadXutils.getInstance().downloadFile(url, apkPath, new MyCallBack(apkPath));
    }

    private String getApkPath(String apkName) {
        File apkFile = new File(FileUtils.getFilePath(1, CommonConfig.ROOT_FILE), apkName);
        return apkFile.getAbsolutePath();
    }


    private class MyCallBack extends MyRequestCallBack<File> {

        private String apkPath;

        public MyCallBack(String apkPath) {
            this.apkPath = apkPath;
        }

        /**
         * Replaced in onStarted by the uptime in milliseconds cast to int, so downloads started at
         * different moments get separate notification ids.
         */
        private int id = 1;
        private Notification n;
        private RemoteViews mRView;
        private Timer mTimer;
        /**
         * Progress state written by onLoading and read by the timer task; both hold the MyCallBack
         * monitor while touching it.
         */
        private int max = 100;
        private int progress = 0;
        private String progressText = "";


        @Override
        public void onWaiting() {
        }

        @Override
        public void onStarted() {
            id = (int) SystemClock.uptimeMillis();
            n = new Notification();
            // Ongoing and no-clear keep the notification from being swiped away while the download
            // runs; it is removed explicitly with cancel(id).
            n.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;
            n.when = SystemClock.elapsedRealtime();
            mRView = new RemoteViews(getPackageName(), R.layout.notification_update);
            n.contentView = mRView;
            PendingIntent pendingintent = PendingIntent.getActivity(
                    DownloadService.this, 0, new Intent(), PendingIntent.FLAG_ONE_SHOT);
            n.contentIntent = pendingintent;
            mTimer = new Timer();
            // Animate the status bar icon and refresh progress every 300 ms
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Locks the same object as onLoading, so a redraw never mixes max, progress
                    // and progressText from different updates.
                    synchronized (MyCallBack.this) {
                        mRView = new RemoteViews(getPackageName(), R.layout.notification_update);
                        mRView.setTextViewText(R.id.tv_progress, progressText);
                        mRView.setProgressBar(R.id.update_notification_pb, max,
                                progress, false);
                        n.contentView = mRView;
                        n.icon = downloadIcons[curIcon % downloadIcons.length];
                        curIcon++;
                        mNm.notify(id, n); // 在状态栏提示此通知
                    }
                }
            }, 0, 300);
        }

        @Override
        public void onLoading(long total, final long current, final boolean isDownloading) {
            synchronized (this) {
                // Stores the latest totals so the 300 ms timer can redraw them between download
                // callbacks.
                max = (int) total;
                progress = (int) current;
                progressText = Utils.byte2M(current) + "M" + "/" + Utils.byte2M(total) + "M";
                mRView = new RemoteViews(getPackageName(), R.layout.notification_update);
                mRView.setTextViewText(R.id.tv_progress, progressText);
                mRView.setProgressBar(R.id.update_notification_pb,
                        Utils.byte2K(total),
                        Utils.byte2K(current), false);
                n.contentView = mRView;
                mNm.notify(id, n);
            }
            // Percentage for listeners: current 512 of total 2048 gives 25.0, which the "#"
            // pattern formats as "25"; 2047 of 2048 gives 99.95..., which rounds to "100".
            double cur = current;
            double tot = total;
            double per = cur / tot * 100;
            DecimalFormat decimalFormat = new DecimalFormat("#");
            String p = decimalFormat.format(per);
            ActivityEvent event = new ActivityEvent();
            // Event type 5 carries the percent string; type 4 (success or already present) carries
            // the APK File; type 1 signals failure with no data.
            event.eventType = 5;
            event.data = p;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSuccess(File result) {
            // The timer must be cancelled too, or its next tick would post the notification again
            // under the same id.
            mNm.cancel(id);
            mTimer.cancel();
            ActivityEvent event = new ActivityEvent();
            event.eventType = 4;
            event.data = new File(apkPath);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            mNm.cancel(id);
            mTimer.cancel();
            // Removes whatever part of the APK was written before the failure.
            File file = new File(apkPath);
            if (file.exists()) {
                file.delete();
            }
            ActivityEvent event = new ActivityEvent();
            event.eventType = 1;
            EventBus.getDefault().post(event);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }

        @Override
        public void isExisted(String path) {
            ActivityEvent event = new ActivityEvent();
            event.eventType = 4;
            event.data = new File(apkPath);
            EventBus.getDefault().post(event);
        }
    }


}
