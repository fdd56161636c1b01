/*
 * Checks which screen Splash opens once its delay has passed on the test clock. On a fresh install
 * it opens LoginActivity. For a signed-in user it opens SyncActivity until a sync is recorded, and
 * after that LockActivity or MainActivity, depending on the lock setting.
 */
package com.ixderex.accuclass.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.utils.SyncUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

    /**
     * Builds a new Splash on each call, so each route reflects the preferences set just before it.
     * The test clock then runs 1.5 s for the delayed start. The test fails with an exception if
     * Splash started nothing.
     */
    private Class<?> next() throws Exception {
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freshInstallLandsOnSignIn() throws Exception {
        assertEquals(LoginActivity.class, next());
    }

    @Test
    public void signedInUserIsRoutedBySyncAndLock() throws Exception {
        // Sets the launched flag in Splash's SPLASH preferences. The fresh-install test leaves it
        // unset.
        RuntimeEnvironment.getApplication().getSharedPreferences("SPLASH", Context.MODE_PRIVATE)
                .edit().putBoolean("launched", true).apply();
        signIn(INSTRUCTOR, "teach123");
        // No sync has been recorded yet, so the signed-in instructor goes to SyncActivity.
        assertEquals(SyncActivity.class, next());

        // With a sync recorded, only the lock setting decides between LockActivity and
        // MainActivity.
        SyncUtils.syncCompleted();
        SettingUtils.setAppLocked(true);
        assertEquals(LockActivity.class, next());

        SettingUtils.setAppLocked(false);
        assertEquals(MainActivity.class, next());
    }
}
