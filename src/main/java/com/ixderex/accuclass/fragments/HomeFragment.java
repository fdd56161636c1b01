/*
 * Builds the home screen: one content layout, chosen by whether the logged-in user is a tracker
 * user, plus an indicator for an active proximity session. The content reloads when the view is
 * created, when the fragment becomes visible again, and on a configuration change; each reload
 * replaces the single previous child. The indicator reads a session id stored under a key owned by
 * ManualSwipesFragment, resolves it through the session factory and shows the session's name.
 * Tapping the indicator runs a roll-call action for that session.
 */
package com.ixderex.accuclass.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.navigation.RollCallByTimesAction;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.utils.StorageUtils;

public class HomeFragment extends MainActivity.FragmentBase {

    @BindView(R.id.container) LinearLayout container;

    @BindView(R.id.proximity_indicator) View proximityView;
    @BindView(R.id.proximity_session) TextView proximitySessionView;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        loadContent();
        updateProximityView();
    }

    private void loadContent() {
        // Removing the previous content first keeps repeated loads from stacking a second layout
        // in the container.
        if (container.getChildCount() == 1) {
            container.removeView(container.getChildAt(0));
        }
        int layoutResId = UserSession.getDefault().getLoggedUser().isTrackerUser() ?
                R.layout.tracker_home_content : R.layout.student_home_content;
        LayoutInflater.from(getContext()).inflate(layoutResId, container, true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Both the content and the indicator are refreshed only when the fragment becomes visible,
        // since the logged-in user or the stored session can change while it is hidden.
        if (!hidden) {
            loadContent();
            updateProximityView();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflates the content so the new configuration's resources apply; the proximity
        // indicator is left as it is.
        loadContent();
    }

    private void updateProximityView() {
        String sessionId =
                StorageUtils.getString(ManualSwipesFragment.PROXIMITY_ACTIVE_SESSION);
        if (TextUtils.isEmpty(sessionId)) {
            proximityView.setVisibility(View.GONE);
        } else {
            Session session = Factory.getInstance().getSessionFactory().getById(sessionId);
            // A stored id with no matching session hides the indicator, the same as when no id is
            // stored.
            if (session == null) {
                proximityView.setVisibility(View.GONE);
            } else {
                proximityView.setVisibility(View.VISIBLE);
                proximitySessionView.setText(session.getName());
            }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.proximity_indicator) void onProximityClick() {
        String sessionId =
                StorageUtils.getString(ManualSwipesFragment.PROXIMITY_ACTIVE_SESSION);
        // Reads the same stored id as updateProximityView, which showed the indicator only when
        // this lookup last found a session.
        Session session = Factory.getInstance().getSessionFactory().getById(sessionId);
        RollCallByTimesAction action = new RollCallByTimesAction();
        action.execute(getNavigation(), session);
    }

}
