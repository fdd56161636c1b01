/*
 * Base for tiles with the homeButton background whose onGlobalLayout does nothing, so they are
 * never squared. HomeItem removes its listener only in the method overridden here, so for these
 * tiles the listener stays registered.
 */
package com.ixderex.accuclass.home.base;

import android.content.Context;
import android.util.AttributeSet;

import com.ixderex.accuclass.R;

public abstract class StudentHomeItem extends HomeItem {
    public StudentHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.homeButton;
    }

    @Override
    public void onGlobalLayout() {
        // Do nothing so we don't resize the button
    }
}
