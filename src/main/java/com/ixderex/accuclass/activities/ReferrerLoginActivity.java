package com.ixderex.accuclass.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.services.base.LoginManager;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.accuclass.views.LoadingLogo;
import com.ixderex.commons.services.base.RequestError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Signs in with the token carried by the install referrer, then goes on like LoginActivity. A
 * token the server refuses shows the reason and opens the login screen.
 */
public class ReferrerLoginActivity extends AppCompatActivity implements LoginManager.Callback {

    /**
     * The referrer is a query string, for example "token=abc&utm_source=mail". Organic installs
     * get only utm_* parameters.
     */
    private static final String TOKEN_PARAMETER = "token";

    private LoadingLogo loadingView;

    /**
     * True when the referrer carries a non-empty token parameter.
     */
    public static boolean isValidReferrer(String installReferrer) {
        return !TextUtils.isEmpty(getToken(installReferrer));
    }

    /**
     * Returns the decoded value of the token parameter, or null when there is none.
     */
    private static String getToken(String installReferrer) {
        if (installReferrer == null) {
            return null;
        }
        for (String pair : installReferrer.split("&")) {
            int separator = pair.indexOf('=');
            if (separator > 0 && TOKEN_PARAMETER.equals(pair.substring(0, separator))) {
                try {
                    return URLDecoder.decode(pair.substring(separator + 1), "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrer_login);

        loadingView = findViewById(R.id.loading);
        loadingView.start();

        new LoginManager(this).login(getToken(getIntent().getStringExtra("referrer")));
    }

    @Override
    public void onLogged() {
        loadingView.cancel();
        UserSession.getDefault().login();
        LoginActivity.startHome(this);
    }

    /**
     * A token that is no longer valid fails in CheckToken with the auto sign-in message.
     */
    @Override
    public void onLoginFailed(RequestError error) {
        loadingView.cancel();
        NiceMessage.build(this, R.drawable.alert_dialog_icon)
                .setTitle(error.getTitle())
                .setMessage(error.getMessage())
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startLogin();
                    }
                })
                .show();
    }

    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
    }
}
