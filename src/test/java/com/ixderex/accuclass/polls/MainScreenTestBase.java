package com.ixderex.accuclass.polls;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.factory.Factory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.robolectric.Shadows.shadowOf;

/**
 * Drives MainActivity as its user does: signs in (dropping the account of a previous user, as
 * signing out does), opens drawer actions, taps rows and dialog buttons.
 */
public abstract class MainScreenTestBase extends AppTestBase {

    private static ActivityController<MainActivity> shown;

    @Before
    public void forgetPreviousMain() {
        shown = null;
    }

    /** Signs in and opens the main screen; the one of the previous user closes, as signing out does. */
    public static MainActivity openMain(String email, String password) {
        return openMainController(email, password).get();
    }

    public static ActivityController<MainActivity> openMainController(String email, String password) {
        if (shown != null) {
            shown.pause().stop().destroy();
        }
        waitForBackgroundTasks();
        Factory.getInstance().logout();
        signIn(email, password);
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return shown;
    }

    /** The view of the visible screen. */
    public static View screen(MainActivity main) {
        return main.getNavigation().getVisibleFragment().getView();
    }

    /** The list row showing the given text, scrolled into view. */
    public static View row(RecyclerView list, String text) {
        settle();
        View row = findRow(list, text);
        if (row == null) {
            throw new AssertionError("no row with " + text);
        }
        return row;
    }

    /** The list row showing the given text, scrolled into view; null when no row shows it. */
    public static View findRow(RecyclerView list, String text) {
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        for (int position = 0; position < count; position++) {
            list.scrollToPosition(position);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            if (holder != null && findText(holder.itemView, text) != null) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** Presses a button of the alert shown last. */
    public static void press(int which) {
        alert().getButton(which).performClick();
        settle();
    }
}
