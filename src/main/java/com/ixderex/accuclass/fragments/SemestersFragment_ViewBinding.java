/*
 * Binds the semesters RecyclerView of SemestersFragment from its inflated layout and releases it
 * on unbind, which may be called only once.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class SemestersFragment_ViewBinding implements Unbinder {
  private SemestersFragment target;

  public SemestersFragment_ViewBinding(SemestersFragment target, View source) {
    this.target = target;

    // Throws if the layout has no semesters_view or that view is not a RecyclerView.
    target.semestersView = Utils.findRequiredViewAsType(source, R.id.semesters_view, "field 'semestersView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SemestersFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.semestersView = null;
  }
}
