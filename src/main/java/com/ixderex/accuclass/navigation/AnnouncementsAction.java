/*
 * Menu action that opens the announcements screen by pushing a new AnnouncementsFragment onto the
 * activity's navigation, with 2 as the second argument, as the other screen actions do.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.AnnouncementsFragment;

public class AnnouncementsAction extends ApplicationModule.ApplicationAction {

    public AnnouncementsAction() {
        super(R.string.announcements_action, R.drawable.announcements_action);
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        navigation.push(AnnouncementsFragment.newInstance(), 2);
    }

}
