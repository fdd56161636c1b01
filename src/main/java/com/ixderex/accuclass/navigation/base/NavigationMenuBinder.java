/*
 * Fills an Android Menu from a freshly built NavigationMenu. Each visible module becomes a submenu
 * with an optional icon, and each visible action in it becomes a menu item. Clicking an item
 * closes the start-side drawer and runs the action against the activity's navigation. bind()
 * populates the menu once, while reset() clears it first and then rebuilds. Visibility is checked
 * only while building, so changes in what should show appear only after reset().
 */
package com.ixderex.accuclass.navigation.base;

import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.activities.MainActivity;

import java.util.List;

public class NavigationMenuBinder {

    private MainActivity.Navigation navigation;
    private Context context;
    private Menu menu;

    public NavigationMenuBinder(MainActivity.Navigation navigation, Menu menu) {
        this.navigation = navigation;
        this.context = navigation.getActivity();
        this.menu = menu;
    }

    public void bind() {
        build();
    }

    /**
     * The clear must come first because build only adds entries; building twice on the same menu
     * would list every module twice.
     */
    public void reset() {
        menu.clear();
        build();
    }

    private void build() {
        NavigationMenu nm = new NavigationMenu();
        List<NavigationModule<? extends NavigationAction>> navigationModules = nm.getModules();

        // A module with no visible action reports itself invisible, so no empty submenu header is
        // added.
        for (NavigationModule module : navigationModules) {
            if (module.isVisible()) {
                SubMenu subMenu = menu.addSubMenu(module.getTitle());
                if (module.hasIcon())
                    subMenu.setIcon(ContextCompat.getDrawable(context, module.getIcon()));

                addActions(subMenu, module);
            }
        }
    }

    private void addActions(SubMenu subMenu, NavigationModule<? extends NavigationAction> module) {
        for(NavigationAction action : module.getActions()) {
            if (action.isVisible()) {
                MenuItem item = subMenu.add(action.getTitle());
                // For actions, an icon id of 0 means no icon. Modules make the same check through
                // hasIcon().
                if (action.getIcon() != 0)
                    item.setIcon(action.getIcon());

                item.setOnMenuItemClickListener(new NavigationActionListener(action));
            }
        }
    }

    private class NavigationActionListener implements MenuItem.OnMenuItemClickListener {

        private NavigationAction action;

        public NavigationActionListener(NavigationAction action) {
            this.action = action;
        }

        /**
         * Closes the drawer before running the action. Returning true marks the click as handled.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            navigation.getDrawerLayout().closeDrawer(Gravity.START);
            logEvent();
            action.execute(navigation);
            return true;
        }

        private void logEvent() {
        }
    }
}
