/*
 * Connects HomeItem's titleView and imageView fields to the views with ids title and image under a
 * source view, and clears them again on unbind.
 */
package com.ixderex.accuclass.home.base;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class HomeItem_ViewBinding implements Unbinder {
  private HomeItem target;

  /**
   * This form searches the tile itself for the two child views.
   */
  public HomeItem_ViewBinding(HomeItem target) {
    this(target, target);
  }

  public HomeItem_ViewBinding(HomeItem target, View source) {
    this.target = target;

    // Utils.findRequiredViewAsType fails if the id is missing or the view is of another type, so
    // the home_item layout must provide both.
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    HomeItem target = this.target;
    // A second unbind throws, because the first one nulled target before it cleared the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.imageView = null;
  }
}
