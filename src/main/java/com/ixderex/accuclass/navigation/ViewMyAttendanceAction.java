/*
 * Shows a student their own attendance in one enrolled class. After a class is picked, its status
 * settings are fetched first unless ClassAttendanceStatuses already reports them loaded, and then
 * the attendance log is requested. The selected class is kept in a field across the two requests,
 * and the result is shown in SheetUserFragment for the logged account.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.fragments.EnrollmentsFragment;
import com.ixderex.accuclass.fragments.SheetUserFragment;
import com.ixderex.accuclass.services.AttendanceLogListMyClasses;
import com.ixderex.accuclass.services.ClassGetSettings;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

public class ViewMyAttendanceAction extends AttendanceTrackingModule.AttendanceTrackingAction {

	private MainActivity.Navigation navigation;
	/**
	 * Set before either request, because both requests and the final screen read its id.
	 */
	private Clazz selectedClazz;

	public ViewMyAttendanceAction() {
		super(R.string.view_my_attendance_action, R.drawable.view_attendance_action);
	}

	@Override
	public boolean isVisible() {
		return UserSession.getDefault().getLoggedUser().isStudent();
	}

	@Override
	public void execute(MainActivity.Navigation navigation) {
		this.navigation = navigation;
		navigation.push(EnrollmentsFragment.newInstance(new EnrollmentCallback()), 2);
	}

	private void showAttendance(Clazz clazz) {
		selectedClazz = clazz;
		// The settings request is skipped when statuses for this class id are already loaded,
		// going straight to the attendance request.
		if (!ClassAttendanceStatuses.isLoaded(clazz.getId()))
			requestStatuses();
		else
			requestAttendance();
	}

	private void requestStatuses() {
		new Requester<>(new ClassGetSettings(selectedClazz.getId()), new StatusesCallback()).execute();
	}

	private void requestAttendance() {
		new Requester<>(new AttendanceLogListMyClasses(selectedClazz), new AttendanceLogCallback()).execute();
	}

	private class EnrollmentCallback implements EnrollmentsFragment.Callback {

		@Override
		public void onClassClicked(Clazz clazz) {
			showAttendance(clazz);
		}
	}

	private class StatusesCallback implements Requester.RequestListener<ClassGetSettings.ClassGetSettingsResponse> {

		@Override
		public void onRequestStart() {
			ProgressUtils.loading(navigation.getContext());
		}

		@Override
		public void onRequestFinish(ClassGetSettings.ClassGetSettingsResponse response) {
			// The loading indicator is left up here because requestAttendance follows at once and
			// its callback hides it.
			requestAttendance();
		}

		@Override
		public void onRequestFailed(String errorMessage) {
			// A settings failure ends the flow, and no attendance request is made.
			ProgressUtils.hide();
			DefaultSnackbar.error(navigation.getVisibleFragment().getView(), errorMessage).show();
		}
	}

	private class AttendanceLogCallback implements Requester.RequestListener<AttendanceLogListMyClasses.AttendanceLogListMyClassesResponse> {

		@Override
		public void onRequestStart() {
			ProgressUtils.loading(navigation.getContext());
		}

		@Override
		public void onRequestFinish(AttendanceLogListMyClasses.AttendanceLogListMyClassesResponse response) {
			ProgressUtils.hide();
			Account account = UserSession.getDefault().getLoggedUser();
			// The logged account is shown as the user, with the statuses of the selected class
			// used for display.
			navigation.push(SheetUserFragment.newInstance(account, response.attendances, new ClassAttendanceStatuses(selectedClazz.getId())));
		}

		@Override
		public void onRequestFailed(String errorMessage) {
			ProgressUtils.hide();
			DefaultSnackbar.error(navigation.getVisibleFragment().getView(), errorMessage).show();
		}
	}
}
