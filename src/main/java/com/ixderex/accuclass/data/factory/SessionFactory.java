package com.ixderex.accuclass.data.factory;

import android.text.TextUtils;

import com.ixderex.accuclass.data.dao.impl.SessionDao;
import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.utils.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SessionFactory {

    /**
     * Insert sessions in bulk
     * @param sessions List of sessions to insert
     * @throws Exception Exception
     */
    public void insert(List<Session> sessions) throws Exception {
        // Insert failures propagate; every other method here swallows SQL errors.
        new SessionDao().bulkInsert(sessions);
    }

    /**
     * Delete all sessions from database
     */
    public void truncate()
    {
        try {
            new SessionDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Get all sessions that contain in their names specified query name and happening between selected date and a day later
     * @param query String to be searched in name of session
     * @param date Date from which to search, and also used as comparison mark.
     * @return List of sessions.
     */
    public List<Session> getByName(String query, Date date) {
        try {
            // The window runs from the given instant to exactly one day later, not to the end of
            // that day: 14:30 gives until 14:30 the next day.
            Date until = DateUtils.add(date, Calendar.DAY_OF_YEAR, 1);

            return new SessionDao().getByName(query, date, until);
        } catch (Exception e) {
            // Any Exception lands here, including ones from the date arithmetic.
            return new ArrayList<>();
        }
    }

    /**
     * Get all sessions that are happening right now
     * @param className Name of class to filter by
     * @return List of sessions.
     */
    public List<Session> getHappeningNow(String className)
    {
        // Two hours centred on now: at 10:15 the window is 9:15 to 11:15. Computed outside the
        // try, so exceptions here reach the caller.
        Date until = DateUtils.add(new Date(), Calendar.HOUR, 1);
        Date since = DateUtils.add(new Date(), Calendar.HOUR, -1);

        try {
            List<String> classIds = new ArrayList<>();

            // Collects IDs of classes whose name matches; an empty or null name takes the
            // unfiltered call instead.
            if (!TextUtils.isEmpty(className)) {
                for (Clazz clazz : Factory.getInstance().getClassFactory().getByName(className))
                    classIds.add(clazz.getId());

                return new SessionDao().getBetween(until, since, classIds);
            } else {
                return new SessionDao().getBetween(until, since);
            }
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Get session that is happening right now that is assigned to the specified classroom.
     * @param classroomId ID of classroom in which active session must be found
     * @return Session if there is a session happening right now in specified classroom, null otherwise.
     */
    public Session getActiveByClassroom(String classroomId)
    {
        try {
            return new SessionDao().getByClassroom(classroomId, new Date());
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Gets the nearest scheduled session in specified classroom that has its start hour planned in the future, but must take place today
     * @param classroom ID of classroom in which the nearest planned session must be found.
     * @return Session if there is a session scheduled for today starting later, null if no such session exists.
     */
    public Session getNextByClassroom(String classroom)
    {
        try {
            Date from = new Date();

            // Upper bound is 23:59:59 today in the default time zone; milliseconds keep their
            // current value, so at 16:20:05.123 it becomes 23:59:59.123.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(from);
            calendar.set(Calendar.HOUR_OF_DAY, 23);
            calendar.set(Calendar.MINUTE, 59);
            calendar.set(Calendar.SECOND, 59);

            Date to = calendar.getTime();

            return new SessionDao().getByClassroom(classroom, from, to);
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Get session by its unique ID
     * @param id ID of session to return
     * @return Session if found, null otherwise.
     */
    public Session getById(String id)
    {
        try {
            return new SessionDao().getById(id);
        } catch (SQLException e) {
            return null;
        }
    }
}
