/*
 * Base for home tiles that use the homeButton background while keeping HomeItem's listener, which
 * sets height equal to width after the first layout.
 */
package com.ixderex.accuclass.home.base;

import android.content.Context;
import android.util.AttributeSet;

import com.ixderex.accuclass.R;

public abstract class CommonHomeItem extends HomeItem {
    public CommonHomeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.homeButton;
    }
}
