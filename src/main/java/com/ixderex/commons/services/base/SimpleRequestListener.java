package com.ixderex.commons.services.base;

/**
 * A no-op Requester.RequestListener, so callers override only the callbacks they need.
 */
public class SimpleRequestListener<T> implements Requester.RequestListener<T> {

    @Override
    public void onRequestStart() {
    }

    @Override
    public void onRequestFinish(T response) {
    }

    @Override
    public void onRequestFailed(String message) {
    }
}
