/*
 * Opens the polls screen that fits the user's role: tracker users get PollsFragment and everyone
 * else gets ActivePollsFragment, both pushed with 2 as the second argument. The role is read from
 * the logged user on each execute, so it always reflects the current session.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.fragments.ActivePollsFragment;
import com.ixderex.accuclass.fragments.PollsFragment;
import com.ixderex.accuclass.session.UserSession;

public class PollsAction extends ApplicationModule.ApplicationAction {

    public PollsAction() {
        super(R.string.polls_action, R.drawable.polls_action);
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        if (UserSession.getDefault().getLoggedUser().isTrackerUser()) {
            navigation.push(PollsFragment.newInstance(), 2);
        } else {
            navigation.push(ActivePollsFragment.newInstance(), 2);
        }
    }
}
