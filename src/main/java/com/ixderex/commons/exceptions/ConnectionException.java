package com.ixderex.commons.exceptions;

import com.android.engineerica.commons.R;
import com.ixderex.commons.IxderexApplication;

import java.io.IOException;

/**
 * The server could not be reached or did not answer as the protocol expects. It is an
 * IOException, so the request classes treat it as a network failure, and its message is the
 * readable text the user sees.
 */
public class ConnectionException extends IOException {

    public ConnectionException() {
        super(IxderexApplication.getInstance().getString(R.string.connection_error));
    }
}
