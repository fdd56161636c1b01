/*
 * Drives the sign-in station end to end under Robolectric. Each test signs in, opens a station,
 * feeds barcodes to the camera through CameraFeed, and checks three things: the swipes the test
 * server records, the dialogs shown and the SwipeActivity started. scan and show both require a
 * running camera and no open dialog, so after any rejection a test must press the dialog's button
 * before reading the next card. swipesOf counts only swipes recorded after the per-test mark set
 * in StationTestBase, so every count starts from zero.
 */
package com.ixderex.accuclass.camera;

import com.ixderex.accuclass.AppTestBase;
import android.content.Context;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.SwipeActivity;
import com.ixderex.accuclass.data.dao.impl.SessionDao;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fragments.SignInStationFragment;
import com.ixderex.accuclass.home.SignInStationHomeItem;
import com.ixderex.accuclass.navigation.SettingsAction;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.views.ActiveSessionsView;
import com.ixderex.commons.utils.StorageUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInStationTest extends StationTestBase {

    /**
     * A read card becomes an IN swipe for the class's current session, vibrates the device and
     * starts SwipeActivity, which closes itself; reading the same card again soon after is refused
     * with a dialog and uploads nothing.
     */
    @Test
    public void cardFrameSignsStudentInAndSameCardWithinTenSecondsIsRejected() throws Exception {
        openInstructorStation();

        scan("2000001");
        // Polled rather than asserted at once, so the check does not depend on the upload having
        // finished when scan returns.
        waitFor(() -> swipesOf("2000001").size() == 1);
        JSONObject swipe = swipesOf("2000001").get(0);
        assertEquals("u-ada", swipe.optString("UserId"));
        assertEquals("ses-bio-now", swipe.optString("SessionId"));
        assertEquals(Swipe.IN, swipe.optInt("Type"));
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        // Any positive vibration length passes; the duration itself is not pinned.
        assertTrue(shadowOf(vibrator).getMilliseconds() > 0);
        SwipeActivity shown = (SwipeActivity) launchStarted(main.get());
        assertNotNull(findText(shown.getWindow().getDecorView(), "Ada Lovelace"));
        assertNotNull(findText(shown.getWindow().getDecorView(), "Signed in"));
        // Advancing the main looper three seconds must be enough for SwipeActivity to begin
        // finishing on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shown.isFinishing());

        // comeBackToMain idles only 1.5 s of looper time, so the repeat read falls well inside the
        // rejection window.
        comeBackToMain();
        scan("2000001");
        assertEquals("2000001 has just been swiped.", shownMessage());
        // Dismissing the warning has to restart the camera, otherwise the next show would fail its
        // running check.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(CameraFeed.isRunning(visibleScreen()));
        assertEquals(1, swipesOf("2000001").size());
    }

    /**
     * Only barcodes in the formats stored as valid codes are read. A card not on the roster is
     * accepted or refused according to the setting. Enrolment and manual entry are checked as
     * well.
     */
    @Test
    public void cardsAreReadInTheChosenFormatsAndUnknownOnesFollowTheSetting() throws Exception {
        // The setting takes zbar formats while the camera is shown zxing ones; QRCODE here is what
        // lets the QR_CODE card below be read.
        SettingUtils.setValidCodes(Collections.singletonList(me.dm7.barcodescanner.zbar.BarcodeFormat.QRCODE));
        openInstructorStation();
        // With only QR valid, a Code 39 card is ignored: the camera keeps running and no swipe is
        // made.
        show("7777777", BarcodeFormat.CODE_39);
        assertTrue(CameraFeed.isRunning(visibleScreen()));

        // Unknown cards are accepted by default: the swipe carries the bare card number.
        show("7777777", BarcodeFormat.QR_CODE);
        waitFor(() -> swipesOf("7777777").size() == 1);
        // An empty UserId shows that no roster user matched the card.
        assertEquals("", swipesOf("7777777").get(0).optString("UserId"));
        SwipeActivity shown = (SwipeActivity) launchStarted(main.get());
        assertNotNull(findText(shown.getWindow().getDecorView(), "7777777"));
        // Code 39 is made valid again before scan is used, because scan always shows a Code 39
        // barcode.
        SettingUtils.setValidCodes(Collections.singletonList(me.dm7.barcodescanner.zbar.BarcodeFormat.CODE39));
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
        idle();
        AlertDialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.code)).setText("S002");
        // The typed value is a student id, yet the swipe is filed under card 2000002, so the
        // station resolves the id to that student's card; the negative button submits it as a
        // sign-out.
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> swipesOf("2000002").size() == 1);
        assertEquals(Swipe.OUT, swipesOf("2000002").get(0).optInt("Type"));

        // One more idle before checking that neither refused card reached the server, so a late
        // upload would still be caught.
        idle();
        assertTrue(swipesOf("7777778").isEmpty());
        assertTrue(swipesOf("2000005").isEmpty());
    }

    /**
     * With auto in/out the type selector is hidden and the recorded type decides the swipe; when
     * the server cannot be reached the station asks, and the answer is queued for upload.
     */
    @Test
    public void autoInOutTakesTheServersTypeAndAsksWhenTheServerCannotBeReached() throws Exception {
        SettingUtils.setAutoInOutSelection(true);
        openInstructorStation();
        assertEquals(View.GONE, visibleScreen().findViewById(R.id.swipe_type).getVisibility());

        scan("2000003");
        // The started activity is awaited instead of the upload; its Swipe extra must carry the
        // same type the server recorded.
        waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null);
        Swipe shown = (Swipe) shadowOf(main.get()).getNextStartedActivity().getSerializableExtra(SwipeActivity.SWIPE_EXTRA);
        JSONObject saved = swipesOf("2000003").get(0);
        assertEquals("station-auto", saved.optString("Source"));
        assertEquals(saved.optInt("Type"), (int) shown.getType());
        comeBackToMain();

        // Points the app at an address where no test server listens, so the type lookup for the
        // next card fails.
        AppTestBase.setServerUrl("http://127.0.0.1:1");
        scan("2000004");
        waitFor(() -> shownDialog() != null);
        // Choosing the negative answer yields OUT, and the swipe stays queued: exactly one pending
        // upload.
        press(AlertDialog.BUTTON_NEGATIVE);
        shown = (Swipe) shadowOf(main.get()).getNextStartedActivity().getSerializableExtra(SwipeActivity.SWIPE_EXTRA);
        assertEquals(Swipe.OUT, (int) shown.getType());
        assertEquals(1, Factory.getInstance().getSwipeFactory().getPendingForUploadCount());
    }

    @Test
    public void administratorStationFollowsTheClassroomSchedule() throws Exception {
        // Administrators reach the station through a classroom rather than a class.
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
        // Times are in milliseconds: Biology becomes a session that started an hour ago and ended
        // a minute ago (3,600,000 and 60,000 ms), while World History starts a minute ago and runs
        // for another hour.
        setTimes("ses-bio-now", now - 3600000, now - 60000);
        setTimes("ses-hist-past1", now - 60000, now + 3600000);
        // The wait has to outlast the scheduler's period; the toast names the class the station
        // switched to.
        waitFor(() -> findText(visibleScreen(), "World History") != null);
        assertEquals("World History", ShadowToast.getTextOfLatestToast());

        // Without it, the station asks; "no" goes back to the schedule, which has nothing left.
        SettingUtils.setAutoClassSelection(false);
        // Ending World History a minute ago leaves the room with no current session, which brings
        // up the station's prompt.
        setTimes("ses-hist-past1", now - 3600000, now - 60000);
        waitFor(() -> shownDialog() != null);
        assertEquals("World History has finished", ((TextView) shownDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // Declining returns to the classroom schedule, which then reports nothing left; after its
        // OK a single fragment remains.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("There are no more classes scheduled for today.", shownMessage());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }

    /** The panel's classes page shows its empty message only while today has no sessions. */
    @Test
    public void classesPageDropsItsEmptyMessageOnceTodayHasSessions() throws Exception {
        openInstructorStation();
        ViewPager pages = visibleScreen().findViewById(R.id.viewpager);
        View message = find(pages, ActiveSessionsView.class).findViewById(R.id.message);
        // Shifts every session's StartTime back by 604,800,000 ms (7 × 86,400,000, one week), so
        // today has none; the later update adds the same amount back.
        new SessionDao().queryraw("UPDATE Session SET StartTime = StartTime - 604800000");
        // The classes page is shown only after the shift, so it reads the changed sessions.
        pages.setCurrentItem(1, false);
        assertEquals(View.VISIBLE, message.getVisibility());

        new SessionDao().queryraw("UPDATE Session SET StartTime = StartTime + 604800000");
        // Leaving page 1 and returning is what makes the page read the restored sessions before
        // its message is checked.
        pages.setCurrentItem(0, false);
        pages.setCurrentItem(1, false);
        assertEquals(View.GONE, message.getVisibility());
    }

    @Test
    public void cameraChosenInSettingsIsTheOneTheStationOpens() throws Exception {
        openMainAs(INSTRUCTOR, "teach123");
        // The front camera comes first on this device.
        ShadowCamera.clearCameraInfo();
        // Camera id 0 faces front and id 1 faces back, so the front camera is the first entry.
        CameraFeed.addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
        CameraFeed.addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);

        new SettingsAction().execute(main.get().getNavigation());
        idle();
        // Tapping the current choice opens the list; row 0 is the first camera, which the label
        // then shows as Front.
        tap("Rear");
        shownDialog().getListView().performItemClick(null, 0, 0);
        idle();
        assertEquals("Front", ((TextView) visibleScreen().findViewById(R.id.camera_type_text)).getText().toString());

        openInstructorStationFromHome();
        scan("2000003");
        // The station opened camera 0, the front one chosen in Settings, not the default rear.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        waitFor(() -> swipesOf("2000003").size() == 1);
    }

    private void openInstructorStation() throws Exception {
        openMainAs(INSTRUCTOR, "teach123");
        openInstructorStationFromHome();
    }

    /**
     * Returns to the root fragment so the home tile exists, picks the Biology class, and gives the
     * station a preview surface through CameraFeed.
     */
    private void openInstructorStationFromHome() {
        main.get().getNavigation().backToRootFragment();
        find(main.get().getWindow().getDecorView(), SignInStationHomeItem.class).performClick();
        idle();
        tap("Introduction to Biology");
        CameraFeed.createSurface(visibleScreen());
    }

    /** Shows a card's Code 39 barcode to the station camera; the station reads it. */
    private void scan(String card) throws Exception {
        show(card, BarcodeFormat.CODE_39);
        // A camera that is still running after the show means the barcode was ignored.
        assertFalse("the card was not read", CameraFeed.isRunning(visibleScreen()));
    }

    /**
     * Unlike scan, this asserts nothing about the read, so ignored formats can be tested; it still
     * needs a running camera and no dialog.
     */
    private void show(String card, BarcodeFormat format) throws Exception {
        assertTrue("the camera is not running", CameraFeed.isRunning(visibleScreen()));
        assertNull(shownDialog());
        CameraFeed.show(visibleScreen(), card, format);
        idle();
    }

    /**
     * Edits the local session row directly; start and end are epoch milliseconds.
     */
    private static void setTimes(String sessionId, long start, long end) throws Exception {
        new SessionDao().queryraw("UPDATE Session SET StartTime = " + start + ", EndTime = " + end
                + " WHERE Id = '" + sessionId + "'");
    }
}
