/*
 * Checks the app lock used by the sign-in station, reached in two ways. In the first test the lock
 * settings are set and the instructor opens the station for a class, which is expected to lock the
 * app and shut the drawer. The options panel pauses the camera, and switching classroom asks for
 * the code. Back with no panel open brings up the unlock dialog, where a wrong code keeps the
 * station up and the right one unlocks it. The second test starts from the splash with the app
 * already locked and expects a lock screen that only moves on to the main activity for the stored
 * code.
 */
package com.ixderex.accuclass.camera;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LockActivity;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.Splash;
import com.ixderex.accuclass.fragments.SignInStationFragment;
import com.ixderex.accuclass.home.SignInStationHomeItem;
import com.ixderex.accuclass.utils.SessionScheduler;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.utils.SyncUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LockTest extends StationTestBase {

    @Test
    public void lockedStationRefusesWrongUnlockCodeAndOpensWithRightOne() throws Exception {
        // Lock and code are set before the station opens, since the lock is expected to take hold
        // once a class is chosen.
        SettingUtils.setLockSignInStation(true);
        SettingUtils.setSignInStationUnlockCode("2468");
        // Lets the operator drag the options panel open.
        SettingUtils.setAutoClassSelection(false);
        openMainAs(INSTRUCTOR, "teach123");
        find(main.get().getWindow().getDecorView(), SignInStationHomeItem.class).performClick();
        idle();
        tap("Introduction to Biology");
        // Choosing the class locks the app, and the drawer is locked closed so navigation cannot
        // leave the station.
        assertTrue(SettingUtils.isAppLocked());
        DrawerLayout drawer = main.get().getNavigation().getDrawerLayout();
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));

        CameraFeed.createSurface(visibleScreen());

        // The options panel: switching the classroom needs the code too.
        BottomSheetBehavior<?> panel = BottomSheetBehavior.from(visibleScreen().findViewById(R.id.camera_options));
        // Opening the panel is expected to stop the camera preview; a second of main-looper time
        // lets that happen.
        panel.setState(BottomSheetBehavior.STATE_EXPANDED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(CameraFeed.isRunning(visibleScreen()));
        tap("Lab B-204");
        assertNotNull(shownDialog().findViewById(R.id.unlock_code));
        // Cancelling the code dialog leaves the classroom as it was.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("room-a101", SessionScheduler.getInstance().getClassroom().getId());
        // Back closes the open panel first, and the camera comes back.
        main.get().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, panel.getState());
        assertTrue(CameraFeed.isRunning(visibleScreen()));

        // The panel is closed now, so back asks for the unlock code.
        main.get().onBackPressed();
        idle();
        AlertDialog unlock = shownDialog();
        EditText code = unlock.findViewById(R.id.unlock_code);
        code.setText("1357");
        press(AlertDialog.BUTTON_POSITIVE);
        // A wrong code shows an error on the field, and both the dialog and the station stay up.
        assertEquals("Invalid code.", code.getError().toString());
        assertTrue(unlock.isShowing());
        assertTrue(main.get().getNavigation().getVisibleFragment() instanceof SignInStationFragment);

        code.setText("2468");
        press(AlertDialog.BUTTON_POSITIVE);
        assertFalse(unlock.isShowing());
        assertFalse(SettingUtils.isAppLocked());
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void lockScreenAtStartOpensOnlyWithTheStoredCode() throws Exception {
        // Presets the splash preferences' launched flag so the splash takes the path of an app
        // that has run before.
        RuntimeEnvironment.getApplication().getSharedPreferences("SPLASH", Context.MODE_PRIVATE)
                .edit().putBoolean("launched", true).apply();
        signIn(INSTRUCTOR, "teach123");
        SyncUtils.syncCompleted();
        SettingUtils.setSignInStationUnlockCode("2468");
        SettingUtils.setAppLocked(true);
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        // The splash moves on after a delay, and 1.5 seconds of idle main looper are expected to
        // be enough for it to start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        LockActivity lock = (LockActivity) launchStarted(splash);

        EditText password = lock.findViewById(R.id.password);
        password.setText("1357");
        lock.findViewById(R.id.login).performClick();
        idle();
        assertNotNull(findText(lock.getWindow().getDecorView(), "Invalid code."));
        // The wrong code starts no activity and leaves the app locked.
        assertNull(shadowOf(lock).getNextStartedActivity());
        assertTrue(SettingUtils.isAppLocked());

        password.setText("2468");
        lock.findViewById(R.id.login).performClick();
        // The right code starts the main activity without any idling and clears the lock.
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SettingUtils.isAppLocked());
    }
}
