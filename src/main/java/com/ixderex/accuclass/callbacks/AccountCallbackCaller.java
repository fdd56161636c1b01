/*
 * A single shared registry of listeners that are told when the account changes. Listeners register
 * and unregister themselves, and call passes the new Account to each one in the order it was
 * added.
 */
package com.ixderex.accuclass.callbacks;

import com.ixderex.accuclass.data.entities.impl.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountCallbackCaller {

    public interface Callback {
        void onAccountChanged(Account account);
    }

    /**
     * Created on the first getCaller call and kept for the life of the process.
     */
    private static AccountCallbackCaller caller;

    /**
     * Duplicates are allowed, so a callback added twice is called twice; remove takes out only the
     * first match.
     */
    private List<Callback> callbacks = new ArrayList<>();

    private AccountCallbackCaller() {}

    public static AccountCallbackCaller getCaller() {
        if (caller == null) {
            caller = new AccountCallbackCaller();
        }

        return caller;
    }

    public void addCallback(Callback callback) {
        this.callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        this.callbacks.remove(callback);
    }

    public void call(Account account) {
        // Callbacks must not add or remove listeners while this loop runs, or the iterator throws
        // ConcurrentModificationException.
        for (Callback callback : callbacks) {
            callback.onAccountChanged(account);
        }
    }

    public void removeAllCallbacks() {
        callbacks.clear();
    }


}
