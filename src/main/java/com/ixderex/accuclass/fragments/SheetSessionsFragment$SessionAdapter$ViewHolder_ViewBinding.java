/*
 * Binds a row holder of the session list: the constructor finds the row's R.id.name TextView and
 * stores it in the holder's name field, and unbind() sets that field back to null.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class SheetSessionsFragment$SessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SheetSessionsFragment.SessionAdapter.ViewHolder target;

  @UiThread
  public SheetSessionsFragment$SessionAdapter$ViewHolder_ViewBinding(
      SheetSessionsFragment.SessionAdapter.ViewHolder target, View source) {
    this.target = target;

    // Fails with an exception if the row layout has no R.id.name view or that view is not a
    // TextView; the quoted field text is used in the error message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetSessionsFragment.SessionAdapter.ViewHolder target = this.target;
    // Clearing target before the fields means a second unbind() finds null and throws, so each
    // binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
