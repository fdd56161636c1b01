/*
 * Runs roll call by times for sessions happening now. Code that already has a session can pass it
 * to the two-argument execute, which skips the picker; otherwise a SessionsFragment searches
 * current sessions by text. Either way, the session's attendance logs are downloaded page by page
 * and ManualSwipesFragment opens with them. If the download fails, it warns the user and opens
 * with an empty list.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fragments.ManualSwipesFragment;
import com.ixderex.accuclass.fragments.SessionsFragment;
import com.ixderex.accuclass.services.AttendanceLogList;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.utils.ProgressUtils;

import java.util.ArrayList;
import java.util.List;

public class RollCallByTimesAction extends AttendanceTrackingModule.AttendanceTrackingAction {

    /**
     * Assigned by the two-argument execute before any push or download, and used by every callback
     * afterwards.
     */
    private MainActivity.Navigation navigation;

    public RollCallByTimesAction() {
        super(R.string.roll_call_by_times_action, R.drawable.roll_call_by_times_action);
    }

    @Override
    public boolean isVisible() {
        // Only tracker users see this action in the menu.
        return UserSession.getDefault().getLoggedUser().isTrackerUser();
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        // Menu entry point: a null session means the user must pick one first.
        execute(navigation, null);
    }

    /**
     * Public so code that already has a session can start its roll call directly; a non-null
     * session skips the picker.
     */
    public void execute(MainActivity.Navigation navigation, Session session) {
        this.navigation = navigation;
        if (session == null) {
            pickSession();
        } else {
            downloadAttendance(session);
        }
    }

    // -- Private stuff -----------------------------------------------------------------------------------------------

    private void pickSession() {
        SessionsFragment fragment = SessionsFragment.newInstance(new SessionsDataSource(), new SessionsCallback());
        navigation.push(fragment, 2);
    }

    private void downloadAttendance(Session session) {
        new PaginatedRequester<>(new AttendanceLogList(session.getId()),
                new AttendanceLogListCallback(session)).execute();
    }

    /**
     * Download failure path: warns that attendance stays local and starts from an empty log list.
     */
    private void startRollCall(Session session) {
        NiceMessage.alert(navigation.getContext(), R.string.local_attendance_message);
        startRollCall(session, new ArrayList<AttendanceLog>());
    }

    private void startRollCall(Session session, List<AttendanceLog> attendanceLogs) {
        // Pushed without the second argument that the sessions list push passes.
        navigation.push(ManualSwipesFragment.newInstance(session, attendanceLogs));
    }

    // -- Session callbacks -------------------------------------------------------------------------------------------

    private final class SessionsDataSource implements SessionsFragment.DataSource {

        @Override
        public List<Session> getSessionsByText(String text) {
            // Unlike the by-status action, the search is limited to sessions happening now rather
            // than a chosen date.
            return Factory.getInstance().getSessionFactory().getHappeningNow(text);
        }

        @Override
        public String getNoResultsMessage() {
            return navigation.getContext().getString(R.string.no_scheduled_sessions_for_now);
        }

    }

    private final class SessionsCallback implements SessionsFragment.Callback {

        @Override
        public void onSessionClicked(Session session) {
            downloadAttendance(session);
        }

    }

    // -- Attendance Log callbacks ------------------------------------------------------------------------------------

    private final class AttendanceLogListCallback implements PaginatedRequester.RequestListener<AttendanceLog> {

        private Session session;

        AttendanceLogListCallback(Session session) {
            this.session = session;
        }

        @Override
        public void onRequestStart() {
            ProgressUtils.loading(navigation.getContext());
        }

        @Override
        public void onRequestFinish(List<AttendanceLog> attendanceLogs) {
            ProgressUtils.hide();
            startRollCall(session, attendanceLogs);
        }

        @Override
        public void onRequestFailed(String error) {
            ProgressUtils.hide();
            // The error text is ignored, so every failure still opens the manual swipes screen.
            startRollCall(session);
        }

    }

}
