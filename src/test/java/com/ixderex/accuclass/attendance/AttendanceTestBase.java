package com.ixderex.accuclass.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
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

import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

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

    /** Taps the drawer action with the given title. */
    static void runAction(MainActivity main, int titleRes) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        MenuItem item = find(menu, main.getString(titleRes));
        assertNotNull("no drawer action " + main.getString(titleRes), item);
        ((MenuItemImpl) item).invoke();
        settle();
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

    /**
     * Waits until the app's background tasks have all ended and none has started for a while (a
     * task handed to a new pool thread is not counted at once), then lets their results run.
     */
    static void waitForBackgroundTasks() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long[] idleSince = {0};
        waitFor(() -> {
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                idleSince[0] = 0;
            } else if (idleSince[0] == 0) {
                idleSince[0] = System.currentTimeMillis();
            }
            return idleSince[0] != 0 && System.currentTimeMillis() - idleSince[0] > 300;
        });
        settle();
    }

    /** Lets posted work and layout passes run. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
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

    static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the activity shows the text anywhere (a snackbar, a list, a panel). */
    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static MenuItem find(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = find(item.getSubMenu(), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the given type in the tree. */
    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
