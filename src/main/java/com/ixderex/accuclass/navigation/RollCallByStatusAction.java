/*
 * Runs a tracker user's roll call by status for a chosen date. execute keeps the navigation and
 * opens a date picker set to today. The picked date, set to midnight, goes to a SessionsFragment
 * that searches sessions on that day, and tapping a session starts a paginated download of its
 * attendance logs. On success RollCallFragment opens with the downloaded logs; on failure the user
 * is warned and RollCallFragment opens with an empty list. Every step uses the shared navigation
 * field, so execute must run first.
 */
package com.ixderex.accuclass.navigation;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.fragments.RollCallFragment;
import com.ixderex.accuclass.fragments.SessionsFragment;
import com.ixderex.accuclass.services.AttendanceLogList;
import com.ixderex.accuclass.services.base.PaginatedRequester;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.utils.ProgressUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RollCallByStatusAction extends AttendanceTrackingModule.AttendanceTrackingAction {

    /**
     * Set by execute and read by every inner callback; a second execute replaces it for callbacks
     * still pending from the first.
     */
    private MainActivity.Navigation navigation;

    public RollCallByStatusAction() {
        super(R.string.roll_call_by_status_action, R.drawable.roll_call_by_status_action);
    }

    @Override
    public boolean isVisible() {
        // The role is checked on the logged user each time visibility is queried, so only tracker
        // users see the action.
        return UserSession.getDefault().getLoggedUser().isTrackerUser();
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        this.navigation = navigation;
        requestTrackingDate();
    }

    // -- Private stuff -----------------------------------------------------------------------------------------------

    private void requestTrackingDate() {
        // Ask the user for a date in a date picker dialog, starting at today
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is what DatePickerDialog expects, so the month
        // passes through unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog picker = new DatePickerDialog(navigation.getContext(), new OnDateSetListener(), year, month, day);
        picker.show();
    }

    /**
     * The chosen date is captured in the data source, so every text search in the fragment stays
     * limited to that day.
     */
    private void pickSession(Date date) {
        SessionsFragment fragment = SessionsFragment.newInstance(new SessionsDataSource(date), new SessionsCallback());
        navigation.push(fragment, 2);
    }

    /**
     * Fetches every page of the session's attendance logs; the callback, not this method, decides
     * how the roll call screen opens.
     */
    private void downloadAttendance(Session session) {
        new PaginatedRequester<>(new AttendanceLogList(session.getId()),
                new AttendanceLogListCallback(session)).execute();
    }

    /**
     * Fallback when the download fails: alerts the user that attendance will be local, then opens
     * the roll call with no existing logs.
     */
    private void startRollCall(Session session) {
        NiceMessage.alert(navigation.getContext(), R.string.local_attendance_message);
        startRollCall(session, new ArrayList<AttendanceLog>());
    }

    private void startRollCall(Session session, List<AttendanceLog> attendanceLogs) {
        navigation.push(RollCallFragment.newInstance(session, attendanceLogs));
    }

    // -- Date callbacks ----------------------------------------------------------------------------------------------

    private final class OnDateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            final Calendar calendar = Calendar.getInstance();
            // Zeroing hours, minutes, seconds and milliseconds makes the date the start of the
            // picked day, so the comparison below works day by day.
            calendar.set(year, month, day, 0, 0, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final Date date = calendar.getTime();
            // Because the time is midnight, picking today is not after now and goes straight on;
            // only tomorrow or later asks the question first.
            if (date.after(new Date())) {
                // Advertising about selection of future date
                NiceMessage.ask(navigation.getContext(), R.string.session_future_question,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Runs only from the question's listener, after the user confirms
                                // the future date.
                                pickSession(date);
                            }
                        });
            } else {
                // Working with a past date is no problem
                pickSession(date);
            }
        }

    }

    // -- Session callbacks -------------------------------------------------------------------------------------------

    private final class SessionsDataSource implements SessionsFragment.DataSource {

        /**
         * Fixed for the fragment's lifetime; both the session search and the no-results text refer
         * to this day.
         */
        private Date date;

        SessionsDataSource(Date date) {
            this.date = date;
        }

        @Override
        public List<Session> getSessionsByText(String text) {
            return Factory.getInstance().getSessionFactory().getByName(text, date);
        }

        @Override
        public String getNoResultsMessage() {
            // The date is formatted in the default locale's date style for the message.
            return navigation.getContext().getString(R.string.no_scheduled_sessions_for_x, DateFormat.getDateInstance().format(date));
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

        /**
         * The session the logs belong to, needed again when the roll call screen opens.
         */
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
            // Any failure, whatever the error text, falls back to a local roll call instead of
            // stopping the flow.
            ProgressUtils.hide();
            startRollCall(session);
        }

    }

}
