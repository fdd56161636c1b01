/*
 * Lets a tracker user browse a class's attendance: pick a semester, search the server for a class,
 * download its attendance sheet, then view it by session or by student. The chosen class and the
 * downloaded sheet are kept in fields that the later steps read. The sheet's statuses form one
 * flat list, one row per user and one column per session, and both detail views index into it by
 * position.
 */
package com.ixderex.accuclass.navigation;

import android.content.DialogInterface;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Semester;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.fragments.RemoteSearchFragment;
import com.ixderex.accuclass.fragments.SemestersFragment;
import com.ixderex.accuclass.fragments.SheetSessionFragment;
import com.ixderex.accuclass.fragments.SheetSessionsFragment;
import com.ixderex.accuclass.fragments.SheetUserFragment;
import com.ixderex.accuclass.fragments.SheetUsersFragment;
import com.ixderex.accuclass.services.AttendanceLogListClass;
import com.ixderex.accuclass.services.entities.ServiceEntity;
import com.ixderex.accuclass.services.entities.Sheet;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.ClassAttendanceStatuses;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.utils.SessionAttendance;
import com.ixderex.accuclass.utils.StudentAttendance;
import com.ixderex.accuclass.views.DefaultSnackbar;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.utils.ProgressUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewAttendanceAction extends AttendanceTrackingModule.AttendanceTrackingAction {

	private MainActivity.Navigation navigation;
	/**
	 * Set when a search result is clicked, before the download, so its title and id are ready for
	 * the dialog and the detail screens.
	 */
	private ServiceEntity clazz;
	/**
	 * Replaced only when a download returns at least one user; otherwise the previous sheet stays.
	 */
	private Sheet sheet;

	public ViewAttendanceAction() {
		super(R.string.view_attendance_action, R.drawable.view_attendance_action);
	}

	@Override
	public boolean isVisible() {
		return UserSession.getDefault().getLoggedUser().isTrackerUser();
	}

	@Override
	public void execute(MainActivity.Navigation navigation) {
		this.navigation = navigation;
		pickSemester();
	}

	private void pickSemester() {
		navigation.push(SemestersFragment.newInstance(new SemestersCallback()), 2);
	}

	private void pickClass(Semester semester) {
		// A semester named Term 1 gives the query in:classes semester:"Term 1"; the quotes keep a
		// name with spaces as one value.
		String serverSearchQuery = String.format("in:classes semester:\"%s\"", semester.getName());
		navigation.push(RemoteSearchFragment.newInstance(R.string.classes, serverSearchQuery, new SearchCallback()));
	}

	private void downloadAttendance(ServiceEntity service) {
		// The result arrives in AttendanceLogListClassCallback, which stores the sheet and opens
		// the by-session or by-student prompt.
		new Requester<>(new AttendanceLogListClass(service.getId()), new AttendanceLogListClassCallback()).execute();
	}

	private void pickAttendanceType() {
		NiceMessage.build(navigation.getContext(), R.drawable.question_dialog_icon)
				.setMessage(navigation.getContext().getString(R.string.class_attendance, clazz.getTitle()))
				.setPositiveButton(R.string.by_session, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pickSession();
					}
				})
				.setNegativeButton(R.string.by_student, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pickStudent();
					}
				}).create().show();
	}

	private void pickSession() {
		navigation.push(SheetSessionsFragment.newInstance(clazz.getTitle(), sheet.sessions, new SessionsCallback()));
	}

	private void pickStudent() {
		// Sorted on a copy because statuses are indexed by each user's position in sheet.users,
		// which must not change.
		List<Student> sorted = new ArrayList<>(sheet.users);
		Collections.sort(sorted, new Comparator<Student>() {
			@Override
			public int compare(Student s1, Student s2) {
				return s1.getFullName().compareTo(s2.getFullName());
			}
		});
		navigation.push(SheetUsersFragment.newInstance(clazz.getTitle(), sorted, new StudentsCallback()));
	}

	private void showSessionAttendance(Session session) {
		// The session's column is its position in sheet.sessions.
		int sessionIndex = sheet.sessions.indexOf(session);
		List<StudentAttendance> userAttendances = new ArrayList<>(sheet.users.size());
		// With 3 sessions, the third user (i = 2) at session index 1 reads status 1 + 3 * 2 = 7.
		for (int i = 0; i < sheet.users.size(); ++i) {
			// Statuses are stored row by row: one row per user, one column per session
			String status = sheet.statuses.get(sessionIndex + sheet.sessions.size() * i);
			userAttendances.add(new StudentAttendance(status, sheet.users.get(i)));
		}
		// Sorted only after each status is paired with its user, so the sort cannot separate them.
		Collections.sort(userAttendances, new Comparator<StudentAttendance>() {
			@Override
			public int compare(StudentAttendance sa1, StudentAttendance sa2) {
				return sa1.user.getFullName().compareTo(sa2.user.getFullName());
			}
		});
		navigation.push(SheetSessionFragment.newInstance(session, userAttendances, new ClassAttendanceStatuses(clazz.getId())));
	}

	private void showStudentAttendance(Student student) {
		int studentIndex = sheet.users.indexOf(student);
		List<SessionAttendance> sessionAttendances = new ArrayList<>(sheet.sessions.size());
		for (int i = 0; i < sheet.sessions.size(); ++i) {
			// The student's row starts at studentIndex times the session count: with 4 sessions
			// and studentIndex 2, statuses 8 to 11 are read, in sheet session order.
			String status = sheet.statuses.get(studentIndex * sheet.sessions.size() + i);
			sessionAttendances.add(new SessionAttendance(status, sheet.sessions.get(i)));
		}
		navigation.push(SheetUserFragment.newInstance(student, sessionAttendances, new ClassAttendanceStatuses(clazz.getId())));
	}

	private final class SessionsCallback implements SheetSessionsFragment.Callback {

		@Override
		public void onSessionClicked(Session session) {
			showSessionAttendance(session);
		}
	}

	private final class StudentsCallback implements SheetUsersFragment.Callback {

		@Override
		public void onUserClicked(Student student) {
			showStudentAttendance(student);
		}
	}

	private final class SearchCallback implements RemoteSearchFragment.Callback {

		@Override
		public void onSearchItemClicked(ServiceEntity item) {
			clazz = item;
			downloadAttendance(item);
		}
	}

	private final class SemestersCallback implements SemestersFragment.Callback {

		@Override
		public void onSemesterClicked(Semester semester) {
			pickClass(semester);
		}
	}

	private final class AttendanceLogListClassCallback implements Requester.RequestListener<AttendanceLogListClass.AttendanceLogListClassResponse> {

		@Override
		public void onRequestStart() {
			// The loading indicator shown here is hidden on both finish and failure.
			ProgressUtils.loading(navigation.getContext());
		}

		@Override
		public void onRequestFinish(AttendanceLogListClass.AttendanceLogListClassResponse response) {
			ProgressUtils.hide();
			// An empty user list shows an alert and leaves the stored sheet and the prompt
			// untouched.
			if (response.sheet.users.isEmpty())
				DefaultSnackbar.alert(navigation.getVisibleFragment().getView(), R.string.no_attendance_available).show();
			else {
				sheet = response.sheet;
				pickAttendanceType();
			}
		}

		@Override
		public void onRequestFailed(String errorMessage) {
			ProgressUtils.hide();
			// The request's error text is shown over whichever fragment is visible.
			DefaultSnackbar.error(navigation.getVisibleFragment().getView(), errorMessage).show();
		}
	}
}
