/*
 * Queries attendance log rows by session, user, notes and upload state on top of the shared
 * ORMLite operations. Each method builds a where clause with the query builder, runs it and
 * reports any SQLException to Crashlytics; all but getDefaultBySession rethrow it.
 * getPendingForUpload and getPendingForUploadCount share the same filter on the Uploaded flag, so
 * a count and a fetch agree.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AttendanceLogDao extends AbstractDao<AttendanceLog, String> {

    public AttendanceLogDao() {
        super(AttendanceLog.class);
    }

    /**
     * Restricts the session's logs to the given users, and a log must meet both tests. Only
     * SQLException is caught here, so unchecked exceptions pass up without a Crashlytics report.
     */
    public List<AttendanceLog> getBySession(String sessionId, List<String> userIds) throws SQLException {
        try {
            Dao<AttendanceLog, String> repository = getDao();
            QueryBuilder<AttendanceLog, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .eq("Session", sessionId)
                    .and()
                    .in("UserId", userIds);
            PreparedQuery<AttendanceLog> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Same query without the user filter, returning every log of the session.
     */
    public List<AttendanceLog> getBySession(String sessionId) throws SQLException {
        try {
            Dao<AttendanceLog, String> repository = getDao();
            QueryBuilder<AttendanceLog, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .eq("Session", sessionId);
            PreparedQuery<AttendanceLog> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Finds the session's log with no UserId. Unlike its siblings it swallows SQLException after
     * reporting it and returns null, so null means either no such row or a failed query; if
     * several rows match, queryForFirst returns one of them in no set order.
     */
    public AttendanceLog getDefaultBySession(String sessionId) {
        try {
            Dao<AttendanceLog, String> repository = getDao();
            QueryBuilder<AttendanceLog, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .eq("Session", sessionId)
                    .and()
                    .isNull("UserId");
            PreparedQuery<AttendanceLog> preparedQuery = queryContext.prepare();
            return repository.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            return null;
        }
    }

    /**
     * Keeps the session's logs whose Notes is neither null nor the empty string; a note holding a
     * single space still matches.
     */
    public List<AttendanceLog> getLogsWithNotes(String sessionId) throws SQLException {
        try {
            Dao<AttendanceLog, String> repository = getDao();
            QueryBuilder<AttendanceLog, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .eq("Session", sessionId)
                    .and()
                    .isNotNull("Notes")
                    .and()
                    .not().eq("Notes", "");
            PreparedQuery<AttendanceLog> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Deletes only the rows of one session, unlike dropAll which clears the whole table.
     */
    public void deleteBySession(String sessionId) throws SQLException {
        try {
            Dao<AttendanceLog, String> repository = getDao();
            DeleteBuilder<AttendanceLog, String> deleteContext = repository.deleteBuilder();
            deleteContext.where().eq("Session", sessionId);
            repository.delete(deleteContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Returns logs not yet uploaded, in no set order. A negative limit such as -1 skips the limit
     * and returns all of them, while a limit of 50 caps the list at 50 rows; zero passes the check
     * and is applied as given.
     */
    public List<AttendanceLog> getPendingForUpload(int limit) throws SQLException {
        try {
            Dao<AttendanceLog, String> repository = getDao();
            QueryBuilder<AttendanceLog, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .eq("Uploaded", false);
            if (limit > -1) {
                queryContext.limit(Long.valueOf(limit));
            }
            PreparedQuery<AttendanceLog> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Counts with the same Uploaded filter as getPendingForUpload, so it equals the size of
     * getPendingForUpload(-1) run at the same moment.
     */
    public long getPendingForUploadCount() throws SQLException {
        long count = 0;
        try {
            Dao<AttendanceLog, String> repository = getDao();
            QueryBuilder<AttendanceLog, String> queryContext = repository.queryBuilder();
            queryContext.where().eq("Uploaded", false);
            count = queryContext.countOf();
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
        return count;
    }

}
