/*
 * Finds the list RecyclerView with id choices_view in the multiple-choice question view, stores it
 * in choicesView, and clears it on unbind.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class MultipleChoicePollQuestionView_ViewBinding implements Unbinder {
  private MultipleChoicePollQuestionView target;

  public MultipleChoicePollQuestionView_ViewBinding(MultipleChoicePollQuestionView target) {
    // Searching the view itself works because the base constructor inflated the layout before
    // binding.
    this(target, target);
  }

  public MultipleChoicePollQuestionView_ViewBinding(MultipleChoicePollQuestionView target,
      View source) {
    this.target = target;

    target.choicesView = Utils.findRequiredViewAsType(source, R.id.choices_view, "field 'choicesView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MultipleChoicePollQuestionView target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choicesView = null;
  }
}
