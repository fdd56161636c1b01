/*
 * Binds a student row's name TextView and avatar to its holder. The name comes from R.id.user_name
 * even though the field is called name, and unbind() clears both fields.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class SheetUsersFragment$SessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SheetUsersFragment.SessionAdapter.ViewHolder target;

  @UiThread
  public SheetUsersFragment$SessionAdapter$ViewHolder_ViewBinding(
      SheetUsersFragment.SessionAdapter.ViewHolder target, View source) {
    this.target = target;

    // Throws if R.id.user_name is missing or is not a TextView.
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
    // Throws if R.id.avatar is missing or is not an AvatarImageView.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetUsersFragment.SessionAdapter.ViewHolder target = this.target;
    // Each binding is released only once; calling unbind() again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.avatar = null;
  }
}
