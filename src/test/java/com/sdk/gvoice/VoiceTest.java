/*
 * Drives the static VoiceRecorder and VoicePlayer under Robolectric, with a helper answering the
 * permission request. The recording tests cover the file path, the stage listener, the reported
 * level, cancel deleting the file, and a denied permission. A shadow recorder makes start and stop
 * throw, which shows the recorder is still released. The playback test follows one MediaPlayer
 * through play, pause, resume and stop, and checks that release clears it.
 */
package com.sdk.gvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.AppTestBase;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

public class VoiceTest extends AppTestBase {
    /**
     * Paths seen by the stage listener, one for each recording that got as far as being prepared.
     */
    private final List<String> prepared = new ArrayList<>();

    /**
     * Sets the directory and listener in every test because both are static; the trailing slash
     * matters, since the current path is this string plus the file name.
     */
    private String dir() {
        String dir = new File(activity.getFilesDir(), "voice").getPath() + "/";
        VoiceRecorder.setStorageDir(dir);
        VoiceRecorder.setOnAudioStageListener(() -> prepared.add(VoiceRecorder.getCurrentFilePath()));
        return dir;
    }

    @Test
    public void grantedRecordingGoesIntoTheDirAndCancelDeletesIt() throws Exception {
        String dir = dir();
        // With a maximum of 7 the level is 1 before recording, 0 while the shadow recorder
        // records, and 1 again after cancel.
        assertEquals(1, VoiceRecorder.getVoiceLevel(7));
        VoiceRecorder.prepare("a.amr");
        // Recording begins only once the permission answer arrives.
        answerPermissions(activity, true);
        assertEquals(dir + "a.amr", VoiceRecorder.getCurrentFilePath());
        assertEquals(1, prepared.size());
        assertEquals(0, VoiceRecorder.getVoiceLevel(7));

        File file = new File(VoiceRecorder.getCurrentFilePath());
        assertTrue(file.createNewFile());
        VoiceRecorder.cancel();
        assertFalse(file.exists());
        assertNull(VoiceRecorder.getCurrentFilePath());
        assertEquals(1, VoiceRecorder.getVoiceLevel(7));
    }

    /** A recorder whose start fails while busy, and whose stop fails as when no audio came yet. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * Static, so the test can set it before the recorder exists.
         */
        static boolean busy;
        /**
         * The last shadow whose start ran, kept so its state can be checked after the module has
         * let go of it.
         */
        static FailingRecorder last;

        @Implementation
        protected void start() {
            last = this;
            if (busy) throw new IllegalStateException("microphone busy");
            super.start();
        }

        @Implementation
        protected void stop() {
            // Every stop throws, so cancel must release the recorder even when stop fails.
            throw new RuntimeException("stop failed");
        }
    }

    @Test
    @Config(shadows = FailingRecorder.class)
    public void failedStartOrStopStillReleasesTheRecorder() throws Exception {
        String dir = dir();
        FailingRecorder.busy = true;
        VoiceRecorder.prepare("c.amr");
        answerPermissions(activity, true);
        // A start that throws must not reach the stage listener, and it must still release the
        // recorder.
        assertTrue(prepared.isEmpty());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, FailingRecorder.last.getState());
        VoiceRecorder.cancel();

        FailingRecorder.busy = false;
        // No second permission answer is given, yet the recording is prepared, so the grant from
        // the first attempt carries over.
        VoiceRecorder.prepare("d.amr");
        assertEquals(1, prepared.size());
        File file = new File(dir, "d.amr");
        assertTrue(file.createNewFile());
        VoiceRecorder.cancel();
        assertFalse(file.exists());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, FailingRecorder.last.getState());
    }

    @Test
    public void deniedRecordsNothing() {
        dir();
        VoiceRecorder.prepare("b.amr");
        answerPermissions(activity, false);
        assertNull(VoiceRecorder.getCurrentFilePath());
        assertTrue(prepared.isEmpty());
    }

    @Test
    public void playbackFollowsPauseResumeAndStop() throws Exception {
        String dir = dir();
        // Only a.amr gets a 60 s media entry; missing.amr has none, and playing it first must not
        // stop a.amr from playing next.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "a.amr"), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Field field = VoicePlayer.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        try {
            VoicePlayer.play("missing.amr");
            VoicePlayer.play("a.amr");
            MediaPlayer player = (MediaPlayer) field.get(null);
            assertTrue(player.isPlaying());
            VoicePlayer.pause();
            assertFalse(player.isPlaying());
            VoicePlayer.resume();
            assertTrue(player.isPlaying());
            VoicePlayer.stop();
            // After stop, resume must not start playback again.
            VoicePlayer.resume();
            assertFalse(player.isPlaying());
        } finally {
            // Released in finally so a failed assertion cannot leave the static player to the next
            // test; release also sets the field to null.
            VoicePlayer.release();
        }
        assertNull(field.get(null));
    }
}
