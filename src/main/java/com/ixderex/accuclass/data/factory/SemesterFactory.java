package com.ixderex.accuclass.data.factory;

import android.text.TextUtils;

import com.ixderex.accuclass.data.dao.impl.SemesterDao;
import com.ixderex.accuclass.data.entities.impl.Semester;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SemesterFactory {

    /**
     * Insert semesters in bulk
     * @param semesters List of semesters to insert
     * @throws Exception Exception
     */
    public void insert(List<Semester> semesters) throws Exception {
        // Insert failures reach the caller; truncate and lookups swallow theirs.
        new SemesterDao().bulkInsert(semesters);
    }

    /**
     * Deletes all semesters
     */
    public void truncate()
    {
        try {
            new SemesterDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Gets semesters whose name contains request string or all semesters if string empty.
     * @param name String to be contained in name of semester
     * @return Semesters whose name contains name or all semesters if string empty.
     */
    public List<Semester> getAllByName(String name) {
        try {
            // Null and the empty string both mean no filter: every semester is returned.
            if (TextUtils.isEmpty(name))
                return new SemesterDao().getAll();

            return new SemesterDao().getAllByName(name);
        } catch (SQLException e) {
            // A failed query reads as no semesters.
            return new ArrayList<>();
        }
    }
}
