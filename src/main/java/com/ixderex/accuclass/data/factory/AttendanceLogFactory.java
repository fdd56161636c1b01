package com.ixderex.accuclass.data.factory;

import com.ixderex.accuclass.data.dao.impl.AttendanceLogDao;
import com.ixderex.accuclass.data.entities.impl.AttendanceLog;
import com.ixderex.accuclass.data.entities.impl.Enrollment;
import com.ixderex.accuclass.data.entities.impl.Session;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each call opens a new DAO; read failures come back as empty lists, false or 0, and write
 * failures are dropped.
 */
public class AttendanceLogFactory {

    public AttendanceLogFactory() {}

    /**
     * Generate initial list by filtering enrollments by session
     * @param session Session on which to filter enrollments
     * @return List of log entries, fully loaded.
     */
    public List<AttendanceLog> getBySessionEnrollment(Session session, String query)
    {
        try {

            // Enrollments arrive already filtered by the query; a failed lookup there yields an
            // empty list rather than an exception.
            List<Enrollment> enrollments = Factory.getInstance().getClassFactory().getEnrollments(session, query);

            List<String> userIds = new ArrayList<>(enrollments.size());

            for (Enrollment enrollment : enrollments)
                userIds.add(enrollment.getUserId());

            AttendanceLogDao logDao = new AttendanceLogDao();

            List<AttendanceLog> logs = logDao.getBySession(session.getId(), userIds);

            // The session's default entry, if any, seeds status and upload flag for users who have
            // no log yet.
            AttendanceLog defaultLog = logDao.getDefaultBySession(session.getId());

            for (Enrollment enrollment : enrollments) {
                // New logs go into the same list, so a user enrolled twice still ends up with a
                // single log.
                if (getByUserId(logs, enrollment.getUserId()) != null)
                    continue;

                // This method does not save the new entry.
                AttendanceLog attendanceLog = new AttendanceLog(session.getId(), enrollment.getUserId());

                if (defaultLog != null) {
                    attendanceLog.setStatus(defaultLog.getStatus());
                    attendanceLog.setUploaded(defaultLog.isUploaded());
                }

                logs.add(attendanceLog);
            }

            // Sorted case-insensitively by full name; every entry must resolve its user, since
            // both sides are dereferenced.
            Collections.sort(logs, new Comparator<AttendanceLog>() {
                @Override
                public int compare(AttendanceLog log1, AttendanceLog log2) {
                    return log1.getUser().getFullName().compareToIgnoreCase(log2.getUser().getFullName());
                }
            });

            return logs;

        } catch (SQLException e) {
            // A failure in either DAO query discards everything built so far.
            return new ArrayList<>();
        }
    }

    /**
     * Get all log entries filtered by session
     * @param sessionId Id of session
     * @return List of attendance log entries for the specified session
     */
    public List<AttendanceLog> getBySession(String sessionId)
    {
        try {
            return new AttendanceLogDao().getBySession(sessionId);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Get all users enrolled to session's class whose attendance has not been properly logged for specified session.
     * @param session Session object containing the information about session and class
     * @return List of users whose attendance has no log.
     */
    public List<String> getUsersWithoutLogInSession(Session session)
    {
        try {
            // Uses the overload without a query; a user with two enrollments and no log is
            // returned twice.
            List<Enrollment> enrollments = Factory.getInstance().getClassFactory().getEnrollments(session);

            List<String> users = new ArrayList<>(enrollments.size());

            List<AttendanceLog> logs = new AttendanceLogDao().getBySession(session.getId());

            for (Enrollment enrollment : enrollments) {
                if (userHasLog(enrollment.getUserId(), logs)) {
                    continue;
                }

                users.add(enrollment.getUserId());
            }

            return users;

        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Method that check whether specified session has logs with notes
     * @param sessionId ID of session
     * @return True if at least one log entry has note, False otherwise.
     */
    public boolean hasLogsWithNotes(String sessionId)
    {
        try {
            // A failed query reads as no notes.
            return !new AttendanceLogDao().getLogsWithNotes(sessionId).isEmpty();
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Gets a log from list by user ID
     * @param logs List of logs
     * @param userId ID of user
     * @return Log bound to that user if exists, null otherwise.
     */
    private AttendanceLog getByUserId(List<AttendanceLog> logs, String userId)
    {
        // Linear scan, called once per enrollment; every log must carry a non-null user ID.
        for (AttendanceLog log : logs) {
            if (log.getUserId().equals(userId))
                return log;
        }

        return null;
    }

    /**
     * Method that checks whether specified user has a log in specified list of logs
     * @param userId User ID for whom the log is looked up
     * @param logs List of logs
     * @return True if user has log, False otherwise.
     */
    private boolean userHasLog(String userId, List<AttendanceLog> logs) {
        for (AttendanceLog log : logs) {
            // The session's default log has no user, so the user ID is the side compared.
            if (userId.equals(log.getUserId()))
                return true;
        }

        return false;
    }

    public void truncate()
    {
        try {
            new AttendanceLogDao().dropAll();
        } catch (SQLException ignored) {}
    }

    /**
     * Inserts or updates an attendance log entry
     * @param log Attendance log entry that must be inserted or updated
     */
    public void updateOrInsert(AttendanceLog log)
    {
        // Errors are swallowed, so the caller cannot tell whether the write happened.
        try {
            new AttendanceLogDao().updateOrInsert(log);
        } catch (SQLException ignored) {}
    }

    /**
     * Deletes all log entries by session ID
     * @param sessionId ID of session whose log entries must be deleted.
     */
    public void deleteBySession(String sessionId)
    {
        try {
            new AttendanceLogDao().deleteBySession(sessionId);
        } catch (SQLException ignored) {}
    }

    /**
     * Gets all log entries that have not been uploaded yet
     * @param take Maximum number of entries to be returned
     * @return List of log entries that have not been uploaded.
     */
    public List<AttendanceLog> getPendingForUpload(int take)
    {
        // An empty list comes back both when nothing is pending and when the query fails; take
        // caps the batch size.
        try {
            return new AttendanceLogDao().getPendingForUpload(take);
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /**
     * Gets the number of log entries that have not been uploaded yet
     * @return Number of log entries
     */
    public long getPendingForUploadCount()
    {
        // A failure reports 0, which callers cannot tell apart from an empty queue.
        try {
            return new AttendanceLogDao().getPendingForUploadCount();
        } catch (SQLException e) {
            return 0;
        }
    }

    /**
     * Marks log entry as uploaded
     * @param log Log entry to update
     */
    public void setUploaded(AttendanceLog log)
    {
        // The flag is set on the object before the write and stays set even if the update fails.
        log.setUploaded(true);

        try {
            new AttendanceLogDao().update(log);
        } catch (SQLException ignored) {}
    }
}
