/*
 * Represents a class as an id, code and name row in the "Clazz" table. It can be built from ids or
 * from a server JSON object, and equality is by id.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.data.entities.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "Clazz")
public class Clazz implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String CODE = "Code";
    public static final String NAME = "Name";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "Code")
    private String code;
    @DatabaseField(canBeNull = false, columnName = "Name")
    private String name;

    public Clazz() {}

    public Clazz(String id, String code, String name) {
        this.id = id;
        this.code = code;
        this.name = name;
    }

    /**
     * All three keys are required. getString throws JSONException if any of them is missing, so a
     * partial object never yields a Clazz.
     */
    public Clazz(JSONObject object) throws JSONException {
        id = object.getString("Id");
        code = object.getString("Code");
        name = object.getString("Name");
    }

    /**
     * Equality uses only the id, so the same id with a different code or name still counts as
     * equal.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Clazz && getId().equals(((Clazz) o).getId());
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}
