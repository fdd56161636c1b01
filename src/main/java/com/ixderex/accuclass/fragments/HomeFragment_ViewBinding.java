/*
 * Binds the home fragment's container, proximity indicator and session label by id, and routes
 * indicator clicks to onProximityClick. On unbind it clears those fields and detaches the click
 * listener, and it throws if unbind is called twice.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  /**
   * Kept apart from the target's field so that unbind can still remove the click listener after
   * the target's references are cleared.
   */
  private View view7f080192;

  public HomeFragment_ViewBinding(final HomeFragment target, View source) {
    this.target = target;

    View view;
    target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.proximity_indicator, "field 'proximityView' and method 'onProximityClick'");
    target.proximityView = view;
    view7f080192 = view;
    // The debouncing listener drops further clicks fired in quick succession, so a single tap
    // triggers one roll-call action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onProximityClick();
      }
    });
    target.proximitySessionView = Utils.findRequiredViewAsType(source, R.id.proximity_session, "field 'proximitySessionView'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.proximityView = null;
    target.proximitySessionView = null;

    view7f080192.setOnClickListener(null);
    view7f080192 = null;
  }
}
