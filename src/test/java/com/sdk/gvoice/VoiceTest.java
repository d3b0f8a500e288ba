package com.sdk.gvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.media.MediaPlayer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.AppTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class VoiceTest extends AppTestBase {
    private final List<String> prepared = new ArrayList<>();

    private String dir() {
        String dir = new File(activity.getFilesDir(), "voice").getPath() + "/";
        VoiceRecorder.setStorageDir(dir);
        VoiceRecorder.setOnAudioStageListener(() -> prepared.add(VoiceRecorder.getCurrentFilePath()));
        return dir;
    }

    @Test
    public void grantedRecordingGoesIntoTheDirAndCancelDeletesIt() throws Exception {
        String dir = dir();
        assertEquals(1, VoiceRecorder.getVoiceLevel(7));
        VoiceRecorder.prepare("a.amr");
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
            VoicePlayer.resume();
            assertFalse(player.isPlaying());
        } finally {
            VoicePlayer.release();
        }
        assertNull(field.get(null));
    }
}
