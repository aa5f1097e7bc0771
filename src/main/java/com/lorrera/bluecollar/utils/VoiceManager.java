/*
 * A singleton that records voice messages to MP3 files and plays voice clips while animating the
 * icon of the clip in use. startRecording stops playback and any earlier recording, writes to a
 * new file under AppFilePaths.voiceDir and starts a Timer. After maxSeconds the Timer posts
 * message 258 to the handler, which stops the recording and tells recordTimeoutListener.
 * stopRecording stores the duration that getRecordedFile checks before handing out the file.
 * togglePlay uses currentPlayPath and playing to decide whether a tap starts a clip or stops the
 * current one.
 */
package com.lorrera.bluecollar.utils;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lorrera.bluecollar.R;
import com.lorrera.mp3recorder.MP3Recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    /**
     * Created lazily in togglePlay and released and nulled by stopPlaying, so each play after a
     * stop uses a new player.
     */
    MediaPlayer player;
    private MediaRecorder recorder;
    /**
     * -1 means no recording has started, and stopRecording then reports a duration of 0.
     */
    private long startTime = -1;
    private long duration = 0;
    private String currentFile = "";
    private boolean playing = false;
    private AnimationDrawable animation = null;
    private ImageView animImageView;
    /**
     * Holds the code passed to startAnimation as imgRes (1 to 4), which stopAnimation uses to pick
     * the still frame to restore.
     */
    private int animType = -1;// 1：自己发送的语音聊天 2：对方发送的语音聊天
    // 当下正在播放的语音地址
    private String currentPlayPath = "";
    private Timer timer = null;
    /**
     * With 60, the Timer's threshold is 60 × 1000 = 60000 ms.
     */
    private int maxSeconds = 60;
    private RecordTimeoutListener recordTimeoutListener = null;
    private RecordErrorListener errorListener = null;
    private MP3Recorder mp3Recorder = null;
    /**
     * Handler(Callback) binds to the looper of the thread that builds the instance, so timeout
     * handling runs there rather than on the Timer thread. Without a listener the message is
     * consumed, and since the timer has already stopped, recording goes on without a limit.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 258 && recordTimeoutListener != null) {
                stopRecording();
                stopAnimation();
                recordTimeoutListener.onRecordTimeout();
            }
            return true;
        }
    });

    public interface RecordTimeoutListener {
        void onRecordTimeout();
    }

    private static VoiceManager instance;

    /**
     * The single instance is created lazily on the first call.
     */
    public static VoiceManager getInstance() {
        if (instance == null) {
            instance = new VoiceManager();
        }
        return instance;
    }

    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            // Polls every 800 ms starting now, so with a 60 s limit the timeout fires between 60.0
            // and 60.8 s after recording starts.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - startTime >= maxSeconds * 1000) {
                        // The timer is stopped before the message is posted, so only one timeout
                        // message is sent.
                        stopTimer();
                        Message message = new Message();
                        message.what = 258;
                        handler.sendMessage(message);
                    }
                }
            }, 0, 800);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Either recorder may be active; for each one stopped, duration is the time since startTime.
     * Example: start at 1000 ms and stop at 4200 ms gives 3200 ms. Exceptions are swallowed.
     */
    public void stopRecording() {
        try {
            stopTimer();

            // mp3Recorder不为null表示正在录制，停止之
            if (mp3Recorder != null) {
                mp3Recorder.stop();
                mp3Recorder = null;
                if (startTime > 0) {
                    duration = System.currentTimeMillis() - startTime;
                } else {
                    duration = 0;
                }
            }

            if (recorder != null) {
                recorder.stop();
                recorder.release();
                recorder = null;
                if (startTime > 0) {
                    duration = System.currentTimeMillis() - startTime;
                } else {
                    duration = 0;
                }
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopAnimation();
        playing = false;
        currentPlayPath = "";
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        player.start();
    }

    /**
     * Any playing clip is stopped first. A new path gets a player, the animation and
     * prepareSource. A tap on the clip just playing matches currentPlayPath, so it only clears the
     * path, and the next tap on it starts it again.
     */
    public void togglePlay(Activity activity, String path, ImageView imageView,
                           int imgRes) {
        // 暂停正在播放的语音
        if (playing) {
            stopAnimation();
            stopPlaying();
            playing = false;
        }

        // 非当下正在播放的语音
        if (!path.equals(currentPlayPath)) {
            if (player == null) {
                player = new MediaPlayer();
                player.setOnCompletionListener(this);
            }
            startAnimation(imageView, imgRes);
            prepareSource(path, activity);

            // playing stays false only when prepareSource returned early: for an empty path, for
            // an http path with no network, or for a missing local file. The animation just
            // started is then stopped.
            if (!playing) {
                stopAnimation();
                stopPlaying();
                playing = false;
            }
        } else {
            // 当下正在播放的语音
            currentPlayPath = "";
        }
    }

    public void startRecording(ImageView imageView, int imgRes) {
        try {
            // 停止其它正在播放的语音
            stopPlaying();
            stopAnimation();
            stopRecording();

            currentFile = "";
            duration = 0;
            startTime = -1;
            File dir = new File(AppFilePaths.voiceDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file name is the current time in milliseconds followed by "hb.mp3", so each
            // recording gets its own file.
            String path = dir.getAbsolutePath() + "/" + System.currentTimeMillis() + "hb" + ".mp3";
            mp3Recorder = new MP3Recorder(8000);
            mp3Recorder.setOutputFile(path);
            currentFile = path;
            mp3Recorder.start();
            startTime = System.currentTimeMillis();
            startAnimation(imageView, imgRes);
            startTimer();
        } catch (Exception e) {
            // Only messages containing setAudioSource, failed or Permission reach errorListener;
            // other failures are dropped silently.
            String error = e.getLocalizedMessage();
            if (!TextUtils.isEmpty(error) &&
                    (error.contains("setAudioSource") || error.contains("failed") || error.contains("Permission"))) {
                if (errorListener != null) {
                    errorListener.onRecordError();
                }
            }
        }
    }

    /**
     * Acts only while the animation runs. Types 1, 2 and 4 restore their still frame, and type 3
     * leaves the image as it is.
     */
    public void stopAnimation() {
        // 停止正在播放的动画
        if (animation != null && animation.isRunning()) {
            animation.stop();
            animation = null;
            if (animImageView != null && animType != -1) {
                if (animType == 1) {// 自己发送的语音聊天动画
                    animImageView
                            .setImageResource(R.mipmap.lansexinhao3);
                } else if (animType == 2) {// 对方发送的语音聊天动画
                    animImageView
                            .setImageResource(R.mipmap.huisexinhao3);
                } else if (animType == 3) {
                } else if (animType == 4) {
                    animImageView.setImageResource(R.mipmap.animation_img3);
                }
                animType = -1;
                animImageView = null;
            }
        }
    }

    public void stopPlaying() {
        // release runs whenever a player exists, including while a source is still preparing;
        // the playing flag is cleared either way.
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        playing = false;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * A path starting with "http" is treated as remote and needs the network. A local file is
     * passed by file descriptor, and its stream is closed in finally after prepareAsync. playing
     * and currentPlayPath are set at the end, even after a caught exception.
     */
    private void prepareSource(String path, Activity activity) {
        // 路径为空
        if (TextUtils.isEmpty(path)) {
            return;
        }
        FileInputStream fis = null;
        try {
            boolean isLocal = !path.startsWith("http");
            if (!isLocal) {
                if (!AppUtils.isNetworkAvailable()) {
                    ToastUtils.showShortToast("网络不给力，请稍候再试！");
                    return;
                }
            }
            player.reset();
            if (isLocal) {
                File file = new File(path);
                if (!file.exists()) {
                    return;
                }
                fis = new FileInputStream(file);

                player.setDataSource(fis.getFD());
            } else {
                player.setDataSource(path);
            }
            player.prepareAsync();
            player.setOnPreparedListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        playing = true;
        currentPlayPath = path;
    }

    public File getRecordedFile() {
        // Recordings under 500 ms return null with no error callback; a zero-length file triggers
        // errorListener.
        if (duration < 500) {
            return null;
        }

        File file = new File(currentFile);
        if (file.length() == 0) {
            if (errorListener != null) {
                errorListener.onRecordError();
            }
            return null;
        }
        return file;
    }

    // start animation
    public void startAnimation(ImageView imageView, int imgRes) {
        // Calling this while an animation runs only stops it and starts no new one.
        if (animation != null && animation.isRunning()) {
            stopAnimation();
            return;
        }
        animImageView = imageView;
        animType = imgRes;
        animation = new AnimationDrawable();
        // imgRes is a type code, not a resource id. For 3 no drawable is set, so the cast below
        // uses whatever drawable the view already shows.
        if (imgRes == 1) {// 自己发送的语音聊天动画
            imageView.setImageResource(R.drawable.chat_right_voice_play_anima);
        } else if (imgRes == 2) {// 对方发送的语音聊天动画
            imageView.setImageResource(R.drawable.chat_left_voice_play_anima);
        } else if (imgRes == 3) {
        } else if (imgRes == 4) {
            imageView.setImageResource(R.drawable.work_voice_play_anima);
        }
        animation = (AnimationDrawable) imageView.getDrawable();
        animation.start();
    }

    public void setRecordTimeoutListener(RecordTimeoutListener listener) {
        recordTimeoutListener = listener;
    }

    public interface RecordErrorListener {
        void onRecordError();
    }

    public void setErrorListener(RecordErrorListener errorListener) {
        this.errorListener = errorListener;
    }
}
