/*
 * Finds the edit field with id text in the text question view, stores it in editTextView, and
 * clears it on unbind.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.rengwuxian.materialedittext.MaterialEditText;

public class TextPollQuestionView_ViewBinding implements Unbinder {
  private TextPollQuestionView target;

  public TextPollQuestionView_ViewBinding(TextPollQuestionView target) {
    // Searches the view itself, whose layout the base constructor has already inflated.
    this(target, target);
  }

  public TextPollQuestionView_ViewBinding(TextPollQuestionView target, View source) {
    this.target = target;

    target.editTextView = Utils.findRequiredViewAsType(source, R.id.text, "field 'editTextView'", MaterialEditText.class);
  }

  @Override
  public void unbind() {
    TextPollQuestionView target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editTextView = null;
  }
}
