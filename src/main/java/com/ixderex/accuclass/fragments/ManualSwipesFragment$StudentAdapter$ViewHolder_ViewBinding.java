/*
 * Looks up the five row views of a student list item by id inside the given row view and stores
 * them in the holder's fields. unbind clears those fields again. The holder is kept only between
 * construction and the first unbind call.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class ManualSwipesFragment$StudentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ManualSwipesFragment.StudentAdapter.ViewHolder target;

  @UiThread
  public ManualSwipesFragment$StudentAdapter$ViewHolder_ViewBinding(
      ManualSwipesFragment.StudentAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has a
    // different type.
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    target.user = Utils.findRequiredViewAsType(source, R.id.user, "field 'user'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.swipeType = Utils.findRequiredViewAsType(source, R.id.swipe_type, "field 'swipeType'", ImageView.class);
    target.menuView = Utils.findRequiredViewAsType(source, R.id.action_menu, "field 'menuView'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManualSwipesFragment.StudentAdapter.ViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.user = null;
    target.status = null;
    target.swipeType = null;
    target.menuView = null;
  }
}
