/*
 * Hides a FloatingActionMenu while a nested scrolling view in the same CoordinatorLayout scrolls
 * toward the end of its content, and shows it again when scrolling goes back. The coordinator
 * first asks onStartNestedScroll whether to follow a scroll. Only when that returns true does it
 * pass the scroll distances to onNestedScroll, which acts on the vertical amount consumed.
 */
package com.ixderex.accuclass.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;

public class FabMenuScrollViewBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    /**
     * The two-argument constructor lets the behavior be named in a layout attribute; context and
     * attrs are not used.
     */
    public FabMenuScrollViewBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionMenu child,
                                       View directTargetChild,
                                       View target, int nestedScrollAxes) {
        // Accepting exactly the vertical axis flag subscribes this behavior to the later
        // onNestedScroll calls; any other axis value falls back to the base class answer.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(
                coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }

    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final FloatingActionMenu child,
                               final View target, final int dxConsumed,
                               final int dyConsumed, final int dxUnconsumed,
                               final int dyUnconsumed) {

        super.onNestedScroll(
                coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed);

        // dyConsumed is the vertical distance the scrolling view actually moved: 12 hides the
        // menu, -12 shows it, and 0 changes nothing. The visibility checks keep an animation from
        // starting again on every scroll step.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hideMenu(true);
            // User scrolled down and the FAB is currently visible -> hide the FAB
        }
        else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.showMenu(true);
            // User scrolled up and the FAB is currently not visible -> show the FAB
        }
    }
}
