package com.ixderex.accuclass.main;

import android.app.Dialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.factory.Factory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens MainActivity as a signed-in user reaches it and works it as the user does: drawer
 * actions, home tiles, Back and dialog buttons.
 */
abstract class MainTestBase extends AppTestBase {

    /** Signs in (dropping a previous user's account, as signing out does) and opens the main screen. */
    static ActivityController<MainActivity> open(String email, String password) {
        drain();
        Factory.getInstance().logout();
        signIn(email, password);
        return start();
    }

    /** Starts MainActivity for the user already signed in. */
    static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** The titles of the drawer's actions, module by module. */
    static List<String> drawer(MainActivity main) {
        List<String> titles = new ArrayList<>();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Menu module = menu.getItem(i).getSubMenu();
            for (int j = 0; j < module.size(); j++) {
                titles.add(module.getItem(j).getTitle().toString());
            }
        }
        return titles;
    }

    /** The titles of the drawer's modules. */
    static List<String> modules(MainActivity main) {
        List<String> titles = new ArrayList<>();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        return titles;
    }

    /** Taps the drawer action with the given title. */
    static void runAction(MainActivity main, int titleRes) {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        String title = main.getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            Menu module = menu.getItem(i).getSubMenu();
            for (int j = 0; j < module.size(); j++) {
                MenuItem item = module.getItem(j);
                if (title.contentEquals(item.getTitle())) {
                    ((MenuItemImpl) item).invoke();
                    settle();
                    return;
                }
            }
        }
        throw new AssertionError("no drawer action " + title);
    }

    static Fragment visible(MainActivity main) {
        return main.getNavigation().getVisibleFragment();
    }

    static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    /** Lets posted work, layout passes and quick background requests run. */
    static void settle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The alert dialog shown last, if it is still showing. */
    static AlertDialog showingAlert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    static AlertDialog alert() {
        AlertDialog dialog = showingAlert();
        assertNotNull("no alert", dialog);
        return dialog;
    }

    /** Presses a button of the alert shown last. */
    static void press(int which) {
        alert().getButton(which).performClick();
        settle();
    }

    /** The first visible text view under the view showing the text, or null. */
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

    /** The visible views of the given type under the view. */
    static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
