/*
 * Hides a single FloatingActionButton while a nested scrolling view in the CoordinatorLayout
 * scrolls toward its end, and brings it back when the scrolling reverses. It uses the nested
 * scroll callbacks that take a type argument. onStartNestedScroll opts in to vertical scrolls, so
 * the coordinator forwards each scroll step to onNestedScroll.
 */
package com.ixderex.accuclass.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionButton;

public class ScrollAwareFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {
    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child,
                                       View directTargetChild,
                                       View target, int nestedScrollAxes,int type) {
        // type tells touch scrolling apart from non-touch scrolling; both are accepted here
        // because only the axis is checked.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(
                coordinatorLayout, child, directTargetChild, target, nestedScrollAxes,type);
    }


    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final FloatingActionButton child,
                               final View target, final int dxConsumed,
                               final int dyConsumed, final int dxUnconsumed,
                               final int dyUnconsumed,int type) {

        // A positive dyConsumed means scrolling toward the end and a negative one toward the
        // start. Zero, for example at a list edge where nothing moved, leaves the button as it is.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
            child.hide(true);
            // User scrolled down and the FAB is currently visible -> hide the FAB
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE)
            child.show(true);
            // User scrolled up and the FAB is currently not visible -> show the FAB
    }


}
