package com.ixderex.accuclass.polls;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.factory.Factory;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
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
        drain();
        Factory.getInstance().logout();
        signIn(email, password);
        shown = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return shown;
    }

    /** Taps the drawer action with the given title. */
    public static void runAction(MainActivity main, int titleRes) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        MenuItem item = find(menu, main.getString(titleRes));
        assertNotNull("no drawer action " + main.getString(titleRes), item);
        ((MenuItemImpl) item).invoke();
        settle();
    }

    /** The view of the visible screen. */
    public static View screen(MainActivity main) {
        return main.getNavigation().getVisibleFragment().getView();
    }

    /** Lets posted work, layout passes and quick background requests run. */
    public static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The alert dialog shown last, which must be showing. */
    public static AlertDialog alert() {
        AlertDialog dialog = showingAlert();
        assertNotNull("no alert", dialog);
        return dialog;
    }

    /** The alert dialog shown last if it is showing, else null. */
    public static AlertDialog showingAlert() {
        AlertDialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof AlertDialog && shown.isShowing()) {
                dialog = (AlertDialog) shown;
            }
        }
        return dialog;
    }

    /** The message of the alert shown last. */
    public static String alertMessage() {
        return ((TextView) alert().findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the alert shown last. */
    public static void press(int which) {
        alert().getButton(which).performClick();
        settle();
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

    public static TextView findText(View view, String text) {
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

    /** The first view of the given type under the view. */
    public static <T extends View> T find(View view, Class<T> type) {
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
}
