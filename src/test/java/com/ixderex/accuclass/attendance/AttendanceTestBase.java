package com.ixderex.accuclass.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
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
import com.ixderex.accuclass.activities.SyncActivity;
import com.ixderex.accuclass.home.base.HomeItem;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the attendance screens as the user does: signs in, syncs through SyncActivity (trackers),
 * and then works from MainActivity's drawer actions and home tiles.
 */
abstract class AttendanceTestBase extends AppTestBase {

    /** Signs in, lets SyncActivity run all its steps and returns the MainActivity it opens. */
    static MainActivity syncedMain(String email, String password) throws Exception {
        signIn(email, password);
        Activity sync = Robolectric.buildActivity(SyncActivity.class).setup().get();
        try {
        waitFor(() -> shadowOf(sync).peekNextStartedActivity() != null);
        } catch (AssertionError e) {
            dump(sync.getWindow().getDecorView(), "");
            throw e;
        }
        return (MainActivity) launchStarted(sync);
    }

    static void dump(View v, String indent) {
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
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
        View view = find(main.getWindow().getDecorView(), tile);
        assertNotNull("no tile " + tile.getSimpleName(), view);
        view.performClick();
        settle();
    }

    static Fragment visible(MainActivity main) {
        return main.getNavigation().getVisibleFragment();
    }

    /** Lets posted work and layout passes run. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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

    private static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
