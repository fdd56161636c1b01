/*
 * Links a user to a class in the "Enrollment" table, with an optional date when the user dropped
 * the class. Rows built from server JSON get a locally generated id and take the user id from the
 * JSON object. The owning class has to be set separately.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.data.entities.IEntity;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.commons.utils.GuidUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Enrollment")
public class Enrollment implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String CLAZZ = "Clazz";
    public static final String USER_ID = "UserId";
    public static final String DROPPED_ON = "DroppedOn";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "Clazz")
    private String clazz;
    @DatabaseField(canBeNull = false, columnName = "UserId")
    private String userId;
    @DatabaseField(columnName = "DroppedOn", dataType = DataType.DATE_LONG)
    private Date droppedOn;

    /**
     * No shown code assigns this field, and it has no column annotation, so it is never persisted.
     */
    private Student user;

    public Enrollment() {}

    /**
     * The JSON describes the enrolled user, which is why its "Id" becomes userId while the row's
     * own id comes from GuidUtils.newUUID. The Clazz column is non-null and is not set here, so
     * setClazz has to be called before saving. A missing "DroppedOn" passes "" to
     * DateUtils.formatFromServer.
     */
    public Enrollment(JSONObject object) throws JSONException {
        id = GuidUtils.newUUID();
        userId = object.getString("Id");
        droppedOn = DateUtils.formatFromServer(object.optString("DroppedOn"));
    }

    @Override
    public String getId() {
        return id;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getUserId() {
        return userId;
    }
}
