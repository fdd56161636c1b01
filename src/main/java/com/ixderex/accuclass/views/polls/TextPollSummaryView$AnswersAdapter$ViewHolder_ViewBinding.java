/*
 * Finds the avatar, user and answer views in one text-answer row, stores them in that row holder's
 * fields, and clears all three on unbind.
 */
package com.ixderex.accuclass.views.polls;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class TextPollSummaryView$AnswersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TextPollSummaryView.AnswersAdapter.ViewHolder target;

  public TextPollSummaryView$AnswersAdapter$ViewHolder_ViewBinding(TextPollSummaryView.AnswersAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the row layout lacks the id or the view has another type. Bind code
    // reads all three fields for every row.
    target.avatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatarView'", AvatarImageView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.user, "field 'userView'", TextView.class);
    target.answerView = Utils.findRequiredViewAsType(source, R.id.answer, "field 'answerView'", TextView.class);
  }

  @Override
  public void unbind() {
    TextPollSummaryView.AnswersAdapter.ViewHolder target = this.target;
    // Unbinding twice throws, because target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatarView = null;
    target.userView = null;
    target.answerView = null;
  }
}
