/*
 * Looks up the page's college list, avatar, user name and loading spinner by id under a source
 * view and assigns each to the matching CollegesPagerItem field with a type check. Unbind sets all
 * four fields back to null.
 */
package com.ixderex.accuclass.login;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;

public class CollegesPagerItem_ViewBinding implements Unbinder {
  private CollegesPagerItem target;

  /**
   * The single-argument form uses the page itself as the view to search.
   */
  public CollegesPagerItem_ViewBinding(CollegesPagerItem target) {
    this(target, target);
  }

  public CollegesPagerItem_ViewBinding(CollegesPagerItem target, View source) {
    this.target = target;

    // Each lookup fails if the colleges_pager_item layout lacks that id or holds a view of another
    // type, which would stop the page's constructor.
    target.collegesView = Utils.findRequiredViewAsType(source, R.id.colleges_view, "field 'collegesView'", RecyclerView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CollegesPagerItem target = this.target;
    // Calling unbind twice throws. The target reference is dropped before the four fields are
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collegesView = null;
    target.avatar = null;
    target.userName = null;
    target.loading = null;
  }
}
