/*
 * Finds the grid RecyclerView with id choices_view in the image-choice question view, stores it in
 * choicesView, and clears it on unbind.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ImageChoicePollQuestionView_ViewBinding implements Unbinder {
  private ImageChoicePollQuestionView target;

  public ImageChoicePollQuestionView_ViewBinding(ImageChoicePollQuestionView target) {
    // The one-argument form searches the view itself. This works because the base constructor has
    // already inflated the layout into it.
    this(target, target);
  }

  public ImageChoicePollQuestionView_ViewBinding(ImageChoicePollQuestionView target, View source) {
    this.target = target;

    target.choicesView = Utils.findRequiredViewAsType(source, R.id.choices_view, "field 'choicesView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ImageChoicePollQuestionView target = this.target;
    // Unbinding twice throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.choicesView = null;
  }
}
