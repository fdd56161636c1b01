package com.ixderex.accuclass.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.home.base.HomeItem;
import com.ixderex.accuclass.services.SemesterList;
import com.ixderex.accuclass.services.SessionList;
import com.ixderex.accuclass.services.UserList;
import com.ixderex.accuclass.services.base.PaginatedSync;
import com.ixderex.accuclass.utils.DatabaseCleaner;
import com.ixderex.accuclass.utils.EnrollmentSync;
import com.ixderex.accuclass.utils.SettingsSync;
import com.ixderex.accuclass.utils.SyncUtils;
import com.ixderex.accuclass.utils.Synchronizing;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;

/**
 * Drives the attendance screens as the user does: signs in, downloads what the sync downloads
 * (trackers), and then works from MainActivity's drawer actions and home tiles.
 */
abstract class AttendanceTestBase extends AppTestBase {

    /**
     * Signs in, runs the steps SyncActivity runs on a first sync, in its order, and opens the main
     * screen as SyncActivity does when they succeed. (SyncActivity itself is left out: under the
     * host, its steps can all end before its logo animation starts, and then it never moves on.)
     */
    static MainActivity syncedMain(String email, String password) throws Exception {
        signIn(email, password);
        for (Synchronizing<?> step : new Synchronizing<?>[]{new DatabaseCleaner(),
                new PaginatedSync(new SemesterList()), new PaginatedSync(new UserList()),
                new PaginatedSync(new SessionList()), new EnrollmentSync(), new SettingsSync()}) {
            step.execute();
        }
        SyncUtils.syncCompleted();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Signs in and opens the main screen, as a student (who never syncs) reaches it. */
    static MainActivity signedInMain(String email, String password) {
        signIn(email, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Taps the home tile of the given type. */
    static void tapTile(MainActivity main, Class<? extends HomeItem> tile) {
        HomeItem view = find(main.getWindow().getDecorView(), tile);
        assertNotNull("no tile " + tile.getSimpleName(), view);
        view.performClick();
        settle();
    }

    static Fragment visible(MainActivity main) {
        return main.getNavigation().getVisibleFragment();
    }

    /** Presses a button of the dialog shown last. */
    static void press(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        settle();
    }

    static void pressYes() {
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** The list row showing the given text. */
    static View row(RecyclerView list, String text) {
        settle();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (findText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row with " + text);
    }

    /** Whether the activity shows the text anywhere (a snackbar, a list, a panel). */
    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }
}
