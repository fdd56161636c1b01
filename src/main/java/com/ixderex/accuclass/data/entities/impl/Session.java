/*
 * Models one scheduled meeting of a class in a classroom, between a start time and an end time,
 * stored in the "Session" table. The class itself is resolved lazily by classId through the
 * factory. getName prefers a JSON-supplied name and otherwise falls back to the class name.
 * Equality is by id.
 */
package com.ixderex.accuclass.data.entities.impl;

import android.text.TextUtils;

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

@DatabaseTable(tableName = "Session")
public class Session implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String CLASSROOM_ID = "ClassroomId";
    public static final String CLASS_ID = "ClassId";
    public static final String START_TIME = "StartTime";
    public static final String END_TIME = "EndTime";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "ClassId")
    private String classId;
    @DatabaseField(canBeNull = false, columnName = "ClassroomId")
    private String classroomId;
    @DatabaseField(canBeNull = false, columnName = "StartTime", dataType = DataType.DATE_LONG)
    private Date startTime;
    @DatabaseField(canBeNull = false, columnName = "EndTime", dataType = DataType.DATE_LONG)
    private Date endTime;

    /**
     * This field is not a column, so sessions read back from the database have no name and getName
     * always falls back to the class name for them.
     */
    private String name;
    private Clazz clazz;

    public Session() {}

    /**
     * Only "Id" is required. The other keys use optString, so an absent ClassId or ClassroomId
     * becomes "" rather than null, and absent times pass "" to DateUtils.formatFromServer.
     */
    public Session(JSONObject object) throws JSONException {
        id = object.getString("Id");
        classId = object.optString("ClassId");
        classroomId = object.optString("ClassroomId");
        startTime = DateUtils.formatFromServer(object.optString("StartTime"));
        endTime = DateUtils.formatFromServer(object.optString("EndTime"));
        name = object.optString("Name");
    }

    @Override
    public String getId() {
        return id;
    }

    public String getClassId() {
        return classId;
    }

    /**
     * The first call looks the class up by classId and caches it, so later calls reuse the same
     * Clazz instance.
     */
    public Clazz getClazz() {
        if (clazz == null)
            clazz = Factory.getInstance().getClassFactory().getById(classId);

        return clazz;
    }

    public String getClassroomId() {
        return classroomId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    /**
     * An empty or null name triggers getClazz, which may go to the factory on first use.
     */
    public String getName() {
        if (TextUtils.isEmpty(name))
            return getClazz().getName();
        else
            return name;
    }

    /**
     * Sessions with the same id are equal even if their times or names differ.
     */
    @Override public boolean equals(Object o) {
        return o != null && o instanceof Session && getId().equals(((Session) o).getId());
    }
}
