/*
 * Starts a sign-in station from the menu: instructors pick one of today's sessions, other tracker
 * users pick a classroom, and both paths end on the scanning screen once camera permission is
 * held. The choice is handed to SessionScheduler before scanning starts. The navigation passed to
 * execute is stored and read by every later step and inner callback, so execute must run first.
 * When the camera permission is missing, the action registers itself with the activity as the
 * permission-result waiter and retries scanning after a grant.
 */
package com.ixderex.accuclass.navigation;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fragments.ClassroomsFragment;
import com.ixderex.accuclass.fragments.SessionsFragment;
import com.ixderex.accuclass.fragments.SignInStationFragment;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SessionScheduler;

import java.util.Date;
import java.util.List;

public class SignInStationAction extends AttendanceTrackingModule.AttendanceTrackingAction implements MainActivity.OnRequestPermissionsResult {

	/**
	 * Set in execute and read by every picker, callback and the permission handler that follows.
	 */
	private MainActivity.Navigation navigation;

	public SignInStationAction() {
		super(R.string.sign_in_station_action, R.drawable.sign_in_station_action);
	}

	@Override
	public boolean isVisible() {
		return UserSession.getDefault().getLoggedUser().isTrackerUser();
	}

	@Override
	public void execute(MainActivity.Navigation navigation) {
		this.navigation = navigation;
		// Instructors choose a session directly; every other tracker user chooses a classroom and
		// lets the scheduler work out the session.
		if (UserSession.getDefault().getLoggedUser().isInstructor())
			pickSession();
		else
			pickClassroom();
	}

	private void pickSession() {
		SessionsFragment fragment = SessionsFragment.newInstance(new SessionsDataSource(), new SessionsCallback());
		navigation.push(fragment, 2);
	}

	private void pickClassroom() {
		ClassroomsFragment fragment = ClassroomsFragment.newInstance(new ClassroomsCallback());
		navigation.push(fragment, 2);
	}

	/**
	 * Called twice on a first run without permission: the first pass only requests it, and the
	 * grant arrives in onRequestPermissionsResult, which calls back here so the second pass pushes
	 * the scanner. A denial pushes nothing.
	 */
	private void startScanning() {
		if (ContextCompat.checkSelfPermission(navigation.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			navigation.getActivity().setWaiterForPermissionsResult(SignInStationAction.this);
			// The request code is not checked in onRequestPermissionsResult, so 0 only needs to be
			// consistent with the activity's dispatch.
			ActivityCompat.requestPermissions(navigation.getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
		} else
			navigation.push(SignInStationFragment.newInstance());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		// The waiter is cleared before any retry, and startScanning registers it again if the
		// permission is still missing.
		navigation.getActivity().setWaiterForPermissionsResult(null);
		// The result array is empty when the request was cancelled
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startScanning();
	}

	private final class SessionsCallback implements SessionsFragment.Callback {

		@Override
		public void onSessionClicked(Session session) {
			// The chosen session is fixed in the scheduler before scanning so sign-ins are
			// recorded against it.
			SessionScheduler.getInstance().setSessionManually(session);
			startScanning();
		}
	}

	private final class SessionsDataSource implements SessionsFragment.DataSource {

		@Override
		public List<Session> getSessionsByText(String text) {
			// Only sessions matching the typed text on the current date are offered, because the
			// time of day is stripped from now before the lookup.
			return Factory.getInstance().getSessionFactory().getByName(text, DateUtils.removeTime(new Date()));
		}

		@Override
		public String getNoResultsMessage() {
			return navigation.getContext().getString(R.string.no_scheduled_sessions_for_today);
		}
	}

	private final class ClassroomsCallback implements ClassroomsFragment.Callback {

		@Override
		public void onClassroomClicked(Classroom classroom) {
			// If the scheduler cannot place the classroom, a dialog offers to dismiss or to switch
			// to the instructor-style session list through pickSession.
			if (SessionScheduler.getInstance().canSchedule(classroom)) {
				SessionScheduler.getInstance().setClassroom(classroom);
				startScanning();
			} else {
				NiceMessage.build(navigation.getContext(), R.drawable.alert_dialog_icon)
						.setMessage(R.string.no_more_classes)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setNeutralButton(R.string.all_classes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								pickSession();
							}
						})
						.create().show();
			}
		}
	}
}
