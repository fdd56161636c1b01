/*
 * Links SignInStationFragment's fields and click handlers to views found under a given root view,
 * and unbind undoes those links. Each lookup is required, so a layout missing one of the ids fails
 * at once with a message naming the field or method. Click listeners are debounced, and the views
 * that hold them are kept so unbind can detach them. Unbind works once; a second call throws
 * IllegalStateException.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.CameraOptionsView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class SignInStationFragment_ViewBinding implements Unbinder {
  private SignInStationFragment target;

  /**
   * Kept so unbind can remove the swipe-type button's listener.
   */
  private View view7f0801e6;

  /**
   * Kept so unbind can remove the flash button's listener.
   */
  private View view7f0800dc;

  public SignInStationFragment_ViewBinding(final SignInStationFragment target, View source) {
    this.target = target;

    target.welcomeView = Utils.findRequiredViewAsType(source, R.id.welcome, "field 'welcomeView'", TextView.class);
    target.sessionView = Utils.findRequiredViewAsType(source, R.id.session, "field 'sessionView'", TextView.class);
    View view;
    // One lookup serves both the swipeFab field and its click handler.
    view = Utils.findRequiredView(source, R.id.swipe_type, "field 'swipeFab' and method 'onSwipeClicked'");
    target.swipeFab = Utils.castView(view, R.id.swipe_type, "field 'swipeFab'", FloatingActionButton.class);
    view7f0801e6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSwipeClicked(clicked);
      }
    });
    target.cameraOptionsView = Utils.findRequiredViewAsType(source, R.id.camera_options, "field 'cameraOptionsView'", CameraOptionsView.class);
    view = Utils.findRequiredView(source, R.id.flash, "method 'onFlashClicked'");
    view7f0800dc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // castParam checks that the clicked view is an ImageButton before passing it to
        // onFlashClicked.
        target.onFlashClicked(Utils.castParam(clicked, "doClick", 0, "onFlashClicked", 0, ImageButton.class));
      }
    });
  }

  @Override
  public void unbind() {
    SignInStationFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target marks the bindings as released, so any later unbind call hits the
    // exception above.
    this.target = null;

    target.welcomeView = null;
    target.sessionView = null;
    target.swipeFab = null;
    target.cameraOptionsView = null;

    view7f0801e6.setOnClickListener(null);
    view7f0801e6 = null;
    view7f0800dc.setOnClickListener(null);
    view7f0800dc = null;
  }
}
