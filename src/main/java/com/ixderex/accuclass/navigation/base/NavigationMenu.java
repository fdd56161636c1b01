/*
 * Holds the ordered list of navigation modules shown in the drawer. The list starts with the
 * attendance tracking, user and application modules, in that order, and add() appends more after
 * them. Each new NavigationMenu creates fresh module instances.
 */
package com.ixderex.accuclass.navigation.base;

import com.ixderex.accuclass.navigation.ApplicationModule;
import com.ixderex.accuclass.navigation.AttendanceTrackingModule;
import com.ixderex.accuclass.navigation.UserModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NavigationMenu {
    private List<NavigationModule<? extends NavigationAction>> modules;

    public NavigationMenu() {

        // Copied into a modifiable list so that add() works
        modules = new ArrayList<>(Arrays.<NavigationModule<? extends NavigationAction>>asList(
                new AttendanceTrackingModule(),
                new UserModule(),
                new ApplicationModule()));
    }

    /**
     * Appends after the three default modules. getModules returns this same list, so changes made
     * through either one are seen by the other.
     */
    public void add(NavigationModule<? extends NavigationAction> module) {
        modules.add(module);
    }

    public List<NavigationModule<? extends NavigationAction>> getModules() {
        return modules;
    }

}
