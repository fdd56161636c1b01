/*
 * Finds students by card number, custom id, a list of ids, or a missing photo, using the shared
 * ORMLite access.
 */
package com.ixderex.accuclass.data.dao.impl;

import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class StudentDao extends AbstractDao<Student, String> {

    public StudentDao() {
        super(Student.class);
    }

    /**
     * Only a null Photo counts as missing; a stored empty value is not matched.
     */
    public List<Student> getStudentsWithoutAvatar() throws SQLException {
        try {
            Dao<Student, String> repository = this.getDao();
            QueryBuilder<Student, String> queryContext = repository.queryBuilder();
            queryContext.where().isNull("Photo");
            PreparedQuery<Student> preparedQuery = queryContext.prepare();
            return repository.query(preparedQuery);
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Returns the first student with this card number, or null when none has it; if several share
     * it, which one comes back is not fixed.
     */
    public Student getByCardNumber(String cardNumber) throws SQLException {
        try {
            Dao<Student, String> repository = this.getDao();
            QueryBuilder<Student, String> queryContext = repository.queryBuilder();
            queryContext.where().eq("CardNumber", cardNumber);
            return repository.queryForFirst(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Same lookup as getByCardNumber on the CustomId column, with null when nothing matches.
     */
    public Student getByCustomId(String customId) throws SQLException {
        try {
            Dao<Student, String> repository = this.getDao();
            QueryBuilder<Student, String> queryContext = repository.queryBuilder();
            queryContext.where().eq("CustomId", customId);
            return repository.queryForFirst(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    /**
     * Fetches the students whose Id is in the list; ids with no student are simply absent, so the
     * result can be shorter than the input and its order is not tied to the list.
     */
    public List<Student> getUsers(List<String> usersIds) throws SQLException {
        try {
            Dao<Student, String> repository = this.getDao();
            QueryBuilder<Student, String> queryContext = repository.queryBuilder();
            queryContext.where().in("Id", usersIds);
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
