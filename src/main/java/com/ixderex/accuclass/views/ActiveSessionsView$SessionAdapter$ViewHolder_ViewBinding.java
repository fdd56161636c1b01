/*
 * Looks up the name and description TextViews in a session row and assigns them to the holder's
 * fields. unbind clears both fields and works only once.
 */
package com.ixderex.accuclass.views;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ActiveSessionsView$SessionAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ActiveSessionsView.SessionAdapter.ViewHolder target;

    @UiThread
    public ActiveSessionsView$SessionAdapter$ViewHolder_ViewBinding(ActiveSessionsView.SessionAdapter.ViewHolder target, View source) {
        this.target = target;

        // Throws if the row has no view with this id or the view is not a TextView; the message
        // names the field.
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ActiveSessionsView.SessionAdapter.ViewHolder target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.name = null;
        target.description = null;
    }
}
