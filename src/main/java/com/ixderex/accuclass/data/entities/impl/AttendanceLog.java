/*
 * Records one student's attendance in one session as a row in "AttendanceLog". It is built either
 * from a server JSON object or locally from ids. The linked Student and the swipe type live only
 * in memory and are not stored as columns. getUser loads the student lazily through the factory
 * when no Student was attached at construction.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.data.entities.IEntity;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.utils.DateUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "AttendanceLog")
public class AttendanceLog implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String SESSION = "Session";
    public static final String USER_ID = "UserId";
    public static final String STATUS = "Status";
    public static final String UPLOADED = "Uploaded";
    public static final String NOTES = "Notes";
    public static final String DATE = "Date";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;

    @DatabaseField(canBeNull = false, columnName = "Session")
    private String session;

    @DatabaseField(canBeNull = false, columnName = "UserId")
    private String userId;

    @DatabaseField(canBeNull = false, columnName = "Date", dataType = DataType.DATE_LONG)
    private Date date;

    @DatabaseField(columnName = "Status")
    private String status;

    @DatabaseField(columnName = "Notes")
    private String notes;

    @DatabaseField(columnName = "Uploaded", dataType = DataType.BOOLEAN)
    private boolean uploaded;

    /**
     * This field is not persisted. It serves as a cache: the JSON constructor fills it, and
     * otherwise getUser fills it.
     */
    private Student user;
    /**
     * This value is not a column, so it is lost when the log is read back from the database and
     * stays 0 there.
     */
    private int swipeType;

    public AttendanceLog() {
    }

    /**
     * Only "LogId" and a nested "User" object are required, and getString or getJSONObject throw
     * JSONException if they are absent. The other keys fall back to "" or 0 through optString and
     * optInt. Session is not set here, and the Session column is non-null, so setSession has to be
     * called before the row is saved.
     */
    public AttendanceLog(JSONObject object) throws JSONException {
        id = object.getString("LogId");
        notes = object.optString("Notes");
        user = new Student(object.getJSONObject("User"));
        userId = user.getId();
        status = object.optString("AttendanceStatus");
        swipeType = object.optInt("LastSwipeType");
        date = DateUtils.formatFromServer(object.optString("LastSwipeTime"));
    }

    public AttendanceLog(String id, String session, String userId) {
        this.id = id;
        this.session = session;
        this.userId = userId;
    }

    /**
     * The id stays null until setId is called. This constructor also marks the log as uploaded,
     * while the three-argument constructor leaves uploaded false.
     */
    public AttendanceLog(String session, String userId) {
        this.session = session;
        this.userId = userId;
        uploaded = true;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * A log built from JSON already holds its Student, so the factory lookup only happens for logs
     * created from ids or read from the database.
     */
    public Student getUser() {
        if (user == null)
            user = Factory.getInstance().getStudentFactory().getById(userId);

        return user;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setSwipeType(int swipeType) {
        this.swipeType = swipeType;
    }

    public int getSwipeType() {
        return swipeType;
    }

    public Date getDate() {
        return date;
    }

    public String getSession() {
        return session;
    }
}
