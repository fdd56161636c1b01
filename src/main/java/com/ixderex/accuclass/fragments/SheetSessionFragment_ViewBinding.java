/*
 * Assigns the fragment's four bound view fields by looking up their ids in the inflated layout,
 * and sets them back to null on unbind. The fragment is kept between the two calls, so unbind can
 * run only once.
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

public class SheetSessionFragment_ViewBinding implements Unbinder {
  private SheetSessionFragment target;

  /**
   * Each required lookup must find a view of the named type; otherwise binding fails and reports
   * the field name.
   */
  @UiThread
  public SheetSessionFragment_ViewBinding(SheetSessionFragment target, View source) {
    this.target = target;

    target.statusesView = Utils.findRequiredViewAsType(source, R.id.summary, "field 'statusesView'", StatusSummaryView.class);
    target.attendancesView = Utils.findRequiredViewAsType(source, R.id.users_view, "field 'attendancesView'", RecyclerView.class);
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chartView'", ChartView.class);
    target.sheetTypeButton = Utils.findRequiredViewAsType(source, R.id.sheet_type, "field 'sheetTypeButton'", FloatingActionButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetSessionFragment target = this.target;
    // A second unbind finds the stored target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusesView = null;
    target.attendancesView = null;
    target.chartView = null;
    target.sheetTypeButton = null;
  }
}
