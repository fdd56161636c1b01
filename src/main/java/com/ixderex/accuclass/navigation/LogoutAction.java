/*
 * Logs the user out, first uploading any attendance still stored locally. execute checks for
 * pending swipes and attendance logs. If either count is above zero, it runs an
 * AttendanceUploaderTask whose callback shows progress and logs out when the upload finishes. On a
 * failed upload the callback instead hides the progress and shows an alert, leaving the user
 * logged in. With nothing pending, execute logs out at once.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.utils.AttendanceUploaderTask;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.ixderex.commons.utils.ProgressUtils;

public class LogoutAction extends UserModule.UserAction {

    /**
     * Saved in execute for the upload callback, which needs a context for its progress and alert
     * dialogs.
     */
    private MainActivity.Navigation navigation;

    public LogoutAction() {
        super(R.string.logout_action, R.drawable.logout_action);
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        this.navigation = navigation;
        if (isAttendancePending()) {
            // There is pending attendance, upload
            CompatibilityUtils.executeTask(new AttendanceUploaderTask(new AttendanceUploadingCallback()));
        } else {
            // Already uploaded, log out
            logOut();
        }
    }

    // -- Private stuff -----------------------------------------------------------------------------------------------

    private boolean isAttendancePending() {
        // Either kind of pending record blocks an immediate logout, so both factories are checked.
        return Factory.getInstance().getSwipeFactory().getPendingForUploadCount() > 0 ||
                Factory.getInstance().getAttendanceLogFactory().getPendingForUploadCount() > 0;
    }

    private void logOut() {
        AccuClassApplication.getInstance().logout();
    }

    // -- Attendance uploading callback -------------------------------------------------------------------------------

    private final class AttendanceUploadingCallback implements AttendanceUploaderTask.AttendanceUploaderListener {

        @Override
        public void onUploadStart() {
            ProgressUtils.show(navigation.getContext(), R.string.uploading_attendance, false);
        }

        @Override
        public void onUploadFinish() {
            ProgressUtils.hide();
            logOut();
        }

        @Override
        public void onUploadFailed() {
            ProgressUtils.hide();
            NiceMessage.alert(navigation.getContext(), R.string.logout_failed);
        }

    }

}
