/*
 * Binds the four views of an attendance row to their holder fields: avatar, session name, status
 * name and the status indicator. unbind() nulls all four at once, so none of them may be used
 * after it.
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

public class SheetUserFragment$SessionAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SheetUserFragment.SessionAdapter.ViewHolder target;

  @UiThread
  public SheetUserFragment$SessionAdapter$ViewHolder_ViewBinding(
      SheetUserFragment.SessionAdapter.ViewHolder target, View source) {
    this.target = target;

    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    target.session = Utils.findRequiredViewAsType(source, R.id.session, "field 'session'", TextView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    // The indicator is looked up as a plain View with no type cast, so any kind of view with
    // R.id.status_indicator works as long as it exists.
    target.statusIndicator = Utils.findRequiredView(source, R.id.status_indicator, "field 'statusIndicator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SheetUserFragment.SessionAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind() throw instead of nulling fields twice.
    this.target = null;

    target.avatar = null;
    target.session = null;
    target.status = null;
    target.statusIndicator = null;
  }
}
