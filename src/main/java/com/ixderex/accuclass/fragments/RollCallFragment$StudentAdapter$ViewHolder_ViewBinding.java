/*
 * Looks up the roll-call row views by id in the given source view and stores them in the
 * ViewHolder's fields, and clears those fields again on unbind. The constructor must run before
 * any field is read. Each required lookup fails if its id is missing from the layout, and the
 * quoted string names the field in that failure.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class RollCallFragment$StudentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RollCallFragment.StudentAdapter.ViewHolder target;

  public RollCallFragment$StudentAdapter$ViewHolder_ViewBinding(RollCallFragment.StudentAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    target.user = Utils.findRequiredViewAsType(source, R.id.user, "field 'user'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    // The field is a plain View, so no type check is needed.
    target.statusIndicator = Utils.findRequiredView(source, R.id.status_indicator, "field 'statusIndicator'");
    target.notes = Utils.findRequiredViewAsType(source, R.id.notes, "field 'notes'", TextView.class);
    target.menu = Utils.findRequiredViewAsType(source, R.id.action_menu, "field 'menu'", ImageButton.class);
  }

  @Override
  public void unbind() {
    RollCallFragment.StudentAdapter.ViewHolder target = this.target;
    // The target is cleared on the first call, so a second unbind reaches this throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.user = null;
    target.status = null;
    target.statusIndicator = null;
    target.notes = null;
    target.menu = null;
  }
}
