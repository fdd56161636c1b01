/*
 * Binds the name TextView of a classroom row into its ViewHolder and clears it on unbind; the
 * lookup fails if the row layout has no TextView with id name.
 */
package com.ixderex.accuclass.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ClassroomsView$ClassroomAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ClassroomsView.ClassroomAdapter.ViewHolder target;

  public ClassroomsView$ClassroomAdapter$ViewHolder_ViewBinding(
      ClassroomsView.ClassroomAdapter.ViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassroomsView.ClassroomAdapter.ViewHolder target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
