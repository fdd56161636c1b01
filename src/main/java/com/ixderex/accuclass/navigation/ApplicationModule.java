/*
 * Builds the navigation module titled with the app name and registers its six actions in a fixed
 * order: polls, announcements, administration tools, settings, about and send diagnostics.
 * ApplicationAction is the base those actions extend, and the module's generic type admits only
 * its subclasses. It only forwards the title and icon resources.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.navigation.base.NavigationAction;
import com.ixderex.accuclass.navigation.base.NavigationModule;

public class ApplicationModule extends NavigationModule<ApplicationModule.ApplicationAction> {

    public ApplicationModule() {
        super(R.string.app_name);
        addAction(new PollsAction());
        addAction(new AnnouncementsAction());
        addAction(new AdministrationToolsAction());
        addAction(new SettingsAction());
        addAction(new AboutAction());
        addAction(new SendDiagnosticsAction());
    }

    // -- Action type -------------------------------------------------------------------------------------------------

    public static abstract class ApplicationAction extends NavigationAction {

        public ApplicationAction(int titleResId, int iconResId) {
            super(titleResId, iconResId);
        }

    }

}
