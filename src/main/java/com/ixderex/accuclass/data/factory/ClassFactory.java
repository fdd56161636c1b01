package com.ixderex.accuclass.data.factory;

import com.ixderex.accuclass.data.dao.impl.ClassDao;
import com.ixderex.accuclass.data.dao.impl.EnrollmentDao;
import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.data.entities.impl.Enrollment;
import com.ixderex.accuclass.data.entities.impl.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Reads turn SQL failures into null, false or an empty list; bulk inserts let exceptions through.
 */
public class ClassFactory {

    /**
     * Get all classes
     * @return List containing all classes
     */
    public List<Clazz> getAll() {
        try {
            return new ClassDao().getAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Gets class by ID
     * @param id ID of class to get
     * @return Class if found, null otherwise.
     */
    public Clazz getById(String id) {
        // A failed query also yields null.
        try {
            return new ClassDao().getById(id);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Truncates all classes from database
     */
    public void truncate()
    {
        // Enrollments go before classes; both share one try, so if the enrollment drop fails the
        // classes stay.
        try {
            new EnrollmentDao().dropAll();
            new ClassDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Insert classes in bulk
     * @param classes List of classes to insert
     * @throws Exception Exception
     */
    public void insert(List<Clazz> classes) throws Exception {
        new ClassDao().bulkInsert(classes);
    }

    /**
     * Insert enrollments in bulk
     * @param clazz Class to which enrollments belong
     * @param enrollments List of enrollments to insert
     * @throws Exception Exception
     */
    public void insert(String clazz, List<Enrollment> enrollments) throws Exception
    {
        // Stamps the class on every enrollment, changing the caller's objects, before the bulk
        // insert.
        for (Enrollment enrollment : enrollments)
            enrollment.setClazz(clazz);

        new EnrollmentDao().bulkInsert(enrollments);
    }

    /**
     * Get all enrollments associated to session's semester
     * @param session Session whose semester's classes' enrollments must be returned
     * @return List of enrollments
     */
    public List<Enrollment> getEnrollments(Session session, String query) {
        try {
            // Failure becomes an empty list, which lets SwipeFactory.getBySessionEnrollment call
            // this without a try block.
            return new EnrollmentDao().getEnrollments(session, query);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Get all enrollments associated to session's semester
     * @param session Session whose semester's classes' enrollments must be returned
     * @return List of enrollments
     */
    public List<Enrollment> getEnrollments(Session session) {
        return getEnrollments(session, null);
    }

    /**
     * Gets all classes by name
     * @param classQuery Name of class to query for
     * @return List of classes containing search term
     */
    public List<Clazz> getByName(String classQuery)
    {
        try {
            return new ClassDao().getByName(classQuery);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Method that checks whether specified user is enrolled
     * @param id ID of user
     * @return True if has enrollment on the current date, False otherwise.
     */
    public boolean isUserEnrolled(String id, String classId)
    {
        try {
            // Enrollment is checked against the device's current date and time.
            return new EnrollmentDao().isUserEnrolled(id, classId, new Date());
        } catch (SQLException e) {
            return false;
        }
    }
}
