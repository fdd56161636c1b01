/*
 * Resizes a RelativeLayout so that its height follows the top edge of a sliding detail, user or
 * notification panel in the same CoordinatorLayout. layoutDependsOn picks those panel types as
 * dependencies. Each time one of them moves, the coordinator calls onDependentViewChanged, which
 * builds new layout params for the child with the new height.
 */
package com.ixderex.accuclass.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.ixderex.accuclass.views.NotificationView;
import com.ixderex.accuclass.views.RollCallDetailView;
import com.ixderex.accuclass.views.UserView;

public class RollCallBehavior extends CoordinatorLayout.Behavior<RelativeLayout> {
    public RollCallBehavior(Context context, AttributeSet attrs) {
        super();
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull RelativeLayout child, @NonNull View dependency) {
        // Any of the three panel types triggers onDependentViewChanged when it moves or resizes.
        return dependency instanceof RollCallDetailView || dependency instanceof UserView || dependency instanceof NotificationView;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull RelativeLayout child, @NonNull View dependency) {
        float y = dependency.getY();
        // The height starts at the panel's y offset, so the layout fills exactly the space above
        // the panel.
        int height = (int) y;
        if (dependency instanceof RollCallDetailView) {
            // The margin is added only while the panel's top lies inside the parent. With a parent
            // of height 1000 and a panel at 600 with margin 40, the height is 640. A panel at 1000
            // gives 1000 with no margin.
            if ((int) y < parent.getHeight())
                height += ((RollCallDetailView) dependency).getMarginTop();
        } else if (dependency instanceof UserView) {
            if ((int) y < parent.getHeight())
                height += ((UserView) dependency).getMarginTop();
        } else if (dependency instanceof NotificationView) {
            if ((int) y < parent.getHeight())
                height += ((NotificationView) dependency).getMarginTop();
        }
        // New params do not carry a behavior, so setBehavior(this) is needed for the coordinator
        // to keep sending dependency changes to this instance.
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.setBehavior(this);
        child.setLayoutParams(params);
        child.invalidate();
        // Returning true tells the coordinator that the child's layout has changed.
        return true;
    }
}
