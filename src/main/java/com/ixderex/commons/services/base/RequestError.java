package com.ixderex.commons.services.base;

/**
 * A failure as shown to the user: a title and a message, either of which may be null.
 */
public class RequestError {

    private String title;
    private String message;

    public RequestError(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
