/*
 * Binds the fragment's four views: status summary, attendance list, chart and floating button.
 * unbind() nulls all four at once.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.ChartView;
import com.ixderex.accuclass.views.StatusSummaryView;
import com.github.clans.fab.FloatingActionButton;

public class SheetUserFragment_ViewBinding implements Unbinder {
  private SheetUserFragment target;

  @UiThread
  public SheetUserFragment_ViewBinding(SheetUserFragment target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing or the view has another type, so sheet_user_fragment
    // must provide all four with these types.
    target.statusesView = Utils.findRequiredViewAsType(source, R.id.summary, "field 'statusesView'", StatusSummaryView.class);
    // Uses the same R.id.sessions_view id as the session list screen, but here it feeds the
    // attendances list.
    target.attendancesView = Utils.findRequiredViewAsType(source, R.id.sessions_view, "field 'attendancesView'", RecyclerView.class);
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chartView'", ChartView.class);
    target.sheetTypeButton = Utils.findRequiredViewAsType(source, R.id.sheet_type, "field 'sheetTypeButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetUserFragment target = this.target;
    // A second unbind() throws, since target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusesView = null;
    target.attendancesView = null;
    target.chartView = null;
    target.sheetTypeButton = null;
  }
}
