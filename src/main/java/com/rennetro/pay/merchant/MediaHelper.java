/*
 * Plays sounds from a URL through one shared static MediaPlayer, so starting a new sound resets
 * whatever the previous one was doing. isPause records whether pause() stopped playback, which
 * lets resume() restart only a player it paused. release() frees the player so the next playSound
 * builds a new one.
 */
package com.rennetro.pay.merchant;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class MediaHelper {

    private static MediaPlayer mPlayer;
    private static boolean isPause;

    public static void playSound(Context context, String url, MediaPlayer.OnCompletionListener onCompletionListener) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        } else {
            // 如果正在播放声音，停止当前播放，重置多媒体
            mPlayer.reset();
        }

        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(onCompletionListener);
            // Returning false makes MediaPlayer also call the completion listener, so a caller
            // that advances a queue on completion keeps going after an error.
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                mPlayer.reset();
                return false;
            });
            mPlayer.setDataSource(url);
            // prepare() blocks until the source is ready; any failure is only printed, leaving the
            // player unprepared.
            mPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        mPlayer.setOnPreparedListener(mp -> {
            mPlayer.start();
            isPause = false;
        });
    }

    public static void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }

    public static void resume() {
        if (mPlayer != null && isPause) {
            mPlayer.start();
            isPause = false;
        }
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
