/*
 * Connects the fragment to its layout: four views are looked up by id and assigned to the
 * fragment's fields, and clicks on the proximity button are routed to switchProximitySignIn.
 * unbind reverses this, dropping the field references and the click listener, and may be called
 * only once.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.NotificationView;
import com.ixderex.accuclass.views.UserView;
import com.github.clans.fab.FloatingActionButton;

public class ManualSwipesFragment_ViewBinding implements Unbinder {
  private ManualSwipesFragment target;

  private View view7f080191;

  @UiThread
  public ManualSwipesFragment_ViewBinding(final ManualSwipesFragment target, View source) {
    this.target = target;

    target.studentsView = Utils.findRequiredViewAsType(source, R.id.students_view, "field 'studentsView'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.proximity_fab, "field 'proximityFab' and method 'switchProximitySignIn'");
    target.proximityFab = Utils.castView(view, R.id.proximity_fab, "field 'proximityFab'", FloatingActionButton.class);
    view7f080191 = view;
    // The debouncing listener ignores a second click that arrives before the main thread has
    // finished with the first, so a double tap does not toggle proximity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchProximitySignIn();
      }
    });
    target.userView = Utils.findRequiredViewAsType(source, R.id.user_view, "field 'userView'", UserView.class);
    target.notificationView = Utils.findRequiredViewAsType(source, R.id.notification_view, "field 'notificationView'", NotificationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ManualSwipesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.studentsView = null;
    target.proximityFab = null;
    target.userView = null;
    target.notificationView = null;

    // Removing the listener from the kept view stops it from calling into the fragment after
    // unbinding.
    view7f080191.setOnClickListener(null);
    view7f080191 = null;
  }
}
