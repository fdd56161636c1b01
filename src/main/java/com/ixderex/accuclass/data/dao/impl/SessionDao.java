/*
 * Finds class sessions by time window, classroom and class name or code. getByName builds raw SQL
 * with the window written in and the name filter bound as parameters, mapping rows back to Session
 * with ORMLite's raw row mapper, while the other methods use the query builder. Each method
 * reports failures to Crashlytics and rethrows them.
 */
package com.ixderex.accuclass.data.dao.impl;

import android.text.TextUtils;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SessionDao extends AbstractDao<Session, String> {

    public SessionDao() {
        super(Session.class);
    }

    /**
     * Both bounds are inclusive and are written into the SQL as millisecond counts from
     * Date.getTime(); the table and column names are fixed strings, not input. Null dates throw
     * before any query runs.
     */
    public List<Session> getByName(String name, Date startDate, Date endDate) throws SQLException, IOException {
        List<Session> result;
        try {
            Dao<Session, String> repository = getDao();
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("SELECT * FROM %s s WHERE s.%s >= %s and s.%s <= %s",
                    "Session", "StartTime", startDate.getTime(), "StartTime", endDate.getTime()));

            // The filter text is bound as a parameter instead of being written into the SQL
            List<String> arguments = new ArrayList<>();
            if (!TextUtils.isEmpty(name)) {
                // The subquery keeps sessions whose ClassId belongs to a class matching the
                // fragment in Code or Name. There are two placeholders, so the pattern is added
                // twice: name "chem" gives the arguments %chem% and %chem%.
                builder.append(String.format(" and s.%s in (SELECT %s FROM %s WHERE %s like ? or %s like ?)",
                        "ClassId", "Id", "Clazz", "Code", "Name"));
                arguments.add("%" + name + "%");
                arguments.add("%" + name + "%");
            }
            GenericRawResults<Session> rawResults = repository.queryRaw(builder.toString(),
                    repository.getRawRowMapper(), arguments.toArray(new String[0]));
            // getResults reads every row into a list before close releases the underlying cursor;
            // with no name the argument array is empty.
            result = rawResults.getResults();
            rawResults.close();
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
        return result;
    }

    /**
     * Matches sessions that start at or before startDate and end at or after endDate, meaning
     * sessions that cover the whole window, limited to the given class ids. For a window of 10:00
     * to 11:00, a 09:00 to 12:00 session matches and a 10:15 to 10:45 one does not.
     */
    public List<Session> getBetween(Date startDate, Date endDate, List<String> classes) throws SQLException {
        try {
            Dao<Session, String> repository = getDao();
            QueryBuilder<Session, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .le("StartTime", startDate)
                    .and()
                    .ge("EndTime", endDate)
                    .and()
                    .in("ClassId", classes);
            PreparedQuery<Session> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Same covering-window test as above, across all classes.
     */
    public List<Session> getBetween(Date startDate, Date endDate) throws SQLException {
        try {
            Dao<Session, String> repository = getDao();
            QueryBuilder<Session, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .le("StartTime", startDate)
                    .and()
                    .ge("EndTime", endDate);
            PreparedQuery<Session> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Returns a session in the classroom whose span contains the instant, both ends inclusive;
     * with no order set, overlapping sessions leave the choice to the database, and no match gives
     * null.
     */
    public Session getByClassroom(String classroom, Date dateTimeToCheck) throws SQLException {
        try {
            Dao<Session, String> repository = getDao();
            QueryBuilder<Session, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .le("StartTime", dateTimeToCheck)
                    .and()
                    .ge("EndTime", dateTimeToCheck)
                    .and()
                    .eq("ClassroomId", classroom);
            PreparedQuery<Session> preparedQuery = queryContext.prepare();
            return repository.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * between is inclusive on both ends and tests only StartTime, so a session that began before
     * startDate is skipped even while still running. Sorting ascending makes the result the
     * earliest session starting in the window.
     */
    public Session getByClassroom(String classroom, Date startDate, Date endDate) throws SQLException {
        try {
            Dao<Session, String> repository = getDao();
            QueryBuilder<Session, String> queryContext = repository.queryBuilder();
            queryContext
                    .where()
                    .between("StartTime", startDate, endDate)
                    .and()
                    .eq("ClassroomId", classroom);
            queryContext.orderBy("StartTime", true);
            return repository.queryForFirst(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
