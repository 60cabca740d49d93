package com.belnoro.ringtones.ui.upload;

import static com.belnoro.ringtones.AppRunner.destination;
import static com.belnoro.ringtones.AppRunner.shown;
import static com.belnoro.ringtones.AppRunner.texts;
import static com.belnoro.ringtones.AppRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.belnoro.ringtones.AppRunner;
import com.belnoro.ringtones.MainActivity;
import com.belnoro.ringtones.R;
import com.belnoro.stubserver.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** A3: a signed-in user uploads a sound, which the server stores and the user's page lists. */
@RunWith(RobolectricTestRunner.class)
public class UploadFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.ensureStarted();
    }

    @Test
    public void anUploadedSoundIsListedOnTheUsersPage() throws Exception {
        MainActivity activity = AppRunner.startSignedIn("eli.up@example.com", "");
        activity.findViewById(R.id.upload_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(R.id.nav_upload, destination(activity));

        // the sound that the system's picker hands back
        File sound = new File(activity.getCacheDir(), "whistle.wav");
        Files.copy(Paths.get("stubs/server/www/sets/audio/boing.wav"), sound.toPath());
        shown(activity.findViewById(R.id.choose_file)).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("audio/*", pick.getType());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sound)));

        ((EditText) shown(activity.findViewById(R.id.editTextTitle))).setText("Kettle Whistle");
        ((EditText) shown(activity.findViewById(R.id.editTextTags))).setText("kettle,whistle");
        shown(activity.findViewById(R.id.choose_category_button)).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog categories = ShadowDialog.getLatestDialog();
        ((AlertDialog) categories).getListView().performItemClick(null, 0, 0);
        shown(activity.findViewById(R.id.checkBox));
        shown(activity.findViewById(R.id.submit)).performClick();

        waitFor(() -> destination(activity) == R.id.nav_user_information && activity.findViewById(R.id.no_uploaded_tones) != null);
        RecyclerView tones = activity.findViewById(R.id.rv_user_information_ringtones);
        waitFor(() -> texts(tones).contains("Kettle Whistle"));
    }
}
