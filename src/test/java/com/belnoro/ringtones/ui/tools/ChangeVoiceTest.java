/*
 * Drives the voice changer end to end: a shadow microphone hands out HEARD samples of an
 * alternating ±AMPLITUDE wave and then silence, the test records through RecordingDialog, picks
 * list item 1, plays it back while a shadow audio track listener counts bytes and the sample rate,
 * then saves and reads the file's header and first samples. The counter in heard is shared by the
 * microphone source, which advances it, and the await that waits for it to reach HEARD. The order
 * matters: the recording is fully heard before the dialog is cancelled, and Play is only tapped
 * once it answers.
 */
package com.belnoro.ringtones.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.utils.RecordingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** The voice changer: record, play through a preset, save into Gravity/MyVoices. */
@RunWith(RobolectricTestRunner.class)
public class ChangeVoiceTest {
    /**
     * The saved file's first two samples are checked against +AMPLITUDE and -AMPLITUDE.
     */
    private static final int AMPLITUDE = 8000;
    /** What the microphone hears, in 16-bit samples: a square wave, then silence. */
    private static final int HEARD = 44100;

    /**
     * Reads the play button's state from the drawable resource it was created from: voice_stop
     * means playback is running.
     */
    private static boolean playing(ImageView play) {
        return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.voice_stop;
    }

    @Test
    public void recordsPlaysAndSavesAVoice() throws Exception {
        // A one-element array, so that the anonymous source can advance the count and the await
        // lambdas can read it.
        int[] heard = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                // The whole requested range is zeroed first, so once HEARD samples are out, every
                // later read is silence.
                Arrays.fill(buffer, offset, offset + size, (byte) 0);
                // One 16-bit sample per two bytes, its sign set by the running count: sample 0 is
                // +8000, sample 1 is -8000, and so on across calls until HEARD. The i + 1 < size
                // test keeps an odd last byte from taking half a sample.
                for (int i = 0; i + 1 < size && heard[0] < HEARD; i += 2, heard[0]++) {
                    // Writes at the absolute index offset + i, so the buffer's position plays no
                    // part.
                    ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN).putShort(offset + i, (short) (heard[0] % 2 == 0 ? AMPLITUDE : -AMPLITUDE));
                }
                try {
                    Thread.sleep(1); // a microphone's read waits for its sound
                } catch (InterruptedException ignored) {
                }
                // Reports the full size even once silence is being returned.
                return size;
            }
        });
        MainActivity activity = ToolsApp.open(R.id.top_nav_tools_item);
        // The permission is granted on the application before the voice changer opens and
        // recording starts.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.findViewById(R.id.voice_changer).performClick();
        ToolsApp.idle();

        activity.findViewById(R.id.startrec).performClick();
        Intent dialog = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecordingDialog.class.getName(), dialog.getComponent().getClassName());
        // The static flag shows recording is under way before the dialog activity is even built.
        assertTrue(MainActivity.recording);
        // Waits until the source has handed out all 44100 samples.
        ToolsApp.await(() -> heard[0] == HEARD);
        // its zoom restarts whenever it ends: from here on, frames come only as the clock goes on
        ShadowChoreographer.setPaused(true);
        // The dialog activity is built from the captured intent only after the choreographer is
        // paused.
        RecordingDialog recordingDialog = Robolectric.buildActivity(RecordingDialog.class, dialog).setup().get();
        recordingDialog.findViewById(R.id.btncancel).performClick();
        assertTrue(recordingDialog.isFinishing());

        ((ListView) activity.findViewById(R.id.list_voice)).performItemClick(null, 1, 1); // chipmunk
        // played[0] adds up the bytes of every callback; played[1] keeps the last sample rate
        // seen.
        int[] played = new int[2];
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            played[0] += data.length;
            played[1] = format.getSampleRate();
        });
        ImageView play = activity.findViewById(R.id.playback);
        // Play answers once the recording is in
        ToolsApp.await(() -> playing(play) || play.performClick() && playing(play));
        // Waits for the icon to leave voice_stop, that is, for playback to end.
        ToolsApp.await(() -> !playing(play));
        // 2 * 44100 = 88200 bytes, one 16-bit sample for each sample heard.
        assertTrue(played[0] >= 2 * HEARD);
        assertEquals(66150, played[1]); // 1.5 times the recorded 44.1 kHz

        activity.findViewById(R.id.save_voice).performClick();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) save.findViewById(R.id.voice_name)).setText("My voice");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Moves the main looper's clock on by 1 s, so the save can finish and navigate.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), "Gravity/MyVoices/My voice.mp3");
        // The file is read as a little-endian WAV: offset 24 is the header's sample rate, and
        // offsets 44 and 46 are the first two data samples.
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(saved.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(66150, wav.getInt(24));
        assertEquals(AMPLITUDE, wav.getShort(44));
        assertEquals(-AMPLITUDE, wav.getShort(46));
        // the my-voices list opens
        NavController nav = ToolsApp.nav(activity);
        // After the save, the app navigates to the category details screen.
        assertEquals(R.id.nav_ringtones_category_details, nav.getCurrentDestination().getId());
        assertTrue(nav.getCurrentBackStackEntry().getArguments().getBoolean("voiceChanger"));
        assertEquals(activity.getString(R.string.my_voices), nav.getCurrentBackStackEntry().getArguments().getString("category"));
    }
}
