/*
 * Base for login-style GET requests that also provide a token through MyProfile's TokenProvider
 * contract. getError is overridden so that failures are reported with the localized login error
 * title and message.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.R;
import com.ixderex.commons.services.base.GetRequest;
import com.ixderex.commons.services.base.RequestError;
import com.ixderex.commons.services.base.Response;

public abstract class AbstractLogin<T extends Response> extends GetRequest<T> implements MyProfile.TokenProvider {

    public AbstractLogin(Class<T> type) {
        super(type);
    }

    @Override
    public RequestError getError() {
        return new RequestError(
                getContext().getString(R.string.login_error_title),
                getContext().getString(R.string.login_error_message));
    }
}
