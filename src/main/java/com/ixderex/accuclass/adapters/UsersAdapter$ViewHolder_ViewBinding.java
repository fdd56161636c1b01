/*
 * Looks up the avatar and name views of a user row by id and stores them in the holder's fields,
 * failing if either view is absent or of the wrong type; unbind clears them, and a second unbind
 * throws.
 */
package com.ixderex.accuclass.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class UsersAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UsersAdapter.ViewHolder target;

  public UsersAdapter$ViewHolder_ViewBinding(UsersAdapter.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    UsersAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first is what makes a repeat unbind fail the check above.
    this.target = null;

    target.avatar = null;
    target.name = null;
  }
}
