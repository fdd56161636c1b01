/*
 * Looks up the pager and the session header TextView under a source view and assigns them to the
 * target's fields. unbind sets both fields to null and can run only once.
 */
package com.ixderex.accuclass.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class CameraOptionsView_ViewBinding implements Unbinder {
    private CameraOptionsView target;

    @UiThread
    public CameraOptionsView_ViewBinding(CameraOptionsView target) {
        // With a single argument, the target view itself is searched for its child views.
        this(target, target);
    }

    @UiThread
    public CameraOptionsView_ViewBinding(CameraOptionsView target, View source) {
        this.target = target;

        // Throws if the view is missing or has the wrong type; the message names the field.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        target.sessionView = Utils.findRequiredViewAsType(source, R.id.session, "field 'sessionView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        CameraOptionsView target = this.target;
        // A repeated unbind throws instead of clearing the fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.viewPager = null;
        target.sessionView = null;
    }
}
