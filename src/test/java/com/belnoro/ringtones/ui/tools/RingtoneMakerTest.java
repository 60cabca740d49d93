/*
 * Tests the name ringtone maker: writeWav builds PCM WAV files of a constant sample value, used
 * both as the music picked and as the speech the engine is said to produce, so the mixed output
 * can be checked by plain arithmetic. The music picker activity is built from the started intent,
 * and its result is fed back to the activity. Since the shadow text-to-speech reports nothing by
 * itself, engineReady is called after each tap that creates an engine, before its recorded text is
 * read. Further tests check that saving uses the name typed after a play, and that a prefix row
 * stays readable in the blue theme.
 */
package com.belnoro.ringtones.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.navigation.NavController;

import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.ringtones.data.StateData;
import com.belnoro.ringtones.ui.ringtone_maker.RingtoneMakerSelectActivity;
import com.ixralio.ringtonemaker.SoundCutterTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/**
 * The name ringtone maker: the spoken name is saved and mixed over a picked music file. Robolectric's
 * text-to-speech neither starts (the test reports the engine ready) nor speaks into the file (it
 * writes the text there): the test writes the speech as the engine does and tells it done.
 */
@RunWith(RobolectricTestRunner.class)
public class RingtoneMakerTest {
    /**
     * The speech's sample rate; the mixed file is expected at this rate too.
     */
    private static final int VOICE_RATE = 22050;

    /** A WAV of 16-bit samples that all hold value. */
    private static File writeWav(File file, int rate, int channels, int seconds, int value) throws Exception {
        // Counts a sample for each channel: the music is 44100 * 2 * 12 = 1058400 samples, the
        // voice 22050 * 1 * 9 = 198450.
        int samples = rate * channels * seconds;
        // A 44-byte header plus two bytes per sample.
        ByteBuffer wav = ByteBuffer.allocate(44 + 2 * samples).order(ByteOrder.LITTLE_ENDIAN);
        // A canonical PCM header: RIFF size 36 + data bytes, a 16-byte fmt chunk, format 1,
        // channels, rate, byte rate 2 * rate * channels, block align 2 * channels, 16 bits, then
        // the data size, 2 * samples.
        wav.put("RIFF".getBytes()).putInt(36 + 2 * samples).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) channels).putInt(rate).putInt(2 * rate * channels)
                .putShort((short) (2 * channels)).putShort((short) 16).put("data".getBytes()).putInt(2 * samples);
        // Every sample holds the same value, so each point of the mix is a plain sum of weighted
        // constants.
        for (int i = 0; i < samples; i++) {
            wav.putShort((short) value);
        }
        // The parent folder is created first, as neither the public music folder nor the engine's
        // output folder need exist yet.
        file.getParentFile().mkdirs();
        return Files.write(file.toPath(), wav.array()).toFile();
    }

    /**
     * Calls the newest engine's init listener with SUCCESS, as a real engine does once it has
     * started.
     */
    private static void engineReady() {
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Test
    public void savesTheSpokenNameOverMusicAndListsIt() throws Exception {
        MainActivity activity = ToolsApp.open(R.id.top_nav_tools_item);
        // The audio permission is granted before the maker opens, so the picker can list the
        // device's sounds.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.findViewById(R.id.ringtone_maker).performClick();
        ToolsApp.idle();
        ((EditText) activity.findViewById(R.id.name_edit_text)).setText("Anna");

        // the music picker lists the device's sounds and hands back the one picked
        File music = writeWav(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "song.wav"), 44100, 2, 12, 4000);
        // A static path that the fake MediaStore reports as the device's one sound.
        SoundCutterTest.MediaStoreAudio.path = music.getPath();
        Robolectric.setupContentProvider(SoundCutterTest.MediaStoreAudio.class, "media");
        activity.findViewById(R.id.music_button).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        RingtoneMakerSelectActivity picker = Robolectric.buildActivity(RingtoneMakerSelectActivity.class, pick).setup().get();
        ListView sounds = picker.findViewById(R.id.lv);
        assertEquals("song.wav", sounds.getAdapter().getItem(0));
        sounds.performItemClick(null, 0, 0);
        assertTrue(picker.isFinishing());
        // Feeds the picker's result code and intent back to the activity, as the system does when
        // the picker finishes.
        shadow.receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("song.wav", ((EditText) activity.findViewById(R.id.music_edit_text)).getText().toString());

        activity.findViewById(R.id.save_text).performClick();
        AlertDialog name = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(name).getView()).setText("Anna tone");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolsApp.idle();
        // The save created an engine; once it is ready, the screen asks for the spoken text to be
        // written to a file.
        engineReady();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("<speak version='1.0'><break time='2s'/>Hey Anna your phone is ringing<break time='2s'/>"
                + "<break time='1s'/></speak>", tts.getLastSynthesizeToFileText());
        File voice = tts.getLastSynthesizeToFile();
        // The engine's output file is replaced by a 9 s mono WAV of value 8000 at 22050 Hz.
        writeWav(voice, VOICE_RATE, 1, 9, 8000);
        // A duration of 9000 ms, matching the WAV just written.
        ShadowMediaMetadataRetriever.addMetadata(voice.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "9000");
        // The utterance id "ttsSave" marks the speech file as done, which starts the mix.
        tts.getUtteranceProgressListener().onDone("ttsSave");

        File saved = new File(voice.getParentFile(), "Anna tone.mp3");
        NavController nav = ToolsApp.nav(activity);
        ToolsApp.await(() -> nav.getCurrentDestination().getId() == R.id.nav_ringtones_category_details);
        // The speech file is gone once the mix is saved.
        assertFalse(voice.exists());
        assertTrue(saved.getPath().endsWith("Ringtones/Gravity/RingtoneMaker/Anna tone.mp3"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(saved.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 24 is the header's sample rate.
        assertEquals(VOICE_RATE, wav.getInt(24));
        // Offset 40 is the data size: 2 bytes * 9 s * 22050 = 396900, from the 9 s voice against
        // the 12 s music.
        assertEquals(2 * 9 * VOICE_RATE, wav.getInt(40)); // as long as the shorter input
        // the voice at 100 %, the music at 50 %, fading out over the last 3 s
        assertEquals(8000 + 2000, wav.getShort(44 + 2 * VOICE_RATE));
        // Sample 165375 is 7.5 s, halfway through the last 3 s of the 9 s output, and is expected
        // at half of 10000, 5000, give or take 1.
        assertEquals((8000 + 2000) / 2, wav.getShort(44 + 2 * (15 * VOICE_RATE / 2)), 1);
        Bundle list = nav.getCurrentBackStackEntry().getArguments();
        assertTrue(list.getBoolean("myNameRingtones"));
        assertEquals("Anna tone", list.getString("fileName"));
    }

    @Test
    public void savingAfterPlayUsesTheNameTypedSinceThePlay() {
        MainActivity activity = ToolsApp.open(R.id.top_nav_tools_item);
        activity.findViewById(R.id.ringtone_maker).performClick();
        ToolsApp.idle();
        EditText name = activity.findViewById(R.id.name_edit_text);
        name.setText("Anna");
        activity.findViewById(R.id.play_text).performClick();
        // The play created the engine, which has to be reported ready before it speaks.
        engineReady();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals("Hey Anna your phone is ringing", tts.getLastSpokenText());

        name.setText("Bob");
        activity.findViewById(R.id.save_text).performClick();
        AlertDialog file = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(file).getView()).setText("Bob tone");
        file.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ToolsApp.idle();
        // The text saved holds "Bob", the name typed after the play, and has no break before the
        // greeting.
        assertEquals("<speak version='1.0'>Hey Bob your phone is ringing<break time='2s'/><break time='1s'/></speak>",
                tts.getLastSynthesizeToFileText());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPrefixIsPickedFromItsReadableListInTheBlueTheme() {
        // The theme is stored before the app starts, so the activity opens in it.
        new StateData(RuntimeEnvironment.getApplication()).setTheme(R.style.BlueTheme);
        MainActivity activity = ToolsApp.open(R.id.top_nav_tools_item);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO);
        activity.findViewById(R.id.ringtone_maker).performClick();
        ToolsApp.idle();
        activity.findViewById(R.id.prefix_button).performClick();
        ToolsApp.idle();

        // the row's word against the dialog drawn around it
        Dialog prefixes = ShadowDialog.getLatestDialog();
        View window = prefixes.getWindow().getDecorView();
        // The dialog's whole window is drawn into a bitmap of its own size.
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        ListView rows = prefixes.findViewById(R.id.lv);
        // The fourth row, which the click below turns into "Dear".
        TextView dear = (TextView) rows.getChildAt(3);
        int[] at = new int[2];
        dear.getLocationInWindow(at);
        // The row's text colour is compared with the pixel just inside the row's top-left corner,
        // and must have a contrast ratio of at least 3.
        assertTrue(ColorUtils.calculateContrast(dear.getCurrentTextColor(), drawn.getPixel(at[0] + 1, at[1] + 1)) >= 3);

        rows.performItemClick(dear, 3, 3);
        assertEquals("Dear", ((EditText) activity.findViewById(R.id.prefix_edit_text)).getText().toString());
    }
}
