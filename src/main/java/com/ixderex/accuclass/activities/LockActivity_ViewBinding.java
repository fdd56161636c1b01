/*
 * Wires LockActivity's views and login click, and later clears them. Required lookups throw when a
 * view is missing or has the wrong type, naming the field or method in the message. unbind may run
 * only once.
 */
package com.ixderex.accuclass.activities;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class LockActivity_ViewBinding implements Unbinder {
    private LockActivity target;

    private View loginView;

    public LockActivity_ViewBinding(LockActivity target) {
        // Uses the window's decor view as the root for all view lookups.
        this(target, target.getWindow().getDecorView());
    }

    public LockActivity_ViewBinding(final LockActivity target, View source) {
        this.target = target;

        target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'", CoordinatorLayout.class);
        target.passwordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordView'", MaterialEditText.class);

        loginView = Utils.findRequiredView(source, R.id.login, "method 'unlock'");
        // The debouncing listener ignores rapid repeat clicks, so one tap does not run unlock
        // twice.
        loginView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.unlock();
            }
        });
    }

    @Override
    public void unbind() {
        LockActivity target = this.target;
        // target is nulled below, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rootView = null;
        target.passwordView = null;

        // Removing the listener stops the view from holding a reference to the activity.
        loginView.setOnClickListener(null);
        loginView = null;
    }
}
