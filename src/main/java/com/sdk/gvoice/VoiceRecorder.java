/*
 * Records microphone audio into a file under a static storage directory through a single static
 * MediaRecorder, one recording at a time. setStorageDir must be called first. prepare checks the
 * record permission through AppActivity, and once it is granted, record configures an AMR-NB 8 kHz
 * mono recorder, starts it, sets isPrepared and notifies the listener. During recording
 * getVoiceLevel turns the peak amplitude into a level. release stops and frees the recorder but
 * keeps the file path, while cancel also deletes the file.
 */
package com.sdk.gvoice;

import android.Manifest;
import android.media.MediaRecorder;

import com.mylhyl.acp.AcpListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.AppActivity;
import org.cocos2dx.qp.R;

public class VoiceRecorder {

    private static MediaRecorder mRecorder;
    private static String mDirString;
    private static String mCurrentFilePathString;

    private static boolean isPrepared;

    public static void setOnAudioStageListener(AudioStageListener listener) {
        mListener = listener;
    }

    public static void setStorageDir(String dir){
        mDirString = dir;
    }

    public static String getStorageDir(){
        return mDirString;
    }

    public interface AudioStageListener {
        void wellPrepared();
    }

    public static void prepare(String fileNameString) {
        AppActivity.getInstance().checkPermission(Manifest.permission.RECORD_AUDIO, new AcpListener() {
            @Override
            public void onGranted() {
                record(fileNameString);
            }

            // A denial starts no recording and sends no listener callback.
            @Override
            public void onDenied(List<String> permissions) {
            }
        }, R.string.permission_voice);
    }

    public static void record(String fileNameString){
        try {
            // Cleared first so getVoiceLevel reports the fallback level 1 until the new recorder
            // has started.
            isPrepared = false;
            File dir = new File(mDirString);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileNameString);
            // Saved before the recorder is built, so cancel can still delete the file if a later
            // step fails.
            mCurrentFilePathString = file.getAbsolutePath();
            mRecorder = new MediaRecorder();
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setAudioEncodingBitRate(16);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioChannels(1);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
            isPrepared = true;
            if (mListener != null) mListener.wellPrepared();
        } catch (IllegalStateException | IOException e) {
            e.printStackTrace();
            // On failure the half-built recorder is freed and nulled, and isPrepared stays false.
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * Random UUID name with the .amr extension matching the AMR-NB output format.
     */
    private static String generateFileName() {
        return UUID.randomUUID().toString() + ".amr";
    }

    /**
     * 获得当前音量的level
     */
    public static int getVoiceLevel(int maxLevel) {
        // Returns 1 when no recording is active, and again below when reading the amplitude
        // throws.
        if (!isPrepared || mRecorder == null) {
            return 1;
        }
        try {
            // getMaxAmplitude gives the peak since its previous call, scaled here by 32767, the
            // largest 16-bit sample. Example: maxLevel 7 and peak 16384 give a ratio of about 0.5
            // and ceil(3.5) = 4, while a peak of 327 or less gives a ratio at or under 0.01 and
            // level 0.
            float ratio = mRecorder.getMaxAmplitude() / 32767f;
            return ratio > 0.01 ? (int) Math.ceil(maxLevel * ratio) : 0;
        } catch (Exception e) {
        }
        return 1;
    }

    public static void release() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop fails when no audio has come yet; the recorder is released all the same
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * After cancel getCurrentFilePath returns null, whereas after release it still names the
     * finished file.
     */
    public static void cancel() {
        release();
        if (mCurrentFilePathString != null) {
            File file = new File(mCurrentFilePathString);
            file.delete();
            mCurrentFilePathString = null;
        }
    }

    /**
     * Called once per successful start in record; set through setOnAudioStageListener.
     */
    public static AudioStageListener mListener;

    public static String getCurrentFilePath() {
        return mCurrentFilePathString;
    }
}
