package com.ixderex.accuclass.utils;

import com.ixderex.accuclass.data.entities.impl.Session;

/**
 * Simple model class for holding tuples of session and attendance matching right now
 */
public class SessionAttendance {

    /**
     * Neither field is checked for null.
     */
    public final String status;
    public final Session session;

    public SessionAttendance(String status, Session session) {
        this.status = status;
        this.session = session;
    }

}
