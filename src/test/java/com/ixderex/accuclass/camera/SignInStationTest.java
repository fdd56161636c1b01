package com.ixderex.accuclass.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.SwipeActivity;
import com.ixderex.accuclass.data.dao.impl.SessionDao;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.fragments.SignInStationFragment;
import com.ixderex.accuclass.home.SignInStationHomeItem;
import com.ixderex.accuclass.navigation.SettingsAction;
import com.ixderex.accuclass.utils.SettingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInStationTest extends StationTestBase {

    @Test
    public void cardFrameSignsStudentInAndSameCardWithinTenSecondsIsRejected() throws Exception {
        openInstructorStation();

        scan("2000001");
        waitFor(() -> swipesOf("2000001").size() == 1);
        JSONObject swipe = swipesOf("2000001").get(0);
        assertEquals("u-ada", swipe.optString("UserId"));
        assertEquals("ses-bio-now", swipe.optString("SessionId"));
        assertEquals(Swipe.IN, swipe.optInt("Type"));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
        SwipeActivity shown = (SwipeActivity) launchStarted(main.get());
        assertNotNull(findText(shown.getWindow().getDecorView(), "Ada Lovelace"));
        assertNotNull(findText(shown.getWindow().getDecorView(), "Signed in"));

        comeBackToMain();
        scan("2000001");
        assertEquals("2000001 has just been swiped.", shownMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(CameraFeed.isRunning(visibleScreen()));
        assertEquals(1, swipesOf("2000001").size());
    }

    @Test
    public void unknownCardsFollowTheSettingAndEnrolmentIsCheckedWhenTheyAreRefused() throws Exception {
        openInstructorStation();

        // Accepted by default: the swipe carries the bare card number.
        scan("7777777");
        waitFor(() -> swipesOf("7777777").size() == 1);
        assertEquals("", swipesOf("7777777").get(0).optString("UserId"));
        assertEquals(SwipeActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
        comeBackToMain();

        SettingUtils.setAcceptUnknownCards(false);
        scan("7777778");
        assertEquals("Unknown card: 7777778", shownMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        // Barbara dropped Biology ten days ago.
        scan("2000005");
        assertEquals("Barbara Liskov is not enrolled in this class.", shownMessage());
        press(AlertDialog.BUTTON_POSITIVE);

        // Typed by hand: Charles's id, signed out.
        shadowOf(main.get()).clickMenuItem(R.id.manually);
        AlertDialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.code)).setText("S002");
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> swipesOf("2000002").size() == 1);
        assertEquals(Swipe.OUT, swipesOf("2000002").get(0).optInt("Type"));

        idle();
        assertTrue(swipesOf("7777778").isEmpty());
        assertTrue(swipesOf("2000005").isEmpty());
    }

    @Test
    public void administratorStationFollowsTheClassroomSchedule() throws Exception {
        openMainAs(ADMINISTRATOR, "admin123");
        find(main.get().getWindow().getDecorView(), SignInStationHomeItem.class).performClick();
        idle();
        tap("Room A-101");
        assertTrue(main.get().getNavigation().getVisibleFragment() instanceof SignInStationFragment);
        assertNotNull(findText(visibleScreen(), "Welcome to Room A-101"));
        assertNotNull(findText(visibleScreen(), "Introduction to Biology"));

        // Biology ends and World History starts in the same room: with auto class selection the
        // station moves on by itself within the scheduler's 10 s.
        long now = System.currentTimeMillis();
        setTimes("ses-bio-now", now - 3600000, now - 60000);
        setTimes("ses-hist-past1", now - 60000, now + 3600000);
        waitFor(() -> findText(visibleScreen(), "World History") != null);
        assertEquals("World History", ShadowToast.getTextOfLatestToast());

        // Without it, the station asks; "no" goes back to the schedule, which has nothing left.
        SettingUtils.setAutoClassSelection(false);
        setTimes("ses-hist-past1", now - 3600000, now - 60000);
        waitFor(() -> shownDialog() != null);
        assertEquals("World History has finished", ((TextView) shownDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("There are no more classes scheduled for today.", shownMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void cameraChosenInSettingsIsTheOneTheStationOpens() throws Exception {
        openMainAs(INSTRUCTOR, "teach123");
        // The front camera comes first on this device.
        ShadowCamera.clearCameraInfo();
        CameraFeed.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraFeed.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);

        new SettingsAction().execute(main.get().getNavigation());
        idle();
        tap("Rear");
        shownDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Front", ((TextView) visibleScreen().findViewById(R.id.camera_type_text)).getText().toString());

        openInstructorStationFromHome();
        scan("2000001");
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        waitFor(() -> swipesOf("2000001").size() == 1);
    }

    private void openInstructorStation() {
        openMainAs(INSTRUCTOR, "teach123");
        openInstructorStationFromHome();
    }

    private void openInstructorStationFromHome() {
        main.get().getNavigation().backToRootFragment();
        find(main.get().getWindow().getDecorView(), SignInStationHomeItem.class).performClick();
        idle();
        tap("Introduction to Biology");
        CameraFeed.createSurface(visibleScreen());
    }

    /** Shows a card's Code 39 barcode to the station camera and waits until it is read. */
    private void scan(String card) throws Exception {
        assertTrue("the camera is not running", CameraFeed.isRunning(visibleScreen()));
        assertNull(shownDialog());
        CameraFeed.show(visibleScreen(), card, BarcodeFormat.CODE_39);
        waitFor(() -> !CameraFeed.isRunning(visibleScreen()));
    }

    private static void setTimes(String sessionId, long start, long end) throws Exception {
        new SessionDao().queryraw("UPDATE Session SET StartTime = " + start + ", EndTime = " + end
                + " WHERE Id = '" + sessionId + "'");
    }
}
