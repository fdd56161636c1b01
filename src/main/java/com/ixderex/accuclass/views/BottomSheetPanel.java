package com.ixderex.accuclass.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixderex.commons.utils.KeyboardUtils;

/**
 * A bottom sheet on one student, set up as UserView sets up its own: it must be a direct child of
 * a CoordinatorLayout, opens expanded and counts as closed once collapsed or hidden. The base of
 * NotificationView and RollCallDetailView.
 */
public abstract class BottomSheetPanel extends LinearLayout {

    private final View rootView;
    private final View line;
    private BottomSheetBehavior behavior;

    BottomSheetPanel(Context context, AttributeSet attributeSet, int layout, int rootId, int lineId) {
        super(context, attributeSet);
        setOrientation(VERTICAL);
        inflate(getContext(), layout, this);
        rootView = findViewById(rootId);
        line = findViewById(lineId);
    }

    /** Called once the sheet has closed. */
    protected abstract void onClosed();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // As in UserView, the behavior needs the coordinator's layout params, which exist only
        // once attached.
        ((CoordinatorLayout.LayoutParams) getLayoutParams()).setBehavior(new BottomSheetBehavior());
        requestLayout();
        behavior = BottomSheetBehavior.from(this);
        behavior.setHideable(true);
        // With a peek height of 0, collapsed and hidden look alike, so both count as closed.
        behavior.setPeekHeight(0);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onSlide(View bottomSheet, float slideOffset) { }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN || newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    KeyboardUtils.hideSoftKeyboard(getContext());
                    onClosed();
                }
            }
        });
    }

    protected void expand() {
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public boolean isShowing() {
        return behavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void close() {
        if (!isShowing()) {
            return;
        }
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * The panel's top margin plus the height of its coloured line, as in UserView.
     */
    public int getMarginTop() {
        return ((LinearLayout.LayoutParams) rootView.getLayoutParams()).topMargin + line.getHeight();
    }
}
