/*
 * Looks up the five views RollCallFragment needs in an inflated layout and stores them in its
 * package-visible fields, then nulls them again on unbind. The constructor does all lookups at
 * once, and unbind may follow at most once.
 */
package com.ixderex.accuclass.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.NotificationView;
import com.ixderex.accuclass.views.RollCallDetailView;
import com.ixderex.accuclass.views.UserView;
import com.github.clans.fab.FloatingActionMenu;

public class RollCallFragment_ViewBinding implements Unbinder {
  private RollCallFragment target;

  public RollCallFragment_ViewBinding(RollCallFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view is not of the requested
    // class, and the quoted field name appears in that error message.
    target.studentsView = Utils.findRequiredViewAsType(source, R.id.students_view, "field 'studentsView'", RecyclerView.class);
    target.statusMenu = Utils.findRequiredViewAsType(source, R.id.status_menu, "field 'statusMenu'", FloatingActionMenu.class);
    target.notesView = Utils.findRequiredViewAsType(source, R.id.notes_view, "field 'notesView'", RollCallDetailView.class);
    target.userView = Utils.findRequiredViewAsType(source, R.id.user_view, "field 'userView'", UserView.class);
    target.notificationView = Utils.findRequiredViewAsType(source, R.id.notification_view, "field 'notificationView'", NotificationView.class);
  }

  @Override
  public void unbind() {
    RollCallFragment target = this.target;
    // Because target is cleared on the first call, a second unbind finds it null and throws here
    // instead of touching the fragment again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.studentsView = null;
    target.statusMenu = null;
    target.notesView = null;
    target.userView = null;
    target.notificationView = null;
  }
}
