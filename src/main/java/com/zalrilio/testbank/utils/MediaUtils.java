/*
 * Plays one audio url at a time through the static mediaPlayer and reports its progress to the
 * caller's Handler; a new url releases the old player first. Each player gets its own tick loop,
 * which stops once mediaPlayer points at another player or is null, so releaseSrc also ends the
 * ticks. sounds plays a short system tone and frees the ToneGenerator after a delay on the main
 * looper.
 */
package com.zalrilio.testbank.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

/**
 * 题目音频播放（全局共用一个 mediaPlayer）和答题对错提示音。
 * playUrl 给 handler 发：18 准备好并开始播放，16 播放中每 200 毫秒一次，9 播放完成，13 出错。
 */
public class MediaUtils {

    private static final int WHAT_PREPARED = 18;
    private static final int WHAT_PLAYING = 16;
    private static final int WHAT_COMPLETION = 9;
    private static final int WHAT_ERROR = 13;

    private static final int TICK_MS = 200;

    public static MediaPlayer mediaPlayer;

    /** 各页面用自己的 Context 构造；播放器是共用的静态成员，这里不需要保存什么 */
    public MediaUtils(Context context) {
    }

    /** 释放上一段音频，在线播放 url */
    public void playUrl(String url, final Handler handler) {
        releaseSrc();
        final MediaPlayer player = new MediaPlayer();
        // Published before preparing, so releaseSrc and the tick check can see this player while
        // it is still loading.
        mediaPlayer = player;
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                handler.sendEmptyMessage(WHAT_PREPARED);
                // 这个 player 没被换掉或释放之前一直计时，暂停时不发 16
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Identity check: once playUrl or releaseSrc replaces or clears
                        // mediaPlayer, this loop stops rescheduling itself, and an old player's
                        // ticks never reach the handler.
                        if (mediaPlayer != player) {
                            return;
                        }
                        if (player.isPlaying()) {
                            handler.sendEmptyMessage(WHAT_PLAYING);
                        }
                        // Reschedules while paused too, so ticks resume without a new call when
                        // playback starts again.
                        handler.postDelayed(this, TICK_MS);
                    }
                }, TICK_MS);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.sendEmptyMessage(WHAT_COMPLETION);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                handler.sendEmptyMessage(WHAT_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(WHAT_ERROR);
        }
    }

    /** 答对两声短音，答错一声长音（系统提示音，不用音频文件） */
    public void sounds(Context context, boolean isRight) {
        // Volume is 80 on ToneGenerator's 0 to 100 scale.
        final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
        if (isRight) {
            tone.startTone(ToneGenerator.TONE_PROP_ACK, 300);
        } else {
            tone.startTone(ToneGenerator.TONE_PROP_NACK, 300);
        }
        // Released after 500 ms, longer than the 300 ms tone, so the tone is not cut short.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                tone.release();
            }
        }, 500);
    }

    /** 停止并释放共用的 mediaPlayer */
    public static void releaseSrc() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                // 还没准备好的 player 不能 stop，直接释放
            }
            mediaPlayer.release();
            // Setting it to null lets the tick loop see that the player is gone and makes a second
            // releaseSrc do nothing.
            mediaPlayer = null;
        }
    }
}
