/*
 * Menu action, shown only to tracker users, that opens SyncActivity as the start of a fresh task
 * with a fade transition.
 */
package com.ixderex.accuclass.navigation;

import android.content.Intent;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.activities.SyncActivity;
import com.ixderex.accuclass.session.UserSession;

public class SyncAction extends UserModule.UserAction {

	public SyncAction() {
		super(R.string.sync_action, R.drawable.sync_action);
	}

	@Override
	public boolean isVisible() {
		return UserSession.getDefault().getLoggedUser().isTrackerUser();
	}

	@Override
	public void execute(MainActivity.Navigation navigation) {
		Intent intent = new Intent(navigation.getContext(), SyncActivity.class);
		// NEW_TASK with CLEAR_TASK finishes the activities already in the task, so Back from the
		// sync screen does not return to the main screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		navigation.getContext().startActivity(intent);
		// Must follow startActivity to replace the default transition with the fade pair.
		navigation.getActivity().overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
	}
}
