/*
 * Wraps one MediaPlayer that the constructor creates and each play call reuses. play resets the
 * player, loads the Uri with the Activity as context, and starts playback once asynchronous
 * preparation finishes. Calling play while audio is playing only stops it, so the same call works
 * as a toggle. After release drops the reference, play returns immediately.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;

public class AudioPlayer {

    private MediaPlayer mediaPlayer;

    public AudioPlayer() {
        initPlayer();
    }

    /**
     * 初始化音频播放器
     **/
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    /**
     * 停止播放
     **/
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /**
     * 播放音频
     *
     * @param url 音频地址
     **/
    public void play(Activity activity, Uri url, boolean isLooping) {
        if (mediaPlayer == null || activity == null || url == null) {
            return;
        }
        try {
            // A play call during playback stops it and returns, so the new Uri loads only on the
            // next call.
            if (mediaPlayer.isPlaying()) {
                stop();
                return;
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(activity, url);
            mediaPlayer.setLooping(isLooping);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Stopping on completion leaves isPlaying false, so the next play call loads
                    // the new source.
                    stop();
                }
            });
        } catch (Exception e) {
            ToastUtils.showShortToast("播放异常:" + e.getLocalizedMessage());
            e.getLocalizedMessage();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer = null;
        }
    }
}
