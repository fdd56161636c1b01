/*
 * Decides which enrollments are active for a class at a point in time: an enrollment counts when
 * it has no DroppedOn date or was dropped after that time. getEnrollments applies this to a
 * session's start and can narrow the result by student name through a subquery on the Student
 * table. isUserEnrolled applies it to one user and date and returns only whether a row exists.
 */
package com.ixderex.accuclass.data.dao.impl;

import android.text.TextUtils;

import com.ixderex.accuclass.AccuClassApplication;
import com.ixderex.accuclass.data.dao.AbstractDao;
import com.ixderex.accuclass.data.entities.impl.Enrollment;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.entities.impl.Student;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

public class EnrollmentDao extends AbstractDao<Enrollment, String> {

    public EnrollmentDao() {
        super(Enrollment.class);
    }

    /**
     * where.and(a, b) joins the clauses built inside its arguments into Clazz = class and
     * (DroppedOn is null or DroppedOn > start). For a session starting at 09:00, a student dropped
     * at 08:00 is left out and one dropped at 10:00 is kept.
     */
    public List<Enrollment> getEnrollments(Session session, String userFilter) throws SQLException {
        try {
            Dao<Enrollment, String> repository = getDao();
            QueryBuilder<Enrollment, String> queryContext = repository.queryBuilder();
            Where<Enrollment, String> where = queryContext.where();
            where.and(where.eq("Clazz", session.getClassId()),
                    where.or(
                            where.isNull("DroppedOn"),
                            where.gt("DroppedOn", session.getStartTime())));
            if (!TextUtils.isEmpty(userFilter)) {
                // A separate Student DAO comes from the same connection source because getDao is
                // typed to Enrollment. The subquery selects only Id so it can feed the in test on
                // UserId, which the extra and() appends to the clause above.
                Dao<Student, String> studentDao = DaoManager.createDao(AccuClassApplication.getInstance().getHelper()
                        .getConnectionSource(), Student.class);
                QueryBuilder<Student, String> studentQuery = studentDao.queryBuilder();
                studentQuery.selectColumns("Id").where().like("FullName", "%".concat(userFilter).concat("%"));
                where.and().in("UserId", studentQuery);
            }
            return repository.query(queryContext.prepare());
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

    public boolean isUserEnrolled(String userId, String classId, Date date) throws SQLException {
        try {
            Dao<Enrollment, String> repository = getDao();
            QueryBuilder<Enrollment, String> queryContext = repository.queryBuilder();

            Where where = queryContext.where();
            where.and(where.eq("Clazz", classId),
                    where.eq("UserId", userId),
                    where.or(
                            where.isNull("DroppedOn"),
                            where.gt("DroppedOn", date)));

            // Same active-enrollment test as getEnrollments with date in place of the session
            // start; any matching row, even more than one, yields true.
            return queryContext.countOf() > 0;
        } catch (SQLException ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
            throw ex;
        }
    }

}
