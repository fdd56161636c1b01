/*
 * A sync step that runs a database backup and returns no result.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.accuclass.data.DataBaseHelper;

public class DatabaseBackup implements Synchronizing<Void> {
    @Override
    public Void execute() throws Exception {
        DataBaseHelper.backup();
        return null;
    }
}
