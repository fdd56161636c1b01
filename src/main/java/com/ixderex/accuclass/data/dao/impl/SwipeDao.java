/*
 * Reads swipe rows for upload and per-user history: a fetch and a count of rows with Uploaded
 * false, a total count, and the latest swipe of a user.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SwipeDao extends AbstractDao<Swipe, String> {

    public SwipeDao() {
        super(Swipe.class);
    }

    /**
     * Fetches swipes not yet uploaded, in no set order; a negative limit such as -1 returns all of
     * them, and 100 caps the list at 100 rows.
     */
    public List<Swipe> getPendingForUpload(int limit) throws SQLException {
        try {
            Dao<Swipe, String> repository = getDao();
            QueryBuilder<Swipe, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .eq("Uploaded", false);
            if (limit > -1) {
                queryContext.limit(Long.valueOf(limit));
            }
            PreparedQuery<Swipe> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Uses the same Uploaded filter as getPendingForUpload, so it matches the size of
     * getPendingForUpload(-1) at that moment.
     */
    public long getPendingForUploadCount() throws SQLException {
        long count = 0;
        try {
            Dao<Swipe, String> repository = getDao();
            QueryBuilder<Swipe, String> queryContext = repository.queryBuilder();
            queryContext.where().eq("Uploaded", false);
            count = queryContext.countOf();
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
        return count;
    }

    /**
     * A query builder with no where clause counts every swipe, uploaded or not.
     */
    public long getCount() throws SQLException {
        long count = 0;
        try {
            Dao<Swipe, String> repository = getDao();
            QueryBuilder<Swipe, String> queryContext = repository.queryBuilder();
            count = queryContext.countOf();
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
        return count;
    }

    /**
     * Sorting Time descending and taking the first row gives the user's most recent swipe, or null
     * if the user has none.
     */
    public Swipe getLastByUser(String userId) throws SQLException {
        try {
            Dao<Swipe, String> repository = getDao();
            QueryBuilder<Swipe, String> queryContext = repository.queryBuilder();
            queryContext.where().eq("UserId", userId);
            queryContext.orderBy("Time", false);
            return repository.queryForFirst(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
