/*
 * Connects a PasswordPagerItem to its layout: it looks up the password field, avatar, user name
 * label and next button by id and assigns them to the page's fields. It routes clicks on next to
 * login and clicks on forgot_password to resetPassword. unbind clears the fields and detaches both
 * listeners.
 */
package com.ixderex.accuclass.login;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.accuclass.views.LoadingButton;

public class PasswordPagerItem_ViewBinding implements Unbinder {
	private PasswordPagerItem target;

	private View view7f08013f;
	private View view7f0800e0;

	public PasswordPagerItem_ViewBinding(PasswordPagerItem target) {
		this(target, target);
	}

	/**
	 * Each required lookup fails with its quoted description if the id is missing from the layout
	 * or the view has another type.
	 */
	public PasswordPagerItem_ViewBinding(final PasswordPagerItem target, View source) {
		this.target = target;

		View view;
		target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
		target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", AvatarImageView.class);
		target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
		// The next view serves twice: it is stored as the button field and it also carries the
		// login click listener.
		view = Utils.findRequiredView(source, R.id.next, "field 'button' and method 'login'");
		target.button = Utils.castView(view, R.id.next, "field 'button'", LoadingButton.class);
		view7f08013f = view;
		// Debounced, so rapid repeat taps do not start several logins at once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.login();
			}
		});
		view = Utils.findRequiredView(source, R.id.forgot_password, "method 'resetPassword'");
		view7f0800e0 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.resetPassword();
			}
		});
	}

	@Override
	public void unbind() {
		PasswordPagerItem target = this.target;
		// Calling unbind twice throws, because the target has already been released.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.password = null;
		target.avatar = null;
		target.userName = null;
		target.button = null;

		// Detaching the listeners stops the stored views from reaching the cleared page through
		// their click handlers.
		view7f08013f.setOnClickListener(null);
		view7f08013f = null;
		view7f0800e0.setOnClickListener(null);
		view7f0800e0 = null;
	}
}
