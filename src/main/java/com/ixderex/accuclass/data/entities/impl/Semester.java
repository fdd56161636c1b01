/*
 * Describes an academic term with an id, name, start and end, stored in the "Semester" table. It
 * is filled either by ORMLite through the no-arg constructor or from server JSON, and dates are
 * parsed by DateUtils.formatFromServer.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.data.entities.IEntity;
import com.ixderex.accuclass.utils.DateUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Semester entity.
 */
@DatabaseTable(tableName = "Semester")
public class Semester implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String NAME = "Name";
    public static final String START = "Start";
    public static final String END = "End";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "Name")
    private String name;
    /**
     * DATE_LONG makes ORMLite store the date as a long count of milliseconds rather than as text.
     */
    @DatabaseField(canBeNull = false, columnName = "Start", dataType = DataType.DATE_LONG)
    private Date start;
    @DatabaseField(canBeNull = false, columnName = "End", dataType = DataType.DATE_LONG)
    private Date end;

    public Semester() {}

    /**
     * Unlike most JSON constructors in this package, every key is read with getString. A term
     * missing any of Id, Name, Start or End therefore throws JSONException instead of being built
     * with blanks.
     */
    public Semester(JSONObject object) throws JSONException {
        id = object.getString("Id");
        name = object.getString("Name");
        start = DateUtils.formatFromServer(object.getString("Start"));
        end = DateUtils.formatFromServer(object.getString("End"));
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
