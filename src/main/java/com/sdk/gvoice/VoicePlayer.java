/*
 * Plays recorded voice clips through one shared MediaPlayer kept in static state. play resolves a
 * file name against VoiceRecorder's storage directory, reuses the player and prepares it
 * synchronously before starting. pause, resume and stop act on that same player and track pausing
 * in a flag. release frees it, so the next play builds a new one.
 */
package com.sdk.gvoice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class VoicePlayer {

    private static MediaPlayer mPlayer;
    private static boolean isPause;

    public static void play(String fileName) {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
            // Created once; the error listener resets the player so a later play can set a new
            // source.
            mPlayer.setOnErrorListener((mp, what, extra) -> {
                mPlayer.reset();
                return false;
            });
        } else {
            // Reset returns a used player to the idle state, which setDataSource requires.
            mPlayer.reset();
        }
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setOnCompletionListener(mp -> Log.e(SDKGVoice.TAG, "播放完成"));

            // Plain string concatenation, so the stored directory must end with a separator for
            // this to match the file VoiceRecorder wrote.
            mPlayer.setDataSource(VoiceRecorder.getStorageDir()  + fileName);
            mPlayer.prepare();
            mPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停播放
     */
    public static void pause() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
            isPause = true;
        }
    }
    public static void stop() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            isPause = false;
        }
    }

    public static void resume() {
        // Only acts after a pause; stop clears the flag, so a stopped clip is not restarted here.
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
