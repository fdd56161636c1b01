/*
 * A login pager page that takes an email address, checks it locally, sends it to the server
 * through a Requester and hands the answer to the owning Callback. The next button and the
 * keyboard's Go action both lead to loadConferences. While the request runs, the LoadingButton
 * spins, and a failure shows an alert instead of calling back. Two tap targets feed a small
 * sequence matcher that opens the server configuration options.
 */
package com.ixderex.accuclass.login;

import android.content.Context;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.CheckReadyToLogin;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.LoadingButton;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.ServerConfiguration;
import com.ixderex.commons.utils.KeyboardUtils;

public class EmailPagerItem extends LinearLayout {

	@BindView(R.id.email) EditText email;
	@BindView(R.id.next) LoadingButton button;

	private final Callback callback;

	public EmailPagerItem(Context context, Callback callback) {
		super(context);

		this.callback = callback;

		inflate(context, R.layout.email_pager_item, this);
		ButterKnife.bind(this);

		// Only the Go action submits; returning false for other actions leaves them to the default
		// handling.
		email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				switch(actionId) {
					case EditorInfo.IME_ACTION_GO:
						loadConferences();
						return true;
					default:
						return false;
				}
			}
		});
	}

	@OnClick(R.id.next)
	void loadConferences() {
		// While validation fails, nothing is sent and the keyboard stays up; the field shows its
		// error instead.
		if(validFields()) {
			KeyboardUtils.hideSoftKeyboard(getContext());
			new Requester<>(new CheckReadyToLogin(email.getText().toString()), new EmailGetConferencesCallback()).execute();
		}
	}

	/**
	 * An empty field is rejected first, then anything that Patterns.EMAIL_ADDRESS does not fully
	 * match; both cases set the same error message.
	 */
	private boolean validFields() {
		if(email.getText().toString().length() == 0) {
			email.setError(getContext().getString(R.string.email_validation));
			return false;
		} else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText()).matches()) {
			email.setError(getContext().getString(R.string.email_validation));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Taps entered so far, or null when no partial sequence is in progress.
	 */
	private String currentInput;

	// Tap sequence on the left/right inputs that opens the server configuration options
	private static final String CODE = "LRRLRR";

	@OnClick(R.id.left_input)
	void leftInput() {
		inputCode("L");
	}

	@OnClick(R.id.right_input)
	void rightInput() {
		inputCode("R");
	}

	/**
	 * Appends the tap and keeps the result only while it is still a prefix of CODE. For example,
	 * L, R, R, L, R, R opens the options and clears the state. L then L gives "LL", which is not a
	 * prefix, so the state is cleared and the next tap starts a new sequence.
	 */
	private void inputCode(String code) {
		if(currentInput != null) {
			code = currentInput.concat(code);

		}

		currentInput = code;

		if(code.equals(CODE)) {
			ServerConfiguration.getInstance().showOptions(getContext());

			currentInput = null;
		} else if(!CODE.startsWith(currentInput)) {
			currentInput = null;
		}
	}

	private final class EmailGetConferencesCallback implements Requester.RequestListener<CheckReadyToLogin.CheckReadyToLoginResponse> {

		// The address as sent: the field can be edited while the request runs.
		private final String checkedEmail = email.getText().toString();

		@Override public void onRequestStart() {
			button.start();
		}

		@Override public void onRequestFinish(CheckReadyToLogin.CheckReadyToLoginResponse result) {
			button.stop();
			callback.onEmailResult(checkedEmail, result);
		}

		@Override public void onRequestFailed(String message) {
			button.stop();
			NiceMessage.alert(getContext(), message);
		}
	}

	public interface Callback {

		void onCancel();

		void onEmailResult(String email, CheckReadyToLogin.CheckReadyToLoginResponse response);
	}
}
