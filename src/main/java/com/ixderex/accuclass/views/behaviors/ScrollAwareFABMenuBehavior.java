/*
 * Keeps a FloatingActionMenu clear of a Snackbar, and hides or shows the menu as a nested
 * scrolling view moves. Two separate paths reach the menu. The dependency callbacks shift it up by
 * the snackbar's visible height. The nested scroll callbacks, opted into for vertical scrolls,
 * switch its visibility based on the scrolled distance. The first path writes only the translation
 * and the second only the shown or hidden state, so the two do not overwrite each other.
 */
package com.ixderex.accuclass.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;

public class ScrollAwareFABMenuBehavior extends CoordinatorLayout.Behavior<FloatingActionMenu> {
    public ScrollAwareFABMenuBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull FloatingActionMenu child, @NonNull View dependency) {
        // Only a SnackbarLayout counts as a dependency, so only snackbars move the menu.
        return dependency instanceof Snackbar.SnackbarLayout;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull FloatingActionMenu child, @NonNull View dependency) {
        // The offset is the snackbar's translation minus its height, capped at 0 so the menu only
        // moves up. A snackbar of height 120 sliding from translation 120 to 0 moves the menu from
        // 0 to -120.
        float translationY = Math.min(0, dependency.getTranslationY() - dependency.getHeight());
        child.setTranslationY(translationY);
        return true;
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionMenu child,
                                       View directTargetChild,
                                       View target, int nestedScrollAxes,int type) {
        // Accepting exactly the vertical axis is what makes the coordinator forward the following
        // scroll steps to onNestedScroll.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL
                || super.onStartNestedScroll(
                coordinatorLayout, child, directTargetChild, target, nestedScrollAxes,type);
    }


    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final FloatingActionMenu child,
                               final View target, final int dxConsumed,
                               final int dyConsumed, final int dxUnconsumed,
                               final int dyUnconsumed,int type) {

        super.onNestedScroll(
                coordinatorLayout, child, target, dxConsumed,
                dyConsumed, dxUnconsumed, dyUnconsumed,type);

        // Positive dyConsumed hides the menu and negative shows it. The show branch runs only when
        // the menu is INVISIBLE, so a menu set to GONE is not brought back by scrolling.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE)
            child.hideMenu(true);
            // User scrolled down and the FAB is currently visible -> hide the FAB
        else if (dyConsumed < 0 && child.getVisibility() == View.INVISIBLE)
            child.showMenu(true);
            // User scrolled up and the FAB is currently invisible -> show the FAB
    }


}
