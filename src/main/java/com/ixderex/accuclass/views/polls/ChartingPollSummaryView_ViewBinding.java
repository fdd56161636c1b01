/*
 * Assigns ChartingPollSummaryView's chart and legend fields by finding their ids in a source view,
 * and sets them back to null on unbind. The one-argument constructor uses the view itself as the
 * source. A missing id or a wrong type fails at bind time, with the field name in the message.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.github.mikephil.charting.charts.PieChart;

public class ChartingPollSummaryView_ViewBinding implements Unbinder {
  private ChartingPollSummaryView target;

  @UiThread
  public ChartingPollSummaryView_ViewBinding(ChartingPollSummaryView target) {
    this(target, target);
  }

  @UiThread
  public ChartingPollSummaryView_ViewBinding(ChartingPollSummaryView target, View source) {
    this.target = target;

    target.legendsView = Utils.findRequiredViewAsType(source, R.id.legends_view, "field 'legendsView'", RecyclerView.class);
    target.chartView = Utils.findRequiredViewAsType(source, R.id.chart, "field 'chartView'", PieChart.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChartingPollSummaryView target = this.target;
    // The first unbind sets target to null, so calling unbind again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.legendsView = null;
    target.chartView = null;
  }
}
