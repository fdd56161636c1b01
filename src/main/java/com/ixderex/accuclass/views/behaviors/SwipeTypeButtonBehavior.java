/*
 * Moves and scales a FloatingActionButton to follow a CameraOptionsView sheet rising from the
 * bottom of the CoordinatorLayout. The button is moved up by the distance between the sheet's top
 * and the parent's bottom. It shrinks as the sheet opens past its peek height and drops to zero
 * scale once the sheet reaches half the parent's height.
 */
package com.ixderex.accuclass.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixderex.accuclass.views.CameraOptionsView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SwipeTypeButtonBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public SwipeTypeButtonBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child, @NonNull View dependency) {
        return dependency instanceof CameraOptionsView;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child, @NonNull View dependency) {
        // position is how much of the sheet is showing above the parent's bottom; fraction is how
        // far it has been pulled past its peek height.
        float size, fraction, position = parent.getHeight() - dependency.getTop();
        fraction = position - ((CameraOptionsView) dependency).getPeekHeight();
        // The translation is set before any scale logic, so the button keeps tracking the sheet
        // even while its scale is zero.
        child.setTranslationY(-position);
        // A zero-scale button is animated back to full size only when the sheet sits exactly at
        // peek, after a 250 ms delay. Otherwise it stays hidden, and the early return skips
        // setting the scale for this call.
        if (child.getScaleX() == 0.0f) {
            if (fraction == 0)
                child.animate().scaleX(1.0f).scaleY(1.0f).setStartDelay(250).setDuration(200).setInterpolator(new DecelerateInterpolator()).start();
            return true;
        } else if (fraction > 0)
            size = 1 - (2 * fraction / parent.getHeight());
        else
            size = 1;
        // The parent height is halved in integer arithmetic. A position at or above that value
        // forces size 0, for example 1000 in a 2000 parent. Later calls then go through the
        // zero-scale branch above.
        size = position >= parent.getHeight() / 2 ? 0 : size;

        child.setScaleX(size);
        child.setScaleY(size);

        return true;
    }

}
