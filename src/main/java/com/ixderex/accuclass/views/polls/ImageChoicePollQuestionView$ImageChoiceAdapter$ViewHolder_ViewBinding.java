/*
 * Looks up the image, text and highlight views inside one image-choice grid row and stores them in
 * that row holder's fields, then clears them again on unbind. The lookup must run before the
 * adapter binds the row, because binding reads all three fields.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class ImageChoicePollQuestionView$ImageChoiceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ImageChoicePollQuestionView.ImageChoiceAdapter.ViewHolder target;

  public ImageChoicePollQuestionView$ImageChoiceAdapter$ViewHolder_ViewBinding(ImageChoicePollQuestionView.ImageChoiceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or holds a view of another type, so the
    // row layout must keep these ids and types.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
    target.highlightView = Utils.findRequiredView(source, R.id.highlight, "field 'highlightView'");
  }

  @Override
  public void unbind() {
    ImageChoicePollQuestionView.ImageChoiceAdapter.ViewHolder target = this.target;
    // A second unbind call fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.textView = null;
    target.highlightView = null;
  }
}
