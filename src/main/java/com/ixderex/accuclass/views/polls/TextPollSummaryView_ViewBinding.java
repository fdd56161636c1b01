package com.ixderex.accuclass.views.polls;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

/**
 * Looks up the answers list by id inside the summary view and releases it on unbind.
 */
public class TextPollSummaryView_ViewBinding implements Unbinder {
  private TextPollSummaryView target;

  @UiThread
  public TextPollSummaryView_ViewBinding(TextPollSummaryView target) {
    // The view is its own source, so the id is searched in its own hierarchy.
    this(target, target);
  }

  @UiThread
  public TextPollSummaryView_ViewBinding(TextPollSummaryView target, View source) {
    this.target = target;

    target.answersView = Utils.findRequiredViewAsType(source, R.id.answers_view, "field 'answersView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TextPollSummaryView target = this.target;
    // Unbinding is allowed only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.answersView = null;
  }
}
