/*
 * Binds the fragment's sessionsView field to the RecyclerView with id R.id.sessions_view in the
 * inflated layout, and unbind() clears it again.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class SheetSessionsFragment_ViewBinding implements Unbinder {
  private SheetSessionsFragment target;

  @UiThread
  public SheetSessionsFragment_ViewBinding(SheetSessionsFragment target, View source) {
    this.target = target;

    // Throws if the view is missing or is not a RecyclerView, so the layout must contain one with
    // this id.
    target.sessionsView = Utils.findRequiredViewAsType(source, R.id.sessions_view, "field 'sessionsView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetSessionsFragment target = this.target;
    // Each binding can be released only once; a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sessionsView = null;
  }
}
