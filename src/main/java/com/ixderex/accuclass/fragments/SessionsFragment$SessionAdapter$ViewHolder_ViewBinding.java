/*
 * Fills the name and description TextViews of a class-session row holder from its item view and
 * nulls them again when unbound.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class SessionsFragment$SessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SessionsFragment.SessionAdapter.ViewHolder target;

  public SessionsFragment$SessionAdapter$ViewHolder_ViewBinding(SessionsFragment.SessionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    // Both lookups are required, so a row layout lacking either id fails when the holder is
    // created.
    target.description = Utils.findRequiredViewAsType(source, R.id.description, "field 'description'", TextView.class);
  }

  @Override
  public void unbind() {
    SessionsFragment.SessionAdapter.ViewHolder target = this.target;
    // Repeat unbind calls throw because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.description = null;
  }
}
