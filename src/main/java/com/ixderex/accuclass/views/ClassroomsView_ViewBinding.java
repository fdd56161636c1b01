/*
 * Fills ClassroomsView's recycler and message fields from a source view and nulls them on unbind.
 * Each lookup fails if the layout lacks that id or the view has another type. The one-argument
 * constructor uses the view itself as the source, which matches ButterKnife.bind(this) in
 * ClassroomsView.
 */
package com.ixderex.accuclass.views;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ClassroomsView_ViewBinding implements Unbinder {
  private ClassroomsView target;

  public ClassroomsView_ViewBinding(ClassroomsView target) {
    this(target, target);
  }

  public ClassroomsView_ViewBinding(ClassroomsView target, View source) {
    this.target = target;

    target.classroomsView = Utils.findRequiredViewAsType(source, R.id.classrooms_view, "field 'classroomsView'", RecyclerView.class);
    target.messageView = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageView'", TextView.class);
  }

  @Override
  public void unbind() {
    ClassroomsView target = this.target;
    // target is cleared on the first unbind, so calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.classroomsView = null;
    target.messageView = null;
  }
}
