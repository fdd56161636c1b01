package com.ixderex.accuclass.data.factory;

/**
 * Factory
 * <p>Gateway to all Factories.</p>
 */
public class Factory {

    private static Factory instance;

    /**
     * Created lazily on first call. The sub-factories hold no fields, so each getter hands out a
     * fresh instance without sharing anything.
     */
    public static Factory getInstance() {
        if (instance == null)
            instance = new Factory();

        return instance;
    }

    private Factory() {}

    /**
     * Dispenses instance of AccountFactory
     * @return AccountFactory object
     */
    public AccountFactory getAccountFactory()
    {
        return new AccountFactory();
    }

    /**
     * Dispenses instance of SwipeFactory
     * @return SwipeFactory object
     */
    public SwipeFactory getSwipeFactory() {
        return new SwipeFactory();
    }

    /**
     * Dispenses instance of SemesterFactory
     * @return SemesterFactory object
     */
    public SemesterFactory getSemesterFactory() {
        return new SemesterFactory();
    }

    /**
     * Dispenses instance of StudentFactory
     * @return StudentFactory object
     */
    public StudentFactory getStudentFactory() {
        return new StudentFactory();
    }

    /**
     * Dispenses instance of ClassFactory
     * @return ClassFactory object
     */
    public ClassFactory getClassFactory() {
        return new ClassFactory();
    }

    /**
     * Dispenses instance of ClassroomFactory
     * @return ClassroomFactory object
     */
    public ClassroomFactory getClassroomFactory() {
        return new ClassroomFactory();
    }

    /**
     * Dispenses instance of SessionFactory
     * @return SessionFactory object
     */
    public SessionFactory getSessionFactory() {
        return new SessionFactory();
    }

    /**
     * Dispenses instance of AttendanceLogFactory
     * @return AttendanceLogFactory object
     */
    public AttendanceLogFactory getAttendanceLogFactory() { return new AttendanceLogFactory(); }

    /**
     * Delete all data from database
     */
    public void truncate()
    {
        // Each truncate swallows its own SQL errors, so a failing table does not stop the rest.
        // Account data is not touched here.
        getSwipeFactory().truncate();
        getSemesterFactory().truncate();
        getStudentFactory().truncate();
        getClassFactory().truncate();
        getClassroomFactory().truncate();
        getSessionFactory().truncate();
        getAttendanceLogFactory().truncate();
    }

    /**
     * Wipes out all data
     */
    public void logout()
    {
        // The account is dropped last; if that drop fails, the other data is already gone.
        truncate();
        getAccountFactory().logout();
    }
}
