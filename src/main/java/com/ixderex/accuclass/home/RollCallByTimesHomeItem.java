/*
 * Home tile titled with the roll call by times string that runs RollCallByTimesAction on tap,
 * using the navigation of whichever activity the application currently holds. Being a
 * CommonHomeItem, it is squared after layout and shares the homeButton background.
 */
package com.ixderex.accuclass.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.home.base.CommonHomeItem;
import com.ixderex.accuclass.navigation.RollCallByTimesAction;

public class RollCallByTimesHomeItem extends CommonHomeItem {
    public RollCallByTimesHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.roll_call_by_times_action);
    }

    @Override
    protected void onClick(View v) {
        // A new action object is created on every click and handed the live navigation, so no
        // per-tile state carries over between taps.
        MainActivity.Navigation navigation = AccuClassApplication.getInstance().getActivity().getNavigation();
        new RollCallByTimesAction().execute(navigation);
    }

    @Override
    protected int getImage() {
        return R.drawable.roll_call_by_times_home;
    }
}
