/*
 * Reads classrooms sorted by name, either all of them or those whose name contains a text
 * fragment.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ClassroomDao extends AbstractDao<Classroom, String> {

    public ClassroomDao() {
        super(Classroom.class);
    }

    /**
     * Substring match on Name, so "lab" becomes %lab%, with results in ascending name order; name
     * must not be null.
     */
    public List<Classroom> getAllByName(String name) throws SQLException {
        try {
            Dao<Classroom, String> repository = getDao();
            QueryBuilder<Classroom, String> queryContext = repository.queryBuilder();
            queryContext.where().like("Name", "%".concat(name).concat("%"));
            queryContext.orderBy("Name", true);
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Overrides the shared getAll, which uses queryForAll with no ordering, to return every
     * classroom in ascending name order.
     */
    @Override
    public List<Classroom> getAll() throws SQLException {
        try {
            Dao<Classroom, String> repository = getDao();
            QueryBuilder<Classroom, String> queryContext = repository.queryBuilder();
            queryContext.orderBy("Name", true);
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
