/*
 * Binds the list row holder's name text view from its item view when constructed, and clears that
 * reference on unbind. Unbind works only once, because the stored target is set to null before the
 * fields are cleared.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class EnrollmentsFragment$ClassesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EnrollmentsFragment.ClassesAdapter.ViewHolder target;

  public EnrollmentsFragment$ClassesAdapter$ViewHolder_ViewBinding(
      EnrollmentsFragment.ClassesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    EnrollmentsFragment.ClassesAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
