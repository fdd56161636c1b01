/*
 * Wires SyncActivity's four view fields to views found by id under a root view and clears them on
 * unbind. findRequiredViewAsType throws when a view is missing or has the wrong type, naming the
 * field in its message.
 */
package com.ixderex.accuclass.activities;

import android.view.View;
import android.widget.TextSwitcher;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.LoadingLogo;
import com.nightonke.boommenu.BoomMenuButton;

public class SyncActivity_ViewBinding implements Unbinder
{
	private SyncActivity target;

	public SyncActivity_ViewBinding(SyncActivity target)
	{
		// The decor view is the window's top view, so the id search covers the whole layout.
		this(target, target.getWindow().getDecorView());
	}

	public SyncActivity_ViewBinding(SyncActivity target, View source)
	{
		this.target = target;

		target.rootView = Utils.findRequiredViewAsType(source, R.id.root_view, "field 'rootView'",
				CoordinatorLayout.class);
		target.loadingView = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'",
				LoadingLogo.class);
		target.descriptionView = Utils.findRequiredViewAsType(source, R.id.description,
				"field 'descriptionView'", TextSwitcher.class);
		target.bmb = Utils.findRequiredViewAsType(source, R.id.bmb, "field 'bmb'",
				BoomMenuButton.class);
	}

	@Override
	public void unbind()
	{
		SyncActivity target = this.target;

		// Unbinding twice throws, because the first call nulls target.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		// The binding's reference is cleared before the activity's fields, and the null check
		// above relies on it.
		this.target = null;
		target.rootView = null;
		target.loadingView = null;
		target.descriptionView = null;
		target.bmb = null;
	}
}
