/*
 * Records a single card swipe in or out at a classroom, stored in the "Swipe" table with an
 * uploaded flag and optional session, user, card number and metadata. The linked Student is held
 * in memory only. It is either supplied through setUser or looked up lazily by userId through the
 * factory.
 */
package com.ixderex.accuclass.data.entities.impl;

import com.ixderex.accuclass.data.entities.IEntity;
import com.ixderex.accuclass.data.factory.Factory;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Swipe")
public class Swipe implements Serializable, IEntity<String> {

    public static final String UPLOADED = "Uploaded";
    public static final String ID = "Id";
    public static final String SESSION = "Session";
    public static final String USER_ID = "UserId";
    public static final String TIME = "Time";
    public static final String TYPE = "Type";
    /**
     * These are the two values used for type, with 0 meaning in and 1 meaning out.
     */
    public static final int IN = 0;
    public static final int OUT = 1;
    public static final String CLASSROOM = "Classroom";
    public static final String CARD_NUMBER = "CardNumber";
    public static final String METADATA = "Metadata";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;

    /**
     * The classroom column is non-null, and neither constructor sets it, so setClassroom has to be
     * called before saving.
     */
    @DatabaseField(canBeNull = false, columnName = "Classroom")
    private String classroom;

    @DatabaseField(columnName = "Session")
    private String session;

    @DatabaseField(columnName = "UserId")
    private String userId;

    @DatabaseField(columnName = "CardNumber")
    private String cardNumber;

    /**
     * The column is non-null and the field is a boxed Integer, so it stays null until setType is
     * called, and getType can return null on unsaved swipes.
     */
    @DatabaseField(canBeNull = false, columnName = "Type")
    private Integer type;

    @DatabaseField(columnName = "Time", dataType = DataType.DATE_LONG)
    private Date time;

    @DatabaseField(columnName = "Uploaded", dataType = DataType.BOOLEAN)
    private boolean uploaded;

    @DatabaseField(columnName = "Metadata")
    private String metadata;

    /**
     * This field is not a column. It caches the Student for getUser and setUser.
     */
    private Student user;

    public Swipe() {}

    /**
     * The uploaded flag starts true here, while the no-arg constructor leaves it false. The id and
     * classroom stay unset until their setters are called.
     */
    public Swipe(String userId) {
        this.userId = userId;
        uploaded = true;
    }

    @Override
    public String getId() {
        return id;
    }

    public Student getUser() {
        if (user == null)
            user = Factory.getInstance().getStudentFactory().getById(userId);

        return user;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public Date getTime() {
        return time;
    }

    public Integer getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public void setClassroom(String classroom) {
        this.classroom = classroom;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /**
     * Sets userId and the cached Student together so they refer to the same person, and getUser
     * then returns this object without a factory lookup.
     */
    public void setUser(Student user) {
        this.userId = user.getId();
        this.user = user;
    }

    public String getSession() {
        return session;
    }

    public String getClassroom() {
        return classroom;
    }
}
