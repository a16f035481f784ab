/*
 * Shared holder of one MediaPlayer and one MediaRecorder that plays sounds from assets, from a
 * resource folder or from a path, and records microphone audio to a file. getInstance creates the
 * single instance once but replaces the stored Context on every call, and playAssertAudio reads
 * assets through that latest Context. Each play method stops and resets the same player before
 * loading a new source, and starting a recording stops playback. When relase or releaseSrc release
 * the player they clear the instance, so the next getInstance builds a fresh player and recorder.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class MediaPlayUtil {
    private MediaPlayer mMediaPlayer;
    private static MediaPlayUtil mMediaPlayUtil;
    private MediaRecorder myRecorder;
    /**
     * Static, so it survives a new instance after release. setRecording changes it without
     * touching the recorder.
     */
    private static boolean recording = false; //正在录音
    private static Context mContext;

    /**
     * Sets the listener only on the current player, so a player built after release does not have
     * it.
     */
    public void setPlayOnCompleteListener(MediaPlayer.OnCompletionListener playOnCompleteListener) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnCompletionListener(playOnCompleteListener);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void setRecording(boolean recording) {
        MediaPlayUtil.recording = recording;
    }

    /**
     * The context from the latest call replaces the stored one even when the instance already
     * exists.
     */
    public static MediaPlayUtil getInstance(Context context) {
        if (mMediaPlayUtil == null) {
            mMediaPlayUtil = new MediaPlayUtil(context);
        }
        mContext = context;
        return mMediaPlayUtil;
    }

    private MediaPlayUtil(Context context) {
        int version = Build.VERSION.SDK_INT;
        mMediaPlayer = new MediaPlayer();
        myRecorder = new MediaRecorder();
    }

    /* ***********************	录音处理	********************** */

    public void startRecord(String filepath) {
        if (isPlaying())
            stop();
        try {
            if (myRecorder != null) {
                myRecorder.release();
                myRecorder = null;
            }

            // A new recorder is built for each recording and set up in the order MediaRecorder
            // requires: source, format, encoder, output file, prepare, start. recording becomes
            // true only if start() returns, and any exception is printed and leaves the flag as it
            // was.
            myRecorder = new MediaRecorder();
            myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
            myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            myRecorder.setOutputFile(filepath);
            myRecorder.prepare();
            myRecorder.start();
            recording = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getVolume() {
        int volume = 0;
        if (myRecorder != null && recording) {

            // getMaxAmplitude returns the peak since its previous call. The int cast applies
            // before the division by 10: a peak of 1000 gives 60, then 6, then 3; 32767 gives 90,
            // 9, 6; and 2 gives 6, 0, -3. Peaks of 0 or 1 return 0.
            double ratio = (double) myRecorder.getMaxAmplitude(); // 获取当前采样值
            if (ratio > 1)
                volume = (int) (20 * Math.log10(ratio)) / 10 - 3; // 将当前采样值转换成分贝值
        }
        return volume;
    }

    public void stopRecord() {
        // Acts only while recording. After a normal stop the released recorder stays in the field
        // until startRecord replaces it. If stop throws, the recorder is released and the field
        // cleared. Either way recording becomes false.
        if (myRecorder != null && recording) {
            try {
                myRecorder.stop();
                myRecorder.release();
            } catch (Exception e) {
                myRecorder.release();
                myRecorder = null;
            }
            recording = false;
        }
    }

    /* ***********************	播放处理	********************** */

    public void playAssertAudio(String soundFilePath) {
        if (mMediaPlayer != null) {
            // A name without ".mp3" or ".wav" gets ".mp3" appended, so "bell" becomes "bell.mp3"
            // and "bell.ogg" becomes "bell.ogg.mp3".
            if (!soundFilePath.endsWith(".mp3") && !soundFilePath.endsWith(".wav")) {
                soundFilePath += ".mp3";
            }
            try {
                // The asset is opened before the player is stopped, so a missing asset throws here
                // and leaves the current sound playing.
                AssetFileDescriptor file_path = mContext.getAssets().openFd(soundFilePath);
                if (isPlaying()) {
                    mMediaPlayer.stop();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                }
                // The offset and length are passed because the descriptor from openFd can span
                // more than this one asset.
                mMediaPlayer.setDataSource(file_path.getFileDescriptor(), file_path.getStartOffset(), file_path.getLength());
                mMediaPlayer.prepare();
                mMediaPlayer.start();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void play(Context context, String soundFilePath) {
        if (!soundFilePath.endsWith(".mp3") && !soundFilePath.endsWith(".wav")) {
            soundFilePath += ".mp3";
        }
        try {
            if (isPlaying()) {
                mMediaPlayer.stop();
            }
            if (mMediaPlayer != null)
                mMediaPlayer.reset();

            // Files come from the folder returned by FileUtils.createSDCardResouseDir for this
            // context. Any failure, including a missing file, is only printed.
            String path = FileUtils.createSDCardResouseDir(context) + "/" + soundFilePath;
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            mMediaPlayer.setDataSource(fis.getFD());
            mMediaPlayer.prepare();
            mMediaPlayer.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playByPath(String soundFilePath) {
        if (mMediaPlayer != null) {
            try {
                if (isPlaying()) {
                    mMediaPlayer.stop();
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.reset();
                }
                mMediaPlayer.setDataSource(soundFilePath);
                mMediaPlayer.prepare();
                mMediaPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases only the player and leaves the recorder as it is. Clearing the instance makes the
     * next getInstance build a new one.
     */
    public void relase() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayUtil = null;
        }
    }

    /**
     * Each call stops and resets the player started by the call before it, so the sounds are not
     * queued and only the last item keeps playing.
     */
    public void play(Context context, List<String> soundlist) {
        for (String sound : soundlist) {
            play(context, sound);
        }
    }

    public void pause() {
        if (mMediaPlayer != null)
            mMediaPlayer.pause();
    }

    public void reset() {
        if (mMediaPlayer != null)
            mMediaPlayer.reset();
    }

    public void stop() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing unless a sound is playing at the time. The recorder reference is dropped
     * without being released.
     */
    public void releaseSrc() {
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
                myRecorder = null;
                mMediaPlayUtil = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }


    /**
     * Both methods return 0 whenever the player is not playing, including while it is paused.
     */
    public int getCurrentPosition() {
        return (mMediaPlayer != null && mMediaPlayer.isPlaying()) ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public int getDutation() {
        return (mMediaPlayer != null && mMediaPlayer.isPlaying()) ? mMediaPlayer.getDuration() : 0;
    }

    /**
     * Exceptions from isPlaying are caught, so a player in a bad state counts as not playing.
     */
    public boolean isPlaying() {
        boolean result = false;
        if (mMediaPlayer != null) {
            try {
                result = mMediaPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
