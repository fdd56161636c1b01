/*
 * Binds the fragment's usersView to the RecyclerView with id R.id.sessions_view, and unbind() sets
 * it back to null.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class SheetUsersFragment_ViewBinding implements Unbinder {
  private SheetUsersFragment target;

  @UiThread
  public SheetUsersFragment_ViewBinding(SheetUsersFragment target, View source) {
    this.target = target;

    // Throws if this id is missing from the layout or is not a RecyclerView.
    target.usersView = Utils.findRequiredViewAsType(source, R.id.sessions_view, "field 'usersView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetUsersFragment target = this.target;
    // Throws on a second unbind(), since target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.usersView = null;
  }
}
