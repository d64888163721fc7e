/*
 * Plays libGDX sounds, either at once or by posting what=100 messages to a dedicated looper
 * thread. That thread plays the sound and posts the message again when play fails. Each message
 * carries the Sound in obj, the volume times 100 in arg1 and the retry count in arg2. The
 * constructor starts the thread, so soundQueue exists before playSound is called. Platform and
 * frame rate decide whether a sound is played directly, queued or dropped.
 */
package app.assets;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

import app.core.looper.Handler;
import app.core.looper.LooperThread;
import app.core.looper.Message;

/**
 * 音效播放器。
 *
 */
public class SoundPlayer {
    LooperThread soundThread;
    Handler soundQueue;

    public SoundPlayer() {
        initThread();
    }

    /**
     * 初始化 创建 "SoundThread"。
     */
    public void initThread() {
        // Calling this again quits the old looper thread and binds soundQueue to a new one.
        if (soundThread != null) {
            soundThread.quit();
            soundThread = null;
        }
        soundThread = new LooperThread("SoundThread");
        soundThread.start();
        soundQueue = new Handler(soundThread.getLooper()) {
            /** 处理消息 */
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    try {
                        Sound sound = (Sound) msg.obj;
                        // 音量需要除以100
                        float pitch = msg.arg1 / 100f;
                        // Sound.play(float) takes a volume and returns -1 on failure. arg2 starts
                        // at 0 and each failure posts a retry with arg2 one higher, 50 ms later.
                        // Retries stop after the one with arg2 9 fails, giving at most 10
                        // attempts.
                        if (sound.play(pitch) == -1) {
                            // Sound.play在播放失败时，返回-1。
                            int nextCount = msg.arg2 + 1;
                            if (nextCount < 10) {// 最多10次。
                                playSoundRetry(sound, pitch, nextCount, 50);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * @param sound 音效
     * @param pitch 音量：0~1
     * @param delay 延迟（秒）
     */
    public void playSound(Sound sound, float pitch, float delay) {
        try {
            // On iOS, delayed sounds are queued without a frame-rate check; immediate ones play on
            // the caller's thread and are not retried.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                if (delay > 0) {
                    Message msg = soundQueue.obtainMessage();
                    msg.what = 100;
                    msg.obj = sound;
                    // The volume is stored as a whole number: 0.75 becomes 75 and is divided back
                    // to 0.75; 0.333 becomes 33 and comes back as 0.33.
                    msg.arg1 = Math.round(pitch * 100);
                    msg.arg2 = 0;// retryCount
                    // The delay is in seconds and the queue takes milliseconds, so 0.5 becomes
                    // 500.
                    soundQueue.sendMessageDelayed(msg, Math.round(delay * 1000));
                } else {
                    sound.play(pitch);
                }
            } else {
                float fps = Gdx.graphics.getFramesPerSecond();
                // Elsewhere, every sound goes through the queue, but only above 25 frames per
                // second; at 25 or below it is dropped and logged.
                if (fps > 25) {
                    Message msg = soundQueue.obtainMessage();
                    msg.what = 100;
                    msg.obj = sound;
                    msg.arg1 = Math.round(pitch * 100);
                    msg.arg2 = 0;// retryCount
                    if (delay > 0) {
                        soundQueue.sendMessageDelayed(msg, Math.round(delay * 1000));
                    } else {
                        soundQueue.sendMessage(msg);
                    }
                } else {
                    System.out.println("limit sfx fps=" + fps);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重试，延迟。
     *
     * @param sound
     * @param pitch       音量：0~1
     * @param delay       延迟（毫秒）
     */
    protected void playSoundRetry(Sound sound, float pitch, int retryCount, long delay) {
        // Here delay is already in milliseconds, and a retry is also dropped when the frame rate
        // is 25 or lower.
        float fps = Gdx.graphics.getFramesPerSecond();
        if (fps > 25) {
            Message msg = soundQueue.obtainMessage();
            msg.what = 100;
            msg.obj = sound;
            msg.arg1 = Math.round(pitch * 100);
            msg.arg2 = retryCount;
            soundQueue.sendMessageDelayed(msg, delay);
        } else {
            System.out.println("limit sfx fps=" + fps);
        }
    }

}
