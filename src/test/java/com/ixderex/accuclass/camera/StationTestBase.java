package com.ixderex.accuclass.camera;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.utils.AppRateUtils;
import com.ixderex.accuclass.utils.SessionScheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanning screens' tests: a device with a rear camera and camera permission, a user signed in
 * (a tracker after a full sync, as Splash sends them) on the main screen, and helpers to reach what
 * the screens show.
 */
public abstract class StationTestBase extends AppTestBase {

    protected ActivityController<MainActivity> main;

    private static int swipesBefore;

    @Before
    public void markSwipes() {
        swipesBefore = server.getStore().swipes.size();
    }

    /** Signs in and opens the main screen, a tracker's through the first sync in SyncActivity. */
    protected MainActivity openMainAs(String email, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CameraFeed.installRearCamera();
        // Answered before, so the rating prompt stays away.
        AppRateUtils.setAppRated();
        main = email.equals(STUDENT) ? openMain(email, password) : syncedMain(email, password);
        return main.get();
    }

    /** The view of the screen on top of the main screen's stack. */
    protected View visibleScreen() {
        return screen(main.get());
    }

    /** The main screen goes behind another activity and comes back, as when SwipeActivity closes. */
    protected void comeBackToMain() {
        main.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        main.resume();
        idle();
    }

    /** The swipes the stand-in server received for a card during this test. */
    protected static List<JSONObject> swipesOf(String card) {
        List<JSONObject> all = new ArrayList<>(server.getStore().swipes);
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject swipe : all.subList(swipesBefore, all.size())) {
            if (card.equals(swipe.optString("CardNumber"))) {
                found.add(swipe);
            }
        }
        return found;
    }

    /** The dialog shown last, if still showing. */
    protected static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The message of the alert dialog shown last, or null. */
    protected static String shownMessage() {
        AlertDialog dialog = shownDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the list row or button that shows the text. */
    protected void tap(String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = findText(main.get().getWindow().getDecorView(), text);
        assertNotNull("nothing shows " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    @After
    public void stopScheduler() {
        // The scheduler's timer thread would otherwise outlive the test.
        SessionScheduler.getInstance().stopSchedule();
    }
}
