/*
 * Signs a user in either with email, password and college id or with an existing token, then
 * fetches the user's profile, and reports the outcome through a Callback. Both entry points build
 * a different login request and pass it to a SerialRequester together with a MyProfile request.
 * The manager acts as the requester's listener and turns its failure and finish events into
 * onLoginFailed and onLogged.
 */
package com.ixderex.accuclass.services.base;

import com.ixderex.accuclass.services.AbstractLogin;
import com.ixderex.accuclass.services.CheckToken;
import com.ixderex.accuclass.services.Login;
import com.ixderex.accuclass.services.MyProfile;
import com.ixderex.commons.services.base.HttpRequest;
import com.ixderex.commons.services.base.RequestError;
import com.ixderex.commons.services.base.SerialRequester;

import java.util.ArrayList;
import java.util.List;

public class LoginManager implements SerialRequester.RequestListener {

    public interface Callback {

        void onLogged();

        void onLoginFailed(RequestError error);

    }

    private Callback callback;

    public LoginManager(Callback callback) {
        this.callback = callback;
    }

    public void login(String eMail, String password, String collegeId) {
        login(new Login(collegeId, eMail, password));
    }

    public void login(String token) {
        login(new CheckToken(token));
    }

    /**
     * The login request goes first in the list, and MyProfile is built from that same request
     * object; each call creates a new SerialRequester.
     */
    private void login(AbstractLogin login) {
        List<HttpRequest> requests = new ArrayList<>();
        requests.add(login);
        requests.add(new MyProfile(login));
        SerialRequester requester = new SerialRequester(requests, this);
        requester.execute();
    }

    /**
     * Start and update events are ignored, so only failure and finish reach the callback.
     */
    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFailed(RequestError error) {
        callback.onLoginFailed(error);
    }

    @Override
    public void onRequestFinish() {
        callback.onLogged();
    }

    @Override
    public void onRequestUpdate(String message) {
    }

}
