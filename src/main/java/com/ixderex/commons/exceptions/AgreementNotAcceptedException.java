package com.ixderex.commons.exceptions;

/**
 * The server refuses to serve the user until its agreement is accepted. The message is the
 * server's text for the user.
 */
public class AgreementNotAcceptedException extends BusinessException {

    public AgreementNotAcceptedException(String message) {
        super(message);
    }
}
