/*
 * Home screen tile that shows the class sign-in title and image and, when tapped, runs
 * ClassSignInAction against the main activity's navigation. As a StudentHomeItem it keeps the
 * height its layout gives it instead of being squared to its width.
 */
package com.ixderex.accuclass.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.home.base.StudentHomeItem;
import com.ixderex.accuclass.navigation.ClassSignInAction;

public class ClassSignInHomeItem extends StudentHomeItem {
    public ClassSignInHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String getTitle() {
        return getContext().getString(R.string.class_sign_in_action);
    }

    @Override
    protected void onClick(View v) {
        // The navigation is looked up on every tap through the activity the application instance
        // holds at that moment, so an activity must be set when the tile is clicked.
        MainActivity.Navigation navigation = AccuClassApplication.getInstance().getActivity().getNavigation();
        new ClassSignInAction().execute(navigation);
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.classSignInButton;
    }

    @Override
    protected int getImage() {
        return R.drawable.class_sign_in_home;
    }
}
