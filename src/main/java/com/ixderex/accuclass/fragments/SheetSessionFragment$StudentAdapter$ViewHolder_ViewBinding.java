/*
 * Attaches a student row holder's four view fields by looking up their ids in the row view, and
 * clears them again on unbind. The holder is kept between the two calls, so unbind can run only
 * once.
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

public class SheetSessionFragment$StudentAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SheetSessionFragment.StudentAdapter.ViewHolder target;

  /**
   * Each lookup must find a view of the given type, or binding fails for that field name.
   */
  @UiThread
  public SheetSessionFragment$StudentAdapter$ViewHolder_ViewBinding(
      SheetSessionFragment.StudentAdapter.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'name'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.statusIndicator = Utils.findRequiredView(source, R.id.status_indicator, "field 'statusIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetSessionFragment.StudentAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already set to null and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.name = null;
    target.status = null;
    target.statusIndicator = null;
  }
}
