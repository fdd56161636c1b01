/*
 * Home tile that shows the sign-in station title and image and opens the sign-in station flow by
 * executing SignInStationAction on click. It inherits the common button background and the square
 * sizing that HomeItem applies after layout.
 */
package com.ixderex.accuclass.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.home.base.CommonHomeItem;
import com.ixderex.accuclass.navigation.SignInStationAction;

public class SignInStationHomeItem extends CommonHomeItem {
    public SignInStationHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.sign_in_station_action);
    }

    @Override
    protected void onClick(View v) {
        // Navigation comes through the application singleton's current activity at the moment of
        // the tap, and the new action is executed against it.
        MainActivity.Navigation navigation = AccuClassApplication.getInstance().getActivity().getNavigation();
        new SignInStationAction().execute(navigation);
    }

    @Override
    protected int getImage() {
        return R.drawable.sign_in_station_home;
    }
}
