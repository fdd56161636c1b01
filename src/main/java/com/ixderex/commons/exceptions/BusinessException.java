package com.ixderex.commons.exceptions;

/**
 * A failure reported by the server or by a business rule. Its message is meant for the user.
 */
public class BusinessException extends Exception {

    public BusinessException(String message) {
        super(message);
    }
}
