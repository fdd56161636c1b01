/*
 * Home tile that shows the view my attendance title and executes ViewMyAttendanceAction on tap
 * through the current activity's navigation. It reuses the image resource of the view attendance
 * tile and, as a StudentHomeItem, is not resized to a square.
 */
package com.ixderex.accuclass.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.home.base.StudentHomeItem;
import com.ixderex.accuclass.navigation.ViewMyAttendanceAction;

public class ViewMyAttendanceHomeItem extends StudentHomeItem {
    public ViewMyAttendanceHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.view_my_attendance_action);
    }

    @Override
    protected void onClick(View v) {
        // The lookup runs per click, so the action always gets the navigation of the activity
        // registered with the application at that time.
        MainActivity.Navigation navigation = AccuClassApplication.getInstance().getActivity().getNavigation();
        new ViewMyAttendanceAction().execute(navigation);
    }

    @Override
    protected int getImage() {
        return R.drawable.view_attendance_home;
    }
}
