/*
 * Connects an EmailPagerItem to its layout: it looks up the email field and next button by id and
 * assigns them to the page's fields. It routes clicks on next, left_input and right_input to
 * loadConferences, leftInput and rightInput. unbind reverses all of this so the views stop calling
 * into the page.
 */
package com.ixderex.accuclass.login;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.LoadingButton;

public class EmailPagerItem_ViewBinding implements Unbinder {
	private EmailPagerItem target;

	private View view7f08013f;
	private View view7f080118;
	private View view7f08019e;

	/**
	 * Uses the page itself as the root to search for views.
	 */
	public EmailPagerItem_ViewBinding(EmailPagerItem target) {
		this(target, target);
	}

	public EmailPagerItem_ViewBinding(final EmailPagerItem target, View source) {
		this.target = target;

		View view;
		// The required-view lookups fail with the quoted description if the layout lacks the id or
		// the view has the wrong type.
		target.email = Utils.findRequiredViewAsType(source, R.id.email, "field 'email'", EditText.class);
		view = Utils.findRequiredView(source, R.id.next, "field 'button' and method 'loadConferences'");
		target.button = Utils.castView(view, R.id.next, "field 'button'", LoadingButton.class);
		view7f08013f = view;
		// The debouncing listener ignores extra clicks that arrive in quick succession, so one
		// burst of taps starts at most one call.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.loadConferences();
			}
		});
		view = Utils.findRequiredView(source, R.id.left_input, "method 'leftInput'");
		view7f080118 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.leftInput();
			}
		});
		view = Utils.findRequiredView(source, R.id.right_input, "method 'rightInput'");
		view7f08019e = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.rightInput();
			}
		});
	}

	@Override
	public void unbind() {
		EmailPagerItem target = this.target;
		// A second unbind is an error rather than a silent no-op.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.email = null;
		target.button = null;

		// Removing the listeners keeps the views from holding or calling back into the cleared
		// page.
		view7f08013f.setOnClickListener(null);
		view7f08013f = null;
		view7f080118.setOnClickListener(null);
		view7f080118 = null;
		view7f08019e.setOnClickListener(null);
		view7f08019e = null;
	}
}
