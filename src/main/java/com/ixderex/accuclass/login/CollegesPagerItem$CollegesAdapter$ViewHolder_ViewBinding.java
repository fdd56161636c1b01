/*
 * Fills a college row holder's card, title and image fields from its item view, failing if any
 * required id is missing or has the wrong type. Unbind sets them back to null.
 */
package com.ixderex.accuclass.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class CollegesPagerItem$CollegesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CollegesPagerItem.CollegesAdapter.ViewHolder target;

  /**
   * Only the two-argument form exists here. The holder passes its own item view as the source to
   * search.
   */
  public CollegesPagerItem$CollegesAdapter$ViewHolder_ViewBinding(
      CollegesPagerItem.CollegesAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cardView = Utils.findRequiredViewAsType(source, R.id.card, "field 'cardView'", CardView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
  }

  @Override
  public void unbind() {
    CollegesPagerItem.CollegesAdapter.ViewHolder target = this.target;
    // This guards against unbinding twice. Target is dropped before the three fields are cleared,
    // so this binding cannot be reused.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cardView = null;
    target.titleView = null;
    target.imageView = null;
  }
}
