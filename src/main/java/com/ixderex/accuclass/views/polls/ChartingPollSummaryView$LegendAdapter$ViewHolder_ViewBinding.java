/*
 * Fills the legend row holder's pointView and textView from an inflated row, and clears them again
 * on unbind. The constructor looks up each id in the source view and fails with the field name in
 * the message if one is missing or has the wrong type.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ChartingPollSummaryView$LegendAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ChartingPollSummaryView.LegendAdapter.ViewHolder target;

  public ChartingPollSummaryView$LegendAdapter$ViewHolder_ViewBinding(
      ChartingPollSummaryView.LegendAdapter.ViewHolder target, View source) {
    this.target = target;

    target.pointView = Utils.findRequiredView(source, R.id.point, "field 'pointView'");
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChartingPollSummaryView.LegendAdapter.ViewHolder target = this.target;
    // The first unbind sets target to null, so a second call throws instead of clearing the fields
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pointView = null;
    target.textView = null;
  }
}
