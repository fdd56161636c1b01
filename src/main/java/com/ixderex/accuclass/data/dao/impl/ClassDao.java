/*
 * Looks up classes by a text fragment matched against either their name or their code, besides the
 * shared ORMLite operations.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ClassDao extends AbstractDao<Clazz, String> {

    public ClassDao() {
        super(Clazz.class);
    }

    /**
     * Wraps name in % on both sides for a substring match, so "bio" matches a Name or Code
     * containing bio anywhere. name must not be null, since String.concat with null throws, and %
     * or _ inside it keep their LIKE wildcard meaning.
     */
    public List<Clazz> getByName(String name) throws SQLException {
        try {
            Dao<Clazz, String> repository = getDao();
            QueryBuilder<Clazz, String> queryContext = repository.queryBuilder();
            queryContext.where()
                    .like("Name", "%".concat(name).concat("%"))
                    .or()
                    .like("Code", "%".concat(name).concat("%"));
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
