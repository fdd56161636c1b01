package com.ixderex.accuclass.camera;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.zxing.BarcodeFormat;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.fragments.ClassSignInFragment;
import com.ixderex.accuclass.home.ClassSignInHomeItem;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ClassSignInTest extends StationTestBase {

    @Test
    public void studentsQrFrameSignsInToItsClassAndForgedCodeIsRefused() throws Exception {
        openMainAs(STUDENT, "student1");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        find(main.get().getWindow().getDecorView(), ClassSignInHomeItem.class).performClick();
        idle();
        // The camera is asked for first; MainActivity hands the answer back to the action.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        main.get().onRequestPermissionsResult(0, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(main.get().getNavigation().getVisibleFragment() instanceof ClassSignInFragment);
        CameraFeed.createSurface(visibleScreen());
        // Back within a second of leaving, as from a brief app switch: the camera keeps running.
        main.pause();
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(CameraFeed.isRunning(visibleScreen()));

        // Signed in, or out if an earlier test left her in; the same code again does the other.
        for (int i = 0; i < 2; i++) {
            CameraFeed.show(visibleScreen(), server.qrCodeFor("ses-bio-now"), BarcodeFormat.QR_CODE);
            waitFor(() -> shownMessage() != null);
            JSONObject swipe = swipesOf("2000001").get(i);
            assertEquals("u-ada", swipe.optString("UserId"));
            assertEquals("ses-bio-now", swipe.optString("SessionId"));
            assertEquals(swipe.optInt("Type") == Swipe.IN ? "You are signed in to Introduction to Biology."
                    : "You are signed out from Introduction to Biology.", shownMessage());
            press(AlertDialog.BUTTON_POSITIVE);
        }
        assertNotEquals(swipesOf("2000001").get(0).optInt("Type"), swipesOf("2000001").get(1).optInt("Type"));

        CameraFeed.show(visibleScreen(), "ACCUCLASS:ses-bio-now:0123456789abcdef", BarcodeFormat.QR_CODE);
        waitFor(() -> shownMessage() != null);
        assertEquals("This class code is not valid or has expired.", shownMessage());
        assertEquals(2, swipesOf("2000001").size());

        // Turning the phone while a sign-in is under way: its answer comes to a screen that is gone.
        press(AlertDialog.BUTTON_POSITIVE);
        synchronized (server.getStore()) {
            CameraFeed.show(visibleScreen(), server.qrCodeFor("ses-bio-now"), BarcodeFormat.QR_CODE);
            idle();
            main.recreate();
        }
        waitForBackgroundTasks();
        assertEquals(3, swipesOf("2000001").size());
    }
}
