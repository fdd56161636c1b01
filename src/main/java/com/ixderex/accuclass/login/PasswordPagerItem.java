/*
 * The password page of the login pager, built from a LoginData whose server response supplies the
 * user's name, id and optional photo. The next button and the keyboard's Go action both pass the
 * typed password to the owner's Callback together with loginCallback. loginCallback stops the
 * spinner when the login fails. The back button and the forgot-password link send the user back a
 * page or open a reset dialog for the stored college domain and email.
 */
package com.ixderex.accuclass.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.LoginActivity;
import com.ixderex.accuclass.dialog.ForgotPasswordDialog;
import com.ixderex.accuclass.utils.ColorGenerator;
import com.ixderex.accuclass.utils.GlideApp;
import com.ixderex.accuclass.views.AvatarImageView;
import com.ixderex.accuclass.views.LoadingButton;
import com.ixderex.commons.utils.KeyboardUtils;

public class PasswordPagerItem extends LinearLayout {

	@BindView(R.id.password) EditText password;
	@BindView(R.id.avatar) AvatarImageView avatar;
	@BindView(R.id.user_name) TextView userName;
	@BindView(R.id.next) LoadingButton button;

	private LoginData data;
	private Callback callback;
	/**
	 * The success branch leaves the button in its loading state; only a failure stops it, so the
	 * user can try again.
	 */
	private LoginActivity.LoginServiceCallback loginCallback = new LoginActivity.LoginServiceCallback() {
		@Override public void onLoginFinished() {

		}

		@Override public void onLoginFailed() {
			button.stop();
		}
	};

	public PasswordPagerItem(Context context, final LoginData data, Callback callback) {
		super(context);

		this.data = data;
		this.callback = callback;

		inflate(context, R.layout.password_pager_item, this);
		ButterKnife.bind(this);

		// Keeps the default font for the field, while the transformation method masks the typed
		// characters.
		password.setTypeface(Typeface.DEFAULT);
		password.setTransformationMethod(new PasswordTransformationMethod());

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				switch(actionId) {
					case EditorInfo.IME_ACTION_GO:
						login();
						return true;
					default:
						return false;
				}
			}
		});

		// The back view is wired here by hand because the binding class does not cover it.
		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View view) {
				callback.onBack();
			}
		});

		setupUser();
	}

	/**
	 * The avatar colour is derived from the user's id, so the same id always gets the same colour.
	 * Requires data.extras to be non-null.
	 */
	private void setupUser() {
		final int userColor = ColorGenerator.getColorByString(data.extras.id);

		userName.setText(data.extras.fullName);
		avatar.setText(data.extras.fullName, userColor);

		if(!TextUtils.isEmpty(data.extras.photo)) {
			// The current text avatar is the placeholder while the photo loads. On failure the
			// text avatar is set again, and returning true tells Glide the failure is handled.
			// Returning false on success lets Glide put the image into the avatar.
			GlideApp.with(getContext()).load(data.extras.photo).placeholder(avatar.getDrawable()).listener(new RequestListener<Drawable>() {
				@Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					avatar.setText(data.extras.fullName, userColor);
					return true;
				}

				@Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					return false;
				}
			}).into(avatar);
		}
	}

	@OnClick(R.id.next)
	void login() {
		// The cast requires this view to have been created with an Activity context.
		KeyboardUtils.hideSoftKeyboard((Activity)getContext());
		button.start();
		callback.onPasswordResult(password.getText().toString(), loginCallback);
	}

	@OnClick(R.id.forgot_password)
	void resetPassword() {
		// data.college must be set before this link is tapped, because its domain is read here.
		new ForgotPasswordDialog(getContext(), data.college.getDomain(), data.email).show();
	}

	public interface Callback {
		void onPasswordResult(String password, LoginActivity.LoginServiceCallback loginServiceCallback);

		void onBack();
	}
}
