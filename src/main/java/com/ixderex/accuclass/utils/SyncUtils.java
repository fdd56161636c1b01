/*
 * Keeps sync state as two stored keys, where only the presence of a key is read: Sync.Completed
 * marks that the current sync is done, and Synced.Once marks that a sync has ever finished.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.commons.utils.StorageUtils;

public class SyncUtils {
    public static boolean syncRequired(){
        return !StorageUtils.contains("Sync.Completed");
    }

    public static void syncCompleted(){
        StorageUtils.setString("Synced.Once", Boolean.TRUE.toString());
        StorageUtils.setString("Sync.Completed", Boolean.TRUE.toString());
    }

    public static void requestSync(){
        StorageUtils.remove("Sync.Completed");
    }

    /**
     * Removes both keys, so syncedOnce also returns false afterwards.
     */
    public static void resetSync(){
        requestSync();
        StorageUtils.remove("Synced.Once");
    }

    public static boolean syncedOnce(){
        return StorageUtils.contains("Synced.Once");
    }
}
