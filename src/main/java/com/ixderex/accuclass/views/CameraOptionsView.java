/*
 * A bottom sheet of camera options. It has a header with the current session and a tabbed pager
 * with a classrooms page and an active sessions page. init inflates the layout and builds the
 * pager. setup installs the bottom sheet behavior on every attach, and the parent must be a
 * CoordinatorLayout. Expanding the sheet loads the visible page, and both expanding and collapsing
 * notify the callback. While attached, the view observes SessionScheduler to update the header.
 */
package com.ixderex.accuclass.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.utils.SessionScheduler;
import com.ixderex.accuclass.utils.SettingUtils;
import com.ixderex.accuclass.views.behaviors.RichBottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CameraOptionsView extends LinearLayout implements SessionScheduler.Observer {
    @BindView(R.id.session)
    TextView sessionView;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Optional; notifications are skipped while it is null.
     */
    private CameraOptionsCallback cameraOptionsCallback;
    /**
     * Set only in setup, so collapse, isOpen and getPeekHeight work only after the view has been
     * attached.
     */
    private RichBottomSheetBehavior behavior;
    private CameraOptionsPagerAdapter viewPagerAdapter;
    /**
     * Kept so that the same listener instance can be removed on detach.
     */
    private ViewTreeObserver.OnGlobalLayoutListener peekHeightListener;

    public CameraOptionsView(Context context) {
        super(context);
        init();
    }

    public CameraOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration here is matched by removal in onDetachedFromWindow.
        SessionScheduler.getInstance().addObserver(this);
        setup();
    }

    @Override
    protected void onDetachedFromWindow() {
        SessionScheduler.getInstance().removeObserver(this);
        // Setup adds the peek height listener again on the next attach.
        getViewTreeObserver().removeOnGlobalLayoutListener(peekHeightListener);
        super.onDetachedFromWindow();
    }

    public void setCameraOptionsCallback(CameraOptionsCallback cameraOptionsCallback) {
        this.cameraOptionsCallback = cameraOptionsCallback;
    }

    private void init(){
        inflate(getContext(), R.layout.camera_options, this);
        ButterKnife.bind(this);

        // The adapter creates both page views once for each CameraOptionsView.
        viewPagerAdapter = new CameraOptionsPagerAdapter(getContext());
        viewPager.setAdapter(viewPagerAdapter);
        // The adapter also listens for page changes, so selecting a tab loads that page.
        viewPager.addOnPageChangeListener(viewPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setup(){
        // The cast fails unless the parent supplies CoordinatorLayout layout params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) this.getLayoutParams();
        // A new behavior is installed on every attach, so BottomSheetBehavior.from returns it, and
        // the state and the drag setting are set again.
        layoutParams.setBehavior(new RichBottomSheetBehavior<>());
        requestLayout();
        behavior = (RichBottomSheetBehavior)BottomSheetBehavior.from(this);
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // When automatic class selection is on, the user cannot drag the sheet.
        behavior.setAllowUserDragging(!SettingUtils.isAutoClassSelection());

        sessionView.getViewTreeObserver().addOnGlobalLayoutListener(
                peekHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The peek height follows the header's height on every layout pass, so
                        // only the session line shows while the sheet is collapsed.
                        behavior.setPeekHeight(sessionView.getHeight());
                    }
                });

        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                if(newState == BottomSheetBehavior.STATE_EXPANDED){
                    // Pages load when the sheet opens, so each time it expands the visible page is
                    // refreshed.
                    viewPagerAdapter.loadCurrentPage();
                    notifyExpanded();
                } else if(newState == BottomSheetBehavior.STATE_COLLAPSED){
                    notifyCollapsed();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
    }

    public void collapse(){
        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public boolean isOpen(){
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private void notifyCollapsed(){
        if(cameraOptionsCallback != null){
            cameraOptionsCallback.onOptionsCollapsed();
        }
    }

    private void notifyExpanded(){
        if(cameraOptionsCallback != null){
            cameraOptionsCallback.onOptionsExpanded();
        }
    }

    public int getPeekHeight(){
        return behavior.getPeekHeight();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onScheduleChanged(Classroom classroom, Session currentSession) {
        // A null session leaves the previous header text in place.
        if(currentSession != null){
            DateFormat formatter = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT);

            String startTimeStr = formatter.format(currentSession.getStartTime());
            String endTimeStr = formatter.format(currentSession.getEndTime());

            // For a class named Math from 9:00 to 10:00, the header shows "Math" on one line and
            // "9:00 AM to 10:00 AM" on the next, in a US English locale.
            sessionView.setText(String.format("%s\n%s to %s", currentSession.getClazz().getName(), startTimeStr, endTimeStr));
        }
    }

    @Override
    public void onSessionFinished(Session session) {
    }

    public interface CameraOptionsCallback{
        void onOptionsExpanded();
        void onOptionsCollapsed();
    }

    /**
     * Base type for each page; load runs when its tab is selected or when the sheet expands while
     * the page is showing.
     */
    public abstract static class CameraOptionView extends LinearLayout{
        public CameraOptionView(Context context) {
            super(context);
        }

        public abstract void load();
    }

    private class PagerOption {
        private int mTitleResId;
        private CameraOptionView mLayout;

        PagerOption(int titleResId, CameraOptionView layout) {
            mTitleResId = titleResId;
            mLayout = layout;
        }

        int getTitleResId() {
            return mTitleResId;
        }

        CameraOptionView getLayout() {
            return mLayout;
        }
    }

    private class CameraOptionsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private Context mContext;
        private List<PagerOption> mOptions;

        CameraOptionsPagerAdapter(Context context){
            mContext = context;
            // The order of the adds fixes the tab positions: classrooms at 0 and active sessions
            // at 1.
            mOptions = new ArrayList<>(2);
            mOptions.add(new PagerOption(R.string.classrooms, new ClassroomsView(context)));
            mOptions.add(new PagerOption(R.string.classes, new ActiveSessionsView(context)));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page view is its own key, because instantiateItem returns the view itself.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            CameraOptionView layout = mOptions.get(position).getLayout();
            // The same view instance is added each time; destroyItem removes it before it can be
            // added again.
            container.addView(layout);
            return layout;
        }

        void loadCurrentPage(){
            // The pager's current index selects the entry in mOptions, so the position order set
            // in the constructor matters.
            mOptions.get(viewPager.getCurrentItem()).getLayout().load();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return mOptions.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getString(mOptions.get(position).getTitleResId());
        }

        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            loadCurrentPage();
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
