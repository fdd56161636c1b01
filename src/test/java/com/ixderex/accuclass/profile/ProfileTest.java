/*
 * Covers the profile screen against the stub server: a preferred-name change, a photo
 * pick-and-crop upload, and a name-pronunciation recording that is uploaded and then played back.
 * Each test logs in, opens the profile action, waits for the profile to load, then drives the UI
 * and waits until the store or the logged-in user in UserSession reflects the change. Activity
 * results for the picker and the crop screen are fed back by hand, and a real JPEG file is written
 * each time the app expects an image.
 */
package com.ixderex.accuclass.profile;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.ProfileFragment;
import com.ixderex.accuclass.session.UserSession;
import com.yalantis.ucrop.UCrop;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /**
     * Email addresses of three student accounts, each paired with its own password in the tests
     * below.
     */
    private static final String EDSGER = "edsger.dijkstra@" + DOMAIN;
    private static final String CHARLES = "charles.babbage@" + DOMAIN;
    private static final String KATHERINE = "katherine.johnson@" + DOMAIN;

    /** A preferred name saved from the profile screen is what the server's profile gives back. */
    @Test
    public void changedPreferredNameComesBackFromTheServer() {
        MainActivity main = openProfile(EDSGER, "student4");
        assertEquals("Edsger W. Dijkstra", text(main, R.id.full_name));
        assertEquals(EDSGER, text(main, R.id.email));

        // The preferred-name field opens its edit dialog when it gains focus, so focus is
        // requested rather than a click sent.
        screen(main).findViewById(R.id.preferred_name).requestFocus();
        settle();
        ((EditText) alert().findViewById(R.id.name)).setText("Ed");
        press(DialogInterface.BUTTON_POSITIVE);
        // Waits until the server's user record holds the new name, since saving is asynchronous.
        waitFor(() -> "Ed".equals(server.getStore().user("u-edsger").optString("PreferredName")));
        settle();

        // Logging in again makes the screen show the name as the server sends it back, not as it
        // was typed.
        main = openProfile(EDSGER, "student4");
        assertEquals("Ed", text(main, R.id.preferred_name));
        assertEquals("Ed", UserSession.getDefault().getLoggedUser().getPreferredName());
    }

    /** A picked and cropped photo is uploaded as the user's photo, and the profile's photo URL follows. */
    @Test
    public void photoUploadChangesTheProfilePhotoUrl() throws Exception {
        MainActivity main = openProfile(KATHERINE, "student3");
        String before = UserSession.getDefault().getLoggedUser().getPhotoUrl();
        int uploads = server.getStore().uploads.size();

        screen(main).findViewById(R.id.add_photo).performClick();
        // Adding a photo first opens a chooser for a result.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // A real JPEG is written so that the app can read the picked file.
        File picked = jpeg(new File(main.getCacheDir(), "picked.jpg"));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        settle();

        // After the pick the app starts the crop screen for a result, with its own output
        // location.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // Writes the image at the path the app asked the crop screen to fill, since no crop screen
        // runs here.
        jpeg(new File(cropped.getPath()));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        waitFor(() -> server.getStore().uploads.size() > uploads);
        waitFor(() -> !String.valueOf(before).equals(UserSession.getDefault().getLoggedUser().getPhotoUrl()));

        // Uploads only grow, so the entry at the old size is the one this test made.
        JSONObject upload = server.getStore().uploads.get(uploads);
        assertEquals("photo", upload.optString("Kind"));
        assertEquals("u-katherine", upload.optString("UserId"));
        String url = UserSession.getDefault().getLoggedUser().getPhotoUrl();
        // The photo URL points at the stored file under its upload id.
        assertTrue(url, url.endsWith("/files/" + upload.optString("Id")));
        // Once a photo exists, the add-photo control is no longer visible.
        assertNotEquals(View.VISIBLE, screen(main).findViewById(R.id.add_photo).getVisibility());
    }

    /**
     * The recorded name pronunciation is uploaded when the recording is done; the profile then
     * offers it on the speaker, which plays the server's recording.
     */
    @Test
    public void recordedPronunciationIsUploadedAndPlayedBack() throws Exception {
        // Recording needs the audio permission, granted before the screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = openProfile(CHARLES, "student2");
        int uploads = server.getStore().uploads.size();

        screen(main).findViewById(R.id.microphone).performClick();
        settle();
        // A second tap while recording starts no second recorder over the running one.
        screen(main).findViewById(R.id.microphone).performClick();
        settle();
        // The recording is found by its file-name prefix in the app's external music folder.
        File[] recordings = main.getExternalFilesDir(Environment.DIRECTORY_MUSIC).listFiles((dir, name) -> name.startsWith("name_pronunciation"));
        assertEquals(1, recordings.length);
        try (OutputStream out = new FileOutputStream(recordings[0])) {
            // The recorder writes nothing here, so seven bytes are written by hand; the upload's
            // size is checked against that count.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x50, (byte) 0x80, 0x01, 0x1F, (byte) 0xFC});
        }
        // The Done control is searched for in the whole window, not only the profile view.
        findText(main.getWindow().getDecorView(), main.getString(R.string.done)).performClick();
        waitFor(() -> server.getStore().uploads.size() > uploads);
        JSONObject upload = server.getStore().uploads.get(uploads);
        assertEquals("recording", upload.optString("Kind"));
        assertEquals(7, upload.optInt("Size"));

        View speaker = screen(main).findViewById(R.id.speaker);
        waitFor(() -> speaker.getVisibility() == View.VISIBLE);
        String url = UserSession.getDefault().getLoggedUser().getVoiceRecordingUrl();
        assertTrue(url, url.endsWith("/files/" + upload.optString("Id")));
        // Tells Robolectric's media player that the URL holds 1000 ms of audio with no preparation
        // delay, so playback can start.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        speaker.performClick();
        settle();
        // A progress indicator shows while the recording plays.
        assertEquals(View.VISIBLE, screen(main).findViewById(R.id.speaker_progress).getVisibility());
        // Idling 2 s outlasts the 1 s recording, so playback has finished.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // After playback the speaker is shown again.
        assertEquals(View.VISIBLE, speaker.getVisibility());
    }

    private static MainActivity openProfile(String email, String password) {
        MainActivity main = openMain(email, password).get();
        runAction(main, R.string.profile_action);
        assertTrue(main.getNavigation().getVisibleFragment() instanceof ProfileFragment);
        // An empty full-name field means the profile has not loaded yet.
        waitFor(() -> !text(main, R.id.full_name).isEmpty());
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((EditText) screen(main).findViewById(id)).getText().toString();
    }

    private static File jpeg(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A 64 by 64 image compressed as a JPEG at quality 90.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
