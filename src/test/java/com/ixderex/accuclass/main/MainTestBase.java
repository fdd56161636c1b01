package com.ixderex.accuclass.main;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.factory.Factory;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens MainActivity as a signed-in user reaches it and works it as the user does: drawer
 * actions, home tiles, Back and dialog buttons.
 */
abstract class MainTestBase extends AppTestBase {

    /** Signs in (dropping a previous user's account, as signing out does) and opens the main screen. */
    static ActivityController<MainActivity> open(String email, String password) {
        waitForBackgroundTasks();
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

    static Fragment visible(MainActivity main) {
        return main.getNavigation().getVisibleFragment();
    }

    static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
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

    /** Presses a button of the alert shown last. */
    static void press(int which) {
        alert().getButton(which).performClick();
        settle();
    }
}
