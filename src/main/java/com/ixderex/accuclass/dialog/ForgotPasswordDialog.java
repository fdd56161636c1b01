/*
 * show() inflates the layout, builds the dialog and starts the first challenge request.
 * ChallengeCallback stores the challenge token and loads its picture through Glide, and a spinner
 * and an error label track that load. send() posts the trimmed answer with the token, domain and
 * email. On success the dialog closes with a confirmation; on failure the error is shown and a
 * fresh challenge replaces the old one. The token field is shared between the challenge loader and
 * send(), which refuses to run while it is null.
 */
package com.ixderex.accuclass.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.CaptchaGetChallenge;
import com.ixderex.accuclass.services.RequestPasswordChange;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.services.base.Requester;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.services.base.ServerConfiguration;
import com.ixderex.commons.utils.KeyboardUtils;
import com.ixderex.commons.utils.ProgressUtils;

/**
 * Requests a password reset email for an account. The user first answers a captcha: the
 * challenge only gives a token, and its picture is served for that token.
 */
public class ForgotPasswordDialog {

    /**
     * Service that returns the captcha picture of a challenge token.
     */
    private static final String CAPTCHA_IMAGE_METHOD = "captcha.getimage";

    private final Context context;
    /**
     * Sent with every answer; the email also fills the dialog's message.
     */
    private final String domain;
    private final String email;

    /**
     * Set by show(); send() and both callbacks use them, so show() must run first.
     */
    private AlertDialog dialog;
    private ImageView imageView;
    private ProgressBar progressView;
    private TextView imageErrorView;
    private EditText answerView;

    /**
     * Token of the challenge shown. Null until a challenge has loaded.
     */
    private String token;

    public ForgotPasswordDialog(Context context, String domain, String email) {
        this.context = context;
        this.domain = domain;
        this.email = email;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.forgot_password_dialog, null);
        TextView messageView = view.findViewById(R.id.forgot_password_message);
        imageView = view.findViewById(R.id.captcha_image);
        progressView = view.findViewById(R.id.captcha_progress);
        imageErrorView = view.findViewById(R.id.captcha_error);
        answerView = view.findViewById(R.id.captcha_answer);

        messageView.setText(context.getString(R.string.forgot_password_message, email));

        dialog = NiceMessage.build(context)
                .setTitle(R.string.forgot_password_title)
                .setView(view)
                // Replaced in onShow, so an empty answer does not close the dialog.
                .setPositiveButton(R.string.forgot_password_send, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // getButton returns the button only once the dialog is showing, so the click handler is
        // attached in this listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send();
                    }
                });
            }
        });
        dialog.show();

        // Runs after dialog.show(), so the request callbacks find the views and the dialog in
        // place.
        loadChallenge();
    }

    private void loadChallenge() {
        // The token is nulled so send() refuses until the new challenge arrives. The typed answer
        // is cleared because it belonged to the previous picture.
        token = null;
        answerView.setText(null);
        // Each call makes a new request whose callbacks reset and then fill the picture area.
        new Requester<>(new CaptchaGetChallenge(), new ChallengeCallback()).execute();
    }

    private void send() {
        // Nothing is sent before a challenge is shown.
        if (token == null) {
            return;
        }

        // Trimmed, so an answer of only spaces counts as empty.
        String answer = answerView.getText().toString().trim();
        if (answer.isEmpty()) {
            answerView.setError(context.getString(R.string.captcha_answer_required));
            return;
        }

        KeyboardUtils.hideSoftKeyboard(dialog);
        // Sent with the token of the challenge currently shown. Success closes the dialog; failure
        // loads a new challenge.
        new Requester<>(new RequestPasswordChange(domain, email, token, answer), new PasswordChangeCallback()).execute();
    }

    private void showImage(String token) {
        // The URL is the server domain, the image method and the token. The token is encoded so
        // reserved characters stay inside the query value; for the token "a b" the query becomes
        // ?token=a%20b.
        String url = ServerConfiguration.getInstance().getServer().getDomain() + "/" + CAPTCHA_IMAGE_METHOD
                + "?token=" + Uri.encode(token);

        Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                imageErrorView.setVisibility(View.VISIBLE);
                // Returning false lets Glide still pass the failure on to its target.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressView.setVisibility(View.GONE);
                // Returning false lets Glide put the picture into the image view itself.
                return false;
            }
        }).into(imageView);
    }

    private final class ChallengeCallback implements Requester.RequestListener<CaptchaGetChallenge.CaptchaGetChallengeResponse> {

        @Override
        public void onRequestStart() {
            // Clears the previous picture and error so the old captcha is not left showing while
            // the new one loads.
            imageView.setImageDrawable(null);
            imageErrorView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRequestFinish(CaptchaGetChallenge.CaptchaGetChallengeResponse result) {
            // The token is set before the picture loads, so send() works even if the picture
            // fails.
            token = result.token;
            showImage(result.token);
        }

        /**
         * Without a challenge there is nothing to answer, so the dialog closes with the reason.
         */
        @Override
        public void onRequestFailed(String message) {
            dialog.dismiss();
            NiceMessage.alert(context, message);
        }
    }

    private final class PasswordChangeCallback implements Requester.RequestListener<Response> {

        @Override
        public void onRequestStart() {
            ProgressUtils.show(context, R.string.sending, false);
        }

        @Override
        public void onRequestFinish(Response result) {
            // The progress indicator is hidden in both outcomes before any message appears.
            ProgressUtils.hide();
            dialog.dismiss();
            NiceMessage.success(context, R.string.password_change_requested);
        }

        /**
         * A challenge is answered once, so a new one is loaded for the next try.
         */
        @Override
        public void onRequestFailed(String message) {
            ProgressUtils.hide();
            NiceMessage.alert(context, message);
            // This also empties the answer field and blocks send() until the new challenge
            // arrives.
            loadChallenge();
        }
    }
}
