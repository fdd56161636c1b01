/*
 * Binds the sessions RecyclerView of SessionsFragment from its inflated layout and clears the
 * field on unbind.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class SessionsFragment_ViewBinding implements Unbinder {
  private SessionsFragment target;

  public SessionsFragment_ViewBinding(SessionsFragment target, View source) {
    this.target = target;

    // Fails with an error naming field 'sessionsView' if the id is absent or the view is not a
    // RecyclerView.
    target.sessionsView = Utils.findRequiredViewAsType(source, R.id.sessions_view, "field 'sessionsView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SessionsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sessionsView = null;
  }
}
