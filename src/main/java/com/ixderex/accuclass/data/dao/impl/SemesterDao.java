/*
 * Reads semesters newest first, ordered by Start descending, either all of them or those whose
 * name contains a fragment.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Semester;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class SemesterDao extends AbstractDao<Semester, String> {

    public SemesterDao() {
        super(Semester.class);
    }

    /**
     * Wraps name in % for a substring match, so "fall" matches any name containing it; name must
     * not be null, as String.concat with null throws.
     */
    public List<Semester> getAllByName(String name) throws SQLException {
        try {
            Dao<Semester, String> repository = getDao();
            QueryBuilder<Semester, String> queryContext = repository.queryBuilder();
            queryContext.where().like("Name", "%".concat(name).concat("%"));
            queryContext.orderBy("Start", false);
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Replaces the unordered queryForAll of the shared getAll so callers get the semester with the
     * latest Start first.
     */
    @Override
    public List<Semester> getAll() throws SQLException {
        try {
            Dao<Semester, String> repository = getDao();
            QueryBuilder<Semester, String> queryContext = repository.queryBuilder();
            queryContext.orderBy("Start", false);
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
