/*
 * Maps a classroom row of an id and a name in the "Classroom" table, with identity defined by the
 * id alone.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.data.entities.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "Classroom")
public class Classroom implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String NAME = "Name";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "Name")
    private String name;

    public Classroom() {}

    public Classroom(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Two classrooms are equal when their ids match, whatever their names are. Any object that is
     * not a Classroom is unequal.
     */
    @Override public boolean equals(Object o) {
        return o instanceof Classroom && getId().equals(((Classroom) o).getId());
    }

    @Override
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
