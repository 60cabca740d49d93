/*
 * Writes synthetic WAV files and drives the ringtone editor under Robolectric: opening a file, its
 * failure alerts, moving the markers, playback and zoom, and saving a faded ringtone as the
 * default. The flow is also followed from the splash screen through the file picker. The shared
 * helpers are writeWav for input, await to run the looper with its clock moving until a condition
 * holds, and open to load a 20 s file and let its timer fill in the times. Shadows for the media
 * scanner and a MediaStore provider stand in for the platform's audio indexing.
 */
package com.ixralio.ringtonemaker;

import static com.belnoro.ringtones.AppRunner.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.TestProvider;
import com.ixralio.ringtonemaker.Activities.RingdroidEditActivity;
import com.ixralio.ringtonemaker.Activities.RingdroidSelectActivity;
import com.ixralio.ringtonemaker.Activities.SplashActivity;
import com.ixralio.ringtonemaker.Dialogs.AfterSaveActionDialog;
import com.ixralio.ringtonemaker.Ringdroid.WaveformView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The sound cutter's picker and the ringtone editor, on a 20 s WAV that the test writes. */
@RunWith(RobolectricTestRunner.class)
public class SoundCutterTest {
    /**
     * At 8000 Hz the 10 ms frames used by the waveform hold 80 samples each, and one second of
     * 16-bit mono takes 2 * RATE = 16000 bytes.
     */
    private static final int RATE = 8000;
    /**
     * Every sample has magnitude AMPLITUDE, so a fade can be checked by comparing absolute sample
     * values against it.
     */
    private static final int AMPLITUDE = 10000;

    /** A mono 16-bit WAV of the given seconds whose samples are all AMPLITUDE loud. */
    private static File writeWav(File file, int seconds) throws Exception {
        int samples = seconds * RATE;
        // A 44-byte header plus 2 bytes per sample. For 20 s that is 160000 samples, 320000 data
        // bytes and 320044 bytes in total.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file length minus 8 (36 + data). The fmt chunk declares 16 bytes,
        // PCM format 1, one channel, RATE, a byte rate of 2 * RATE, a block align of 2 and 16 bits
        // per sample.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(2 * RATE).putShort((short) 2)
                .putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        for (int i = 0; i < samples; i++) {
            // The sign alternates from sample to sample, so even samples are +AMPLITUDE and odd
            // ones -AMPLITUDE.
            wav.putShort((short) (i % 2 == 0 ? AMPLITUDE : -AMPLITUDE));
        }
        // Public directories such as Music may not exist yet in the test file system, so the
        // parents are created before writing.
        file.getParentFile().mkdirs();
        // With seconds = 0 the result is a valid 44-byte header whose data size is 0.
        return Files.write(file.toPath(), wav.array()).toFile();
    }

    /** Runs the main looper, its clock going on, until the check passes (10 s at most). */
    private static void await(BooleanSupplier check) throws InterruptedException {
        // 500 rounds of 20 ms give up to 10 s, and both wall time and the looper's clock move
        // forward, so timers and background decoding can both progress.
        for (int i = 0; i < 500 && !check.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The final check is asserted so that a timeout fails the test instead of returning
        // quietly.
        assertTrue(check.getAsBoolean());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(RingdroidEditActivity editor, int id) {
        return text(editor.getWindow().getDecorView(), id);
    }

    private static RingdroidEditActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File wav = writeWav(new File(context.getFilesDir(), "tone.wav"), 20);
        Intent intent = new Intent(context, RingdroidEditActivity.class)
                .putExtra("FILE_PATH", wav.getPath()).putExtra("FILE_NAME", "tone.wav");
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        // The info caption contains "Hz" only once the file has been decoded, which is what tells
        // that loading has finished.
        await(() -> editor.findViewById(R.id.info) != null && text(editor, R.id.info).contains("Hz"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // the timer fills in the times
        return editor;
    }

    /** Types a time into a field and closes the keypad. */
    private static void type(RingdroidEditActivity editor, int field, String time) {
        EditText text = editor.findViewById(field);
        text.requestFocus();
        text.setText(time);
        // The finish button closes the keypad, and the field's typed time is applied to the
        // marker.
        editor.findViewById(R.id.finish).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void opensTheFileWithItsWaveformAndCaption() throws Exception {
        RingdroidEditActivity editor = open();
        // 128 kbps is 8000 Hz times 16 bits, and 20.00 seconds is 160000 samples divided by 8000.
        assertEquals("WAV, 8000 Hz, 128 kbps, 20.00 seconds", text(editor, R.id.info));
        WaveformView waveform = editor.findViewById(R.id.waveform);
        assertTrue(waveform.hasSoundFile() && waveform.getWidth() > 0);
        // 20 s at one pixel for every 10 ms frame gives 2000 positions.
        assertEquals(2000, waveform.maxPos()); // a pixel a 10 ms frame
        assertEquals(0, waveform.getStart());
        // 1500 pixels is 15 s, which is the selection length "0:15.0" checked next.
        assertEquals(1500, waveform.getEnd()); // the first 15 s are selected
        assertEquals("0:15.0", text(editor, R.id.textView));
    }

    /** Opens the editor on the file, awaits its failure alert and taps OK, which must close the editor; returns the alert's message. */
    private static String failureAlertClosingTheEditor(File file) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, RingdroidEditActivity.class)
                .putExtra("FILE_PATH", file.getPath()).putExtra("FILE_NAME", file.getName());
        RingdroidEditActivity editor = Robolectric.buildActivity(RingdroidEditActivity.class, intent).setup().get();
        // Waits for an android.app.AlertDialog, since a failure shows up only after the file has
        // been read on the looper.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.alert_title_failure), shadowOf(alert).getTitle().toString());
        String message = shadowOf(alert).getMessage().toString();
        shown(alert.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // isFinishing is true only if the OK button closed the editor.
        assertTrue(editor.isFinishing());
        return message;
    }

    @Test
    public void aWavWithoutSamplesGetsTheFailureAlertWhoseOkClosesTheEditor() throws Exception {
        // A 44-byte header with zero data bytes still reaches the failure alert. Only the alert's
        // closing is checked here, not its message.
        failureAlertClosingTheEditor(writeWav(new File(RuntimeEnvironment.getApplication().getFilesDir(), "empty.wav"), 0));
    }

    @Test
    public void aMissingFileGetsTheReadErrorAlertWhoseOkClosesTheEditor() throws Exception {
        File missing = new File(RuntimeEnvironment.getApplication().getFilesDir(), "missing.wav");
        // Here the file was never written, and this case's message text is fixed.
        assertEquals("The file could not be read.", failureAlertClosingTheEditor(missing));
    }

    @Test
    public void movesTheMarkersByButtonsAndTypedTimes() throws Exception {
        RingdroidEditActivity editor = open();
        WaveformView waveform = editor.findViewById(R.id.waveform);
        // One press moves the start marker from 0 to 1 and the end marker from 1500 to 1499, which
        // is 10 ms each.
        editor.findViewById(R.id.imageView5).performClick(); // start +0.01 s
        editor.findViewById(R.id.imageView8).performClick(); // end -0.01 s
        assertEquals(1, waveform.getStart());
        assertEquals(1499, waveform.getEnd());
        assertEquals("00:14.99", text(editor, R.id.time_end));

        // 2.50 s becomes pixel 250 and 4.0 s becomes pixel 400, so both two-digit hundredths and
        // one-digit tenths are accepted. The selection is then 1.5 s, shown as "0:01.5".
        type(editor, R.id.start_time, "00:02.50");
        type(editor, R.id.time_end, "00:04.0");
        assertEquals(250, waveform.getStart());
        assertEquals(400, waveform.getEnd());
        assertEquals("0:01.5", text(editor, R.id.textView));
    }

    @Test
    public void aTypedTimeWithHundredthsBelowTenIsShownAndConfirmedAgainAsTyped() throws Exception {
        RingdroidEditActivity editor = open();
        // 1.04 s becomes pixel 104. The hundredths "04" keep their leading zero when the field is
        // shown again.
        type(editor, R.id.start_time, "00:01.04");
        type(editor, R.id.start_time, "00:01.04"); // the marker is there already: the field shows the time as confirmed
        assertEquals("00:01.04", text(editor, R.id.start_time));
        type(editor, R.id.start_time, text(editor, R.id.start_time)); // confirming the shown time
        assertEquals(104, ((WaveformView) editor.findViewById(R.id.waveform)).getStart());
        assertEquals("00:01.04", text(editor, R.id.start_time));
    }

    @Test
    public void playsTheSelectionAndZooms() throws Exception {
        RingdroidEditActivity editor = open();
        // With the end at 1.0 s the selection is 0 to 1 s: 8000 samples of 2 bytes, which is the 2
        // * RATE bytes counted below.
        type(editor, R.id.time_end, "00:01.0");
        int[] played = new int[1];
        // The listener adds up the length of every byte array written to any AudioTrack while it
        // is registered.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played[0] += data.length;
        ShadowAudioTrack.addAudioDataListener(listener);
        View play = editor.findViewById(R.id.play);
        play.performClick();
        assertEquals("Stop", play.getContentDescription());
        // The content description switches back to Play when playback of the selection ends, and
        // await lets the looper clock run until then.
        await(() -> "Play".contentEquals(play.getContentDescription()));
        ShadowAudioTrack.removeAudioDataListener(listener);
        assertEquals(2 * RATE, played[0]); // the selected second

        WaveformView waveform = editor.findViewById(R.id.waveform);
        editor.findViewById(R.id.zoom_in).performClick();
        // Zooming in doubles the scale, so the 2000 positions become 4000 and the end at 1.0 s
        // moves from 100 to 200.
        assertEquals(4000, waveform.maxPos());
        assertEquals(200, waveform.getEnd());
        editor.findViewById(R.id.imageView).performClick(); // zoom out
        editor.findViewById(R.id.imageView).performClick();
        // Two zoom-outs halve the scale twice, from 4000 to 2000 to 1000, and the end moves from
        // 200 to 100 to 50.
        assertEquals(1000, waveform.maxPos());
        assertEquals(50, waveform.getEnd());
    }

    /** Completes a scan as the device's media scanner does: the file gets a MediaStore URI. */
    @Implements(MediaScannerConnection.class)
    public static class MediaScanner {
        static final Uri URI = Uri.parse("content://media/external/audio/media/42");
        /**
         * The field is static and is never reset, so it keeps the last scanned path until another
         * scan replaces it.
         */
        static String scanned;

        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            scanned = paths[0];
            // The callback runs at once on the calling thread with a fixed URI, so the save sees a
            // completed scan without waiting.
            callback.onScanCompleted(paths[0], URI);
        }
    }

    @Test
    @Config(shadows = MediaScanner.class)
    public void savesAFadedRingtoneAndMakesItTheDefault() throws Exception {
        // Gives any StatFs query on the public ringtones directory registered figures instead of
        // none.
        ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_RINGTONES), 2000, 2000, 2000);
        RingdroidEditActivity editor = open();
        editor.findViewById(R.id.advanced).performClick();
        Dialog fades = ShadowDialog.getLatestDialog();
        shown(fades.findViewById(R.id.imageView9)).performClick();
        PopupMenu lengths = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with item three, since no real popup window is shown
        // to tap.
        shadowOf(lengths).getOnMenuItemClickListener().onMenuItemClick(lengths.getMenu().findItem(R.id.three));
        assertEquals("3s (recommended)", text(fades.getWindow().getDecorView(), R.id.textView4));
        fades.dismiss();

        editor.findViewById(R.id.sv).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        ((EditText) shown(save.findViewById(R.id.filename))).setText("My tone");
        assertEquals("Ringtone", ((TextView) shown(((Spinner) save.findViewById(R.id.ringtone_type)).getSelectedView())).getText().toString());
        shown(save.findViewById(R.id.cancel));
        // The save dialog's type spinner already shows Ringtone, so saving needs no change to the
        // selection.
        shown(save.findViewById(R.id.save)).performClick(); // as a ringtone, the kind offered first
        await(() -> ShadowDialog.getLatestDialog() instanceof AfterSaveActionDialog);
        shown(ShadowDialog.getLatestDialog().findViewById(R.id.button_make_default)).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The name "My tone" is saved as "Mytone.wav", without the space, under
        // Ringtones/Gravity/Gravity_Ringtones.
        assertTrue(MediaScanner.scanned.endsWith("/Ringtones/Gravity/Gravity_Ringtones/Mytone.wav"));
        // Making the file the default stores the URI the scanner returned in the system RINGTONE
        // setting.
        assertEquals(MediaScanner.URI.toString(), Settings.System.getString(editor.getContentResolver(), Settings.System.RINGTONE));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(MediaScanner.scanned).toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The default 15 s selection: 44 + 2 * 15 * 8000 = 240044 bytes.
        assertEquals(44 + 2 * 15 * RATE, wav.limit());
        assertEquals(0, wav.getShort(44)); // the 3 s fade-in starts silent,
        // At 1.5 s the sample index is 12000, at byte offset 44 + 24000, and its magnitude must be
        // within 2 of AMPLITUDE / 2.
        assertEquals(AMPLITUDE / 2, Math.abs(wav.getShort(44 + 2 * 3 * RATE / 2)), 2); // is half way at 1.5 s
        // At 3 s the sample index is 24000, at offset 48044, and the fade is over, so the full
        // magnitude is back.
        assertEquals(AMPLITUDE, Math.abs(wav.getShort(44 + 2 * 3 * RATE))); // and full at 3 s
    }

    /** MediaStore's audio table, holding one file. */
    public static class MediaStoreAudio extends TestProvider {
        /**
         * Set by the test before the provider is registered. It is static because Robolectric
         * creates the provider instance itself.
         */
        public static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The query ignores uri, selection and order, and the row holds one value, so it fits
            // only a one-column projection; MatrixCursor rejects a row of any other length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
    }

    @Test
    public void splashLeadsToThePickerWhichOpensASoundFile() throws Exception {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // One second of looper time lets the splash screen's delayed start of the picker run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent picker = shadowOf(splash).getNextStartedActivity();
        assertEquals(RingdroidSelectActivity.class.getName(), picker.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        File wav = writeWav(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "tone.wav"), 20);
        MediaStoreAudio.path = wav.getPath();
        // Registers the provider under the authority "media", so MediaStore content URIs resolve
        // to this one-file table.
        Robolectric.setupContentProvider(MediaStoreAudio.class, "media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        RingdroidSelectActivity select = Robolectric.buildActivity(RingdroidSelectActivity.class, picker).setup().get();
        RecyclerView list = select.findViewById(R.id.recycler_view);
        shadowOf(Looper.getMainLooper()).idle();
        // The first level shows the Music directory, where the file was written, with 1 beside it.
        // Tapping that row lists tone.wav itself.
        assertEquals("Music", text(list.getChildAt(0), R.id.song_name));
        assertEquals("1", text(list.getChildAt(0), R.id.song_duration));

        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tone.wav", text(list.getChildAt(0), R.id.song_name));
        list.getChildAt(0).performClick();
        // The picker passes the file's path and name as the same FILE_PATH and FILE_NAME extras
        // that open() hands to the editor.
        Intent edit = shadowOf(select).getNextStartedActivity();
        assertEquals(RingdroidEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(wav.getPath(), edit.getStringExtra("FILE_PATH"));
        assertEquals("tone.wav", edit.getStringExtra("FILE_NAME"));
    }
}
