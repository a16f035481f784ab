/*
 * A press-to-talk record button for voice evaluation. A press sets RECORD_ON, starts a pool task
 * that posts message 1 to the handler every 200 ms, shows the recording dialog and posts a
 * FragmentEvent with eventType 5. Dragging the finger more than 50 px above the press point
 * switches the dialog to its cancel view. A release sets RECORD_OFF, which ends the polling loop,
 * and then either posts eventType 6 or reports a short or canceled take. The RecordListener
 * supplies the volume and the current finger Y and receives the callbacks, so touches do nothing
 * until setRecordListener has been called.
 */
package com.zalrilio.testbank.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrilio.testbank.R;
import com.zalrilio.testbank.event.FragmentEvent;
import com.zalrilio.testbank.utils.CustomThreadPool;
import com.zalrilio.testbank.utils.MediaPlayUtil;
import com.zalrilio.testbank.utils.Utils;

import org.greenrobot.eventbus.EventBus;

public class RecordImageView extends ImageView {
    /**
     * RECORD_ON is 1 and RECORD_OFF is 2. The int field defaults to 0, which is neither, so the
     * first ACTION_DOWN passes the != RECORD_ON check.
     */
    public static final int RECORD_ON = 0X001;
    public static final int RECORD_OFF = RECORD_ON + 1;
    private CustomThreadPool mThreadPool;
    private Context mContext;
    /**
     * Raw screen Y at the press, compared on each move against the listener's onUpRawY.
     */
    private float mDownY;
    private RelativeLayout mRecordRl;
    private RelativeLayout mRecordCancelRl;
    private ImageView mImageVoicetub;
    /**
     * Written in onTouchEvent on the UI thread and read by recordRunnable's loop on a pool thread,
     * which keeps polling while it equals RECORD_ON.
     */
    private int mRecordState;
    private RecordListener mRecordListener;
    /**
     * Set when the finger goes 50 px above the press point and cleared when it goes 30 px below it
     * or on release. While it is true, no volume messages are sent and the handler skips any that
     * arrive.
     */
    private boolean mIsCanceled;
    private TextView mTvContent;
    private ImageView mImageVolume;
    private ImageView mImageRecord;
    private Dialog mRecordDialog;
    private MediaPlayUtil mediaPlay;
    /**
     * True after a canceled release and false after a kept one. A take that is too short leaves it
     * unchanged.
     */
    private boolean isDelete;
    /**
     * Press time in milliseconds. A release within 500 ms of it counts as too short.
     */
    private long mCurrentTimeMillis;
    private Thread mRecordTimeThread;
    /**
     * 0 and 2 each show a toast and skip recording on press. Only 1 lets a release run the
     * completion or too-short handling.
     */
    private int isUserVoice;
    /**
     * Backs the overridden isClickable and setClickable, which never call super. It gates all
     * three touch actions handled here.
     */
    private boolean isClickable = true;
    private int type;
    // 音源
    public static int audioSource = MediaRecorder.AudioSource.MIC;
    // 录音的采样频率
    public static int sampleRateInHz = 44100;
    // 录音的声道，双声道
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    // 量化的精度
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    // 缓存的大小
    public static int bufferSizeInBytes = 0;

    /**
     * Created on the thread that builds the view, so handleMessage runs there and can change the
     * dialog's views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // 根据音量更新波形图标
                    if (null != mRecordListener) {
                        if (!mIsCanceled) {
                            // Maps the volume to one of eight wave images in bands of 5, for
                            // example 12 gives wave_3 and 40 gives wave_8. onVolume is called
                            // again for each comparison, so the value can change between checks.
                            if (mRecordListener.onVolume() < 5) {
                                mImageVolume.setImageResource(R.drawable.wave_1);
                            } else if (mRecordListener.onVolume() > 5
                                    && mRecordListener.onVolume() < 10) {
                                mImageVolume.setImageResource(R.drawable.wave_2);
                            } else if (mRecordListener.onVolume() > 10
                                    && mRecordListener.onVolume() < 15) {
                                mImageVolume.setImageResource(R.drawable.wave_3);
                            } else if (mRecordListener.onVolume() > 15
                                    && mRecordListener.onVolume() < 20) {
                                mImageVolume.setImageResource(R.drawable.wave_4);
                            } else if (mRecordListener.onVolume() > 20
                                    && mRecordListener.onVolume() < 25) {
                                mImageVolume.setImageResource(R.drawable.wave_5);
                            } else if (mRecordListener.onVolume() > 25
                                    && mRecordListener.onVolume() < 30) {
                                mImageVolume.setImageResource(R.drawable.wave_6);
                            } else if (mRecordListener.onVolume() > 30
                                    && mRecordListener.onVolume() < 35) {
                                mImageVolume.setImageResource(R.drawable.wave_7);
                            } else if (mRecordListener.onVolume() > 35) {
                                mImageVolume.setImageResource(R.drawable.wave_8);
                            }
                        }
                    }
                    break;
            }
        }
    };


    public boolean isDelete() {
        return isDelete;
    }

    public void setRecordListener(RecordListener recordListener) {
        mRecordListener = recordListener;
    }

    public void setType(int type) {
        this.type = type;
    }

    public RecordImageView(Context context) {
        super(context);
        init(context);
    }

    public void setMediaPlay(MediaPlayUtil mediaPlay) {
        this.mediaPlay = mediaPlay;
    }

    public void setIsUserVoice(int isUserVoice) {
        this.isUserVoice = isUserVoice;
    }

    public RecordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        mThreadPool = CustomThreadPool.getInstance();
    }

    /**
     * Returns true only when RECORD_AUDIO is granted, as reported by the support
     * PermissionChecker.
     */
    private boolean isHavaPermission() {
        if (PermissionChecker.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stays true unless permission is missing. Returning false then means the view gets none
        // of the rest of that gesture.
        boolean routine = true;
        if (isHavaPermission()) {


            // With no listener set, events are still consumed but do nothing.
            if (null != mRecordListener) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (isClickable) {
                            setImageResource(R.drawable.record_normal_press);
                            // Keeps a second DOWN from restarting a recording that is already
                            // running.
                            if (mRecordState != RECORD_ON) {

                                mRecordListener.isDown(RECORD_ON);
                                mRecordState = RECORD_ON;
                                mDownY = event.getRawY();
                                mCurrentTimeMillis = System.currentTimeMillis();
                                // The state is already RECORD_ON and isDown was sent before these
                                // checks, so when a press is returned early or rejected as a fast
                                // repeat, the release still runs the off path.
                                if (!Utils.isFastDoubleClick()) {
                                    if (isUserVoice == 0) {
                                        showToast("正在加载评测资源，请稍后……");
                                        return true;
                                    }  else if (isUserVoice == 2) {
                                        showToast("评测结束，重新评测请点击重读");
                                        return true;
                                    } else if (mediaPlay != null && mediaPlay.isPlaying()) {
                                        mediaPlay.stop();
                                        mediaPlay.setPlayOnCompleteListener(null);
                                    }
                                    // The task sleeps 200 ms before its first message, and the
                                    // handler runs on this thread after the touch returns, so
                                    // record() has already created mImageVolume by then.
                                    mThreadPool.startTask(recordRunnable);
                                    mRecordListener.isComplete(false);
                                    record();
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isClickable) {
                            setImageResource(R.drawable.record_normal);
                            if (mRecordState == RECORD_ON) {
                                mRecordState = RECORD_OFF;
                                mRecordListener.isDown(RECORD_OFF);
                                mThreadPool.closeTask();
                                // Example: a press held 800 ms with isUserVoice 1 calls
                                // isComplete(true) and posts eventType 6. If the take was
                                // canceled, it then sets isDelete to true, calls isComplete(false)
                                // and shows a toast. A press held 300 ms shows the too-short
                                // toast, calls isComplete(false) and posts no event.
                                if (System.currentTimeMillis() - mCurrentTimeMillis > 500 && isUserVoice == 1) {
                                    mRecordListener.isComplete(true);

                                    if (mIsCanceled) {
                                        stopRecord();
                                        isDelete = true;
                                        mRecordListener.isComplete(false);
                                        showToast("放弃本次语音评测");
                                    } else {
                                        isDelete = false;
                                        stopRecord();
                                    }
                                } else if (isUserVoice == 1) {
                                    showToast("说话时间太短");
                                    mRecordListener.isComplete(false);
                                }

                                // Runs after every release from RECORD_ON, so the next press
                                // starts with the dialog hidden and no cancel flag.
                                if (mRecordDialog != null && mRecordDialog.isShowing()) {
                                    mRecordDialog.dismiss();
                                }
                                mIsCanceled = false;
                            }
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isClickable) {
                            if (null != mRecordListener) {
                                // 上滑取消录音
                                if (mDownY - mRecordListener.onUpRawY() > 50) {
                                    mIsCanceled = true;
                                    showVoiceDialog(0);
                                } else if ((mRecordListener.onUpRawY() - mDownY) > 30) {
                                    showVoiceDialog(1);
                                    mIsCanceled = false;
                                }
                            }
                        }
                        break;
                }
            }
        } else {
            // Runs a short AudioRecord start and stop instead of handling the touch.
            getRecoderPermission();
            routine = false;
        }
        return routine;
    }

    /**
     * Posts eventType 6 on the default EventBus, tagged with the value given to setType.
     */
    private void stopRecord() {
        FragmentEvent fragmentEvent = new FragmentEvent();
        fragmentEvent.fragmentType = type;
        fragmentEvent.eventType = 6;

        EventBus.getDefault().post(fragmentEvent);
    }

    /**
     * Builds the dialog once and reuses it. 0 shows the cancel layout with orange text, 1 shows
     * the recording layout with the volume image, and any other value just shows the dialog as it
     * is.
     */
    private void showVoiceDialog(int recordState) {

        if (mRecordDialog == null) {
            mRecordDialog = new Dialog(mContext, R.style.Dialogstyle);
            mRecordDialog.setContentView(R.layout.dialog_record);
            mTvContent = (TextView) mRecordDialog
                    .findViewById(R.id.record_dailog_content);
            mRecordRl = (RelativeLayout) mRecordDialog
                    .findViewById(R.id.record_dailog_ll);
            mImageVoicetub = (ImageView) mRecordDialog
                    .findViewById(R.id.record_dailog_voicetub);
            mImageVolume = (ImageView) mRecordDialog
                    .findViewById(R.id.record_dailog_volume);
            mRecordCancelRl = (RelativeLayout) mRecordDialog
                    .findViewById(R.id.record_cancel_rl);
            mImageRecord = (ImageView) mRecordDialog
                    .findViewById(R.id.record_dailog_cancel);
        }
        switch (recordState) {
            case 0:
                mTvContent.setText("松开手指，取消录音");
                mTvContent.setBackgroundColor(getResources().getColor(R.color.orange_color));
                mRecordCancelRl.setVisibility(View.VISIBLE);
                mImageRecord.setVisibility(View.VISIBLE);
                mRecordRl.setVisibility(View.GONE);
                mImageVoicetub.setVisibility(View.GONE);
                mImageVolume.setVisibility(View.GONE);
                break;
            case 1:
                mTvContent.setText("手指上划，取消录音");
                mTvContent.setBackgroundColor(getResources().getColor(R.color.transparent));
                mRecordCancelRl.setVisibility(View.GONE);
                mImageRecord.setVisibility(View.GONE);
                mRecordRl.setVisibility(View.VISIBLE);
                mImageVoicetub.setVisibility(View.VISIBLE);
                mImageVolume.setVisibility(View.VISIBLE);
                break;
        }
        mRecordDialog.show();
    }

    /**
     * Runs on a pool thread and posts message 1 every 200 ms while the state is RECORD_ON and the
     * take is not canceled.
     */
    private Runnable recordRunnable = new Runnable() {

        @Override
        public void run() {
            while (mRecordState == RECORD_ON) {
                if (!mIsCanceled) {
                    try {
                        Thread.sleep(200);
                        mHandler.sendEmptyMessage(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Shows the recording view, then posts eventType 5 tagged with the type.
     */
    private void record() {

        showVoiceDialog(1);

        FragmentEvent fragmentEvent = new FragmentEvent();
        fragmentEvent.fragmentType = type;
        fragmentEvent.eventType = 5;

        EventBus.getDefault().post(fragmentEvent);
    }

    /**
     * isDown receives RECORD_ON or RECORD_OFF. onVolume is compared against bands from 5 to 35,
     * and onUpRawY must return the finger's current raw Y.
     */
    public interface RecordListener {
        void isDown(int isDown);

        void isComplete(boolean isComplete);

        int onVolume();

        float onUpRawY();
    }

    public void showToast(String content) {
        Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean isClickable() {
        return isClickable;
    }

    @Override
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    /**
     * Computes the minimum buffer for 44100 Hz stereo 16-bit PCM and stores it in the static
     * field. It then opens the microphone once, starting and stopping recording. An
     * IllegalStateException is only printed, and the finally block always releases the recorder.
     */
    public static void getRecoderPermission() {

        bufferSizeInBytes = 0;
        // 获取音频文件的最小流冲
        bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz,
                channelConfig, audioFormat);

        // 创建AudioRecord对象
        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz,
                channelConfig, audioFormat, bufferSizeInBytes);
        try {
            audioRecord.startRecording();
            audioRecord.stop();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            audioRecord.release();
        }
    }
}
