/*
 * Looks up the sessions RecyclerView and the message TextView under a source view and assigns them
 * to the target's fields. unbind sets both fields to null and can run only once.
 */
package com.ixderex.accuclass.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ActiveSessionsView_ViewBinding implements Unbinder {
    private ActiveSessionsView target;

    @UiThread
    public ActiveSessionsView_ViewBinding(ActiveSessionsView target) {
        // With a single argument, the target view itself is searched for its child views.
        this(target, target);
    }

    @UiThread
    public ActiveSessionsView_ViewBinding(ActiveSessionsView target, View source) {
        this.target = target;

        // Throws if the view is missing or has the wrong type; the message names the field.
        target.sessionsView = Utils.findRequiredViewAsType(source, R.id.sessions_view, "field 'sessionsView'", RecyclerView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActiveSessionsView target = this.target;
        // A repeated unbind throws instead of clearing the fields a second time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.sessionsView = null;
        target.messageView = null;
    }
}
