/*
 * A sync step that waits one second, truncates all factory data, then requests a new sync.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.accuclass.data.factory.Factory;

public class DatabaseCleaner implements Synchronizing<Void> {

    @Override
    public Void execute() throws Exception {
        Thread.sleep(1000);
        Factory.getInstance().truncate();
        SyncUtils.requestSync();
        return null;
    }
}
