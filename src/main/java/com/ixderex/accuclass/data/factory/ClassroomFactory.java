package com.ixderex.accuclass.data.factory;

import android.text.TextUtils;

import com.ixderex.accuclass.data.dao.impl.ClassroomDao;
import com.ixderex.accuclass.data.entities.impl.Classroom;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads turn SQL failures into null or an empty list; bulk insert lets exceptions through.
 */
public class ClassroomFactory {

    /**
     * Gets classroom by ID
     * @param id ID of classroom to get
     * @return Classroom if found, or null
     */
    public Classroom getById(String id) {
        try {
            // Null may mean either not found or a failed query.
            return new ClassroomDao().getById(id);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Truncates all classrooms from database
     */
    public void truncate()
    {
        try {
            new ClassroomDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Insert classrooms in bulk
     * @param classrooms Classrooms to be inserted
     * @throws Exception Exception
     */
    public void insert(List<Classroom> classrooms) throws Exception {
        new ClassroomDao().bulkInsert(classrooms);
    }

    /**
     * @param name Name of classroom
     * @return Get all classrooms whose names contain specified string or all classrooms if string empty
     */
    public List<Classroom> getAllByName(String name)
    {
        try {
            // TextUtils.isEmpty is true for null as well as an empty string, so both return every
            // classroom.
            if (TextUtils.isEmpty(name))
                return new ClassroomDao().getAll();

            return new ClassroomDao().getAllByName(name);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * @return Get all classrooms
     */
    public List<Classroom> getAll()
    {
        try {
            return new ClassroomDao().getAll();
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }
}
