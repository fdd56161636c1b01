/*
 * Groups the attendance menu: the constructor titles the module and registers six actions in this
 * order: roll call by status, roll call by times, sign-in station, view attendance, class sign-in
 * and view my attendance. AttendanceTrackingAction is the base type the generic parameter
 * requires, and it passes title and icon resource ids up unchanged.
 */
package com.ixderex.accuclass.navigation;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.navigation.base.NavigationAction;
import com.ixderex.accuclass.navigation.base.NavigationModule;

public class AttendanceTrackingModule extends NavigationModule<AttendanceTrackingModule.AttendanceTrackingAction> {

    public AttendanceTrackingModule() {
        super(R.string.attendance_tracking_module);
        addAction(new RollCallByStatusAction());
        addAction(new RollCallByTimesAction());
        addAction(new SignInStationAction());
        addAction(new ViewAttendanceAction());
        addAction(new ClassSignInAction());
        addAction(new ViewMyAttendanceAction());
    }

    // -- Action type -------------------------------------------------------------------------------------------------

    public static abstract class AttendanceTrackingAction extends NavigationAction {

        public AttendanceTrackingAction(int titleResId, int iconResId) {
            super(titleResId, iconResId);
        }

    }

}
