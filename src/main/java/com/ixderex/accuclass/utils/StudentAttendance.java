package com.ixderex.accuclass.utils;

import com.ixderex.accuclass.data.entities.impl.Student;

/**
 * Simple model class for holding tuples of student and attendance changes status
 */
public class StudentAttendance {

    /**
     * The status applies to the student held in user.
     */
    public final String status;
    public final Student user;

    public StudentAttendance(String status, Student user) {
        this.status = status;
        this.user = user;
    }
    
}
