/*
 * User-menu action that pushes a fresh ProfileFragment onto the activity navigation, with 2 as the
 * second argument like the other screen actions.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.ProfileFragment;

public class ProfileAction extends UserModule.UserAction {

    public ProfileAction() {
        super(R.string.profile_action, R.drawable.profile_action);
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        navigation.push(ProfileFragment.newInstance(), 2);
    }
}
