package com.ixderex.commons.exceptions;

/**
 * The server no longer accepts the session token. The message is the server's text for the user.
 */
public class SessionExpiredException extends BusinessException {

    public SessionExpiredException(String message) {
        super(message);
    }
}
