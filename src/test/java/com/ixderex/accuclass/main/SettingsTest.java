/*
 * Drives the settings screen the way a user would and checks that each value ends up both on a
 * freshly opened settings screen and in SettingUtils, which is where the rest of the app reads it.
 * Dialog-backed settings are changed by tapping list rows of the alert shown last, then pressing
 * its positive button, and check boxes are toggled by simulated clicks. A second test covers the
 * rule that the sign-in station lock needs an unlock code first.
 */
package com.ixderex.accuclass.main;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.SettingsFragment;
import com.ixderex.accuclass.utils.SettingUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingsTest extends MainTestBase {

    /**
     * Opens settings through the main action, asserts the visible fragment really is the settings
     * fragment, and returns its root view for lookups.
     */
    private static View openSettings(MainActivity main) {
        runAction(main, R.string.settings_action);
        assertTrue(visible(main) instanceof SettingsFragment);
        return screen(main);
    }

    private static CheckBox box(View settings, int id) {
        return settings.findViewById(id);
    }

    /**
     * Assumes the view with the given id is a TextView or a subclass such as EditText; any other
     * view type throws ClassCastException.
     */
    private static String text(View settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Taps a row of the list of the alert shown last. */
    private static void pick(int position) {
        ListView list = alert().getListView();
        // The row view is built straight from the adapter and passed in with the position as both
        // index and id, which is what a real tap on that row reports to the list's click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        settle();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Every switch and field is stored as it changes and shown again by a new settings screen. */
    @Test
    public void settingsChangeSurvivesARestartOfTheFragment() {
        // Registers a rear camera as id 0 and a front camera as id 1, so the camera dialog has two
        // rows and row 1 is the front camera.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        MainActivity main = openMain(INSTRUCTOR, "teach123").get();
        View settings = openSettings(main);
        // These are the defaults of a fresh install: a generated device name with a fixed prefix,
        // the rear camera and a 1.5 s message duration.
        assertTrue(text(settings, R.id.device_name).startsWith("Hopper-"));
        assertEquals("Rear", text(settings, R.id.camera_type_text));
        assertEquals("1.5s", text(settings, R.id.message_duration_text));
        assertTrue(box(settings, R.id.enter_manually).isChecked());
        assertFalse(box(settings, R.id.lock_sign_in_station).isChecked());

        ((EditText) settings.findViewById(R.id.device_name)).setText("Front desk");
        settings.findViewById(R.id.camera_type).performClick();
        // Row 1 is the front camera registered above, which is why the screen later shows "Front"
        // and getCameraType returns 1.
        pick(1);
        settings.findViewById(R.id.valid_codes).performClick();
        // Rows 1, 2 and 4 are ticked in the multi-choice list; the test expects exactly three
        // formats back, in row order.
        pick(1);
        pick(2);
        pick(4);
        press(DialogInterface.BUTTON_POSITIVE);
        // Each box is clicked exactly once, so each one ends opposite to its default;
        // enter_manually starts checked and so ends unchecked.
        for (int id : new int[]{R.id.no_sleeping, R.id.enter_manually, R.id.unknown_cards, R.id.auto_class_selection,
                R.id.auto_in_out_selection, R.id.play_sound}) {
            box(settings, id).performClick();
        }
        settings.findViewById(R.id.message_duration).performClick();
        // Row 6 of the duration list is expected to read back as 4.0 s.
        pick(6);
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) settings.findViewById(R.id.sign_in_lock_code)).setText("2468");
        box(settings, R.id.lock_sign_in_station).performClick();

        // Leaving and reopening builds a new fragment, so the asserted values can only come from
        // what was stored, not from the old views.
        main.onBackPressed();
        settle();
        settings = openSettings(main);
        assertEquals("Front desk", text(settings, R.id.device_name));
        assertEquals("Front", text(settings, R.id.camera_type_text));
        assertTrue(box(settings, R.id.no_sleeping).isChecked());
        assertFalse(box(settings, R.id.enter_manually).isChecked());
        assertFalse(box(settings, R.id.unknown_cards).isChecked());
        assertFalse(box(settings, R.id.auto_class_selection).isChecked());
        assertTrue(box(settings, R.id.auto_in_out_selection).isChecked());
        assertFalse(box(settings, R.id.play_sound).isChecked());
        assertEquals("4.0s", text(settings, R.id.message_duration_text));
        assertEquals("2468", text(settings, R.id.sign_in_lock_code));
        assertTrue(box(settings, R.id.lock_sign_in_station).isChecked());

        // The values are the ones the rest of the app reads.
        assertEquals("Front desk", SettingUtils.getDeviceName());
        assertEquals(1, SettingUtils.getCameraType());
        assertEquals(Arrays.asList(BarcodeFormat.QRCODE, BarcodeFormat.CODE93, BarcodeFormat.EAN8), SettingUtils.getValidCodes());
        assertEquals(4.0, SettingUtils.getMessageDuration(), 0);
        assertEquals("2468", SettingUtils.getSignInStationUnlockCode());
        assertTrue(SettingUtils.isLockSignInStation());
        assertTrue(SettingUtils.isNoSleepingEnabled());
        assertFalse(SettingUtils.isAcceptUnknownCards());
    }

    /** Locking the sign-in station is refused while the unlock code is empty. */
    @Test
    public void lockSignInStationRefusesAnEmptyUnlockCode() {
        MainActivity main = openMain(INSTRUCTOR, "teach123").get();
        View settings = openSettings(main);
        CheckBox lock = box(settings, R.id.lock_sign_in_station);

        // The first click happens while the unlock code is still empty.
        lock.performClick();
        // The refusal message is shown asynchronously, so pending UI work is run before anything
        // is checked.
        settle();
        assertFalse(lock.isChecked());
        assertFalse(SettingUtils.isLockSignInStation());
        // The message is searched for across the whole window rather than the settings view, since
        // it is not part of the fragment's layout.
        assertNotNull(findText(main.getWindow().getDecorView(), "Enter an unlock code first."));

        ((EditText) settings.findViewById(R.id.sign_in_lock_code)).setText("1357");
        lock.performClick();
        assertTrue(lock.isChecked());
        assertTrue(SettingUtils.isLockSignInStation());
        // Unchecking works with a code present and clears the stored flag as well.
        lock.performClick();
        assertFalse(SettingUtils.isLockSignInStation());
    }
}
