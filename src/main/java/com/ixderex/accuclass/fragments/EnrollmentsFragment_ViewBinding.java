/*
 * Looks up the fragment's required shimmer list view by id, assigns it to enrollmentsView, and
 * clears that field on unbind. A second unbind throws, because the stored target is set to null
 * first.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.shimmer.ShimmerRecyclerView;

public class EnrollmentsFragment_ViewBinding implements Unbinder {
  private EnrollmentsFragment target;

  public EnrollmentsFragment_ViewBinding(EnrollmentsFragment target, View source) {
    this.target = target;

    target.enrollmentsView = Utils.findRequiredViewAsType(source, R.id.enrollments_view, "field 'enrollmentsView'", ShimmerRecyclerView.class);
  }

  @Override
  public void unbind() {
    EnrollmentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.enrollmentsView = null;
  }
}
