/*
 * A BottomSheetBehavior with a switch that stops the user from dragging the sheet by touch, while
 * the rest of the base sheet behaviour stays in place. Both touch hooks check the flag before
 * handing off to the base class, so once setAllowUserDragging(false) is called the sheet stops
 * taking touches.
 */
package com.ixderex.accuclass.views.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

@SuppressWarnings({"unused", "unchecked", "WeakerAccess"})
public class RichBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    // When false, touch events are ignored so the user cannot drag the sheet
    private boolean mAllowUserDragging = true;

    public RichBottomSheetBehavior() {
        super();
    }

    // Used when the behavior is declared in XML; attrs go on to BottomSheetBehavior so its usual
    // sheet attributes still apply.
    public RichBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        mAllowUserDragging = allowUserDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Returning false declines to intercept, so the gesture goes on to the child views and the
        // sheet never starts a drag.
        if (!mAllowUserDragging) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Touches sent straight to the behavior are refused as well, which covers gestures already
        // routed here.
        if (!mAllowUserDragging) {
            return false;
        }
        return super.onTouchEvent(parent, child, event);
    }
}
