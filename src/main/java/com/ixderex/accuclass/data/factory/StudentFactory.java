package com.ixderex.accuclass.data.factory;

import com.ixderex.accuclass.data.dao.impl.StudentDao;
import com.ixderex.accuclass.data.entities.impl.Student;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class StudentFactory {

    /**
     * Insert students in bulk
     * @param students List of students to insert
     * @throws Exception Exception
     */
    public void insert(List<Student> students) throws Exception {
        // Bulk insert lets exceptions through; the other methods return null, an empty list or
        // nothing on SQL failure.
        new StudentDao().bulkInsert(students);
    }

    /**
     * Delete all students from database
     */
    public void truncate()
    {
        try {
            new StudentDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Get all students
     * @return List of students
     */
    public List<Student> getAll()
    {
        try {
            return new StudentDao().getAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Gets all students whose avatar, or thumbnail, is missing.
     * @return List of students.
     */
    public List<Student> getStudentsWithoutAvatar()
    {
        try {
            return new StudentDao().getStudentsWithoutAvatar();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Gets student by ID
     * @param id ID of student to get
     * @return Student if exists, null otherwise
     */
    public Student getById(String id)
    {
        try {
            return new StudentDao().getById(id);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Updates specified student
     * @param student Student to update
     */
    public void update(Student student)
    {
        try {
            // Update errors are swallowed; the caller gets no signal.
            new StudentDao().update(student);
        } catch (SQLException ignored) {}
    }

    /**
     * Gets student by card number
     * @param cardNumber Card number of user
     * @return Student if exists, null otherwise.
     */
    public Student getByCardNumber(String cardNumber)
    {
        try {
            // Null covers both an unknown card and a failed query.
            return new StudentDao().getByCardNumber(cardNumber);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Retrieve student by custom account ID.
     * @param accountId Custom account ID
     * @return Student if found, null otherwise.
     */
    public Student getByCustomId(String accountId)
    {
        try {
            return new StudentDao().getByCustomId(accountId);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Method that converts user IDs to Student objects
     * @param userIds List of user IDs
     * @return List of students bound to corresponding IDs in userIds. DOES ENSURE ORDER)
     */
    public List<Student> getUsers(List<String> userIds)
    {
        try {
            // The DAO result is reordered to follow userIds; IDs with no matching student are
            // dropped and a repeated ID yields the student twice.
            List<Student> users = new StudentDao().getUsers(userIds);

            List<Student> finalUsers = new ArrayList<>(users.size());

            // Reconstruct in proper order
            for (String userId : userIds) {
                // Linear search per ID, so cost grows with the product of both list sizes.
                Student student = getStudentById(users, userId);

                if (student != null)
                    finalUsers.add(student);
            }

            return finalUsers;

        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Gets student by ID
     * @param students List of students in which a specified student must be targeted
     * @param id ID of student to be got from list
     * @return Student if exists, null otherwise.
     */
    private Student getStudentById(List<Student> students, String id)
    {
        // Each student must have a non-null ID; the match is exact and case-sensitive.
        for (Student student : students) {
            if (student.getId().equals(id))
                return student;
        }
        return null;
    }
}
