package com.ixderex.accuclass.main;

import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.navigation.NavigationView;
import com.ixderex.accuclass.AppTestBase;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** Reads MainActivity as its user sees it: the drawer's modules and actions, the title, the views shown. */
abstract class MainTestBase extends AppTestBase {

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
}
