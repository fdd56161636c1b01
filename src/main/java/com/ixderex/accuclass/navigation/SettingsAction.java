/*
 * Opens the settings screen for tracker users only: isVisible checks the logged user's role, and
 * execute pushes a new SettingsFragment with 2 as the second argument, like the other screen
 * actions.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.SettingsFragment;
import com.ixderex.accuclass.session.UserSession;

public class SettingsAction extends ApplicationModule.ApplicationAction {

    public SettingsAction() {
        super(R.string.settings_action, R.drawable.settings_action);
    }

    @Override
    public boolean isVisible() {
        return UserSession.getDefault().getLoggedUser().isTrackerUser();
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        navigation.push(SettingsFragment.newInstance(), 2);
    }

}
