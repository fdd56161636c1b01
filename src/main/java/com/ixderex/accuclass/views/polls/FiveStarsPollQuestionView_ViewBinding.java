/*
 * Assigns FiveStarsPollQuestionView's rating bar and label fields by finding their ids in a source
 * view, and sets them back to null on unbind. The one-argument constructor uses the view itself as
 * the source, and a missing id or wrong type fails with the field name in the message.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class FiveStarsPollQuestionView_ViewBinding implements Unbinder {
  private FiveStarsPollQuestionView target;

  public FiveStarsPollQuestionView_ViewBinding(FiveStarsPollQuestionView target) {
    this(target, target);
  }

  public FiveStarsPollQuestionView_ViewBinding(FiveStarsPollQuestionView target, View source) {
    this.target = target;

    target.ratingBar = Utils.findRequiredViewAsType(source, R.id.rating, "field 'ratingBar'", RatingBar.class);
    target.textView = Utils.findRequiredViewAsType(source, R.id.text, "field 'textView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FiveStarsPollQuestionView target = this.target;
    // unbind works only once, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ratingBar = null;
    target.textView = null;
  }
}
