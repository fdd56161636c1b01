/*
 * Finds the checkbox in one multiple-choice row, stores it in that row holder's checkBox field,
 * and clears it on unbind. The adapter's bind code reads this field for every row.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class MultipleChoicePollQuestionView$MultipleChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MultipleChoicePollQuestionView.MultipleChoiceAdapter.ViewHolder target;

  public MultipleChoicePollQuestionView$MultipleChoiceAdapter$ViewHolder_ViewBinding(MultipleChoicePollQuestionView.MultipleChoiceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row layout has no checkbox id or the view found there is not an
    // AppCompatCheckBox.
    target.checkBox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkBox'", AppCompatCheckBox.class);
  }

  @Override
  public void unbind() {
    MultipleChoicePollQuestionView.MultipleChoiceAdapter.ViewHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkBox = null;
  }
}
