/*
 * Represents a person who attends classes, stored in the "User" table and built from server JSON
 * or from a bare card number. Display text is derived in getFullName from whichever name data is
 * present, falling back to the card number. The preferred name and voice recording URL come only
 * from JSON and are not columns, so they are null on rows read from the database.
 */
package com.ixderex.accuclass.data.entities.impl;

import android.text.TextUtils;

import com.ixderex.accuclass.data.entities.IEntity;
import com.ixderex.commons.utils.GuidUtils;
import com.ixderex.commons.utils.StringUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(tableName = "User")
public class Student extends AbstractUser implements Serializable, IEntity<String> {

    public static final String ID = "Id";
    public static final String CUSTOM_ID = "CustomId";
    public static final String CARD_NUMBER = "CardNumber";
    public static final String FIRST_NAME = "FirstName";
    public static final String MIDDLE_NAME = "MiddleName";
    public static final String LAST_NAME = "LastName";
    public static final String PREFERRED_NAME = "PreferredName";
    public static final String EMAIL = "Email";
    public static final String PHOTO = "Photo";
    public static final String PHOTO_URL = "PhotoUrl";
    public static final String FULL_NAME = "FullName";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(columnName = "CustomId")
    private String customId;
    @DatabaseField(columnName = "CardNumber")
    private String cardNumber;
    @DatabaseField(columnName = "FirstName")
    private String firstName;
    @DatabaseField(columnName = "MiddleName")
    private String middleName;
    @DatabaseField(columnName = "LastName")
    private String lastName;
    @DatabaseField(columnName = "FullName")
    private String fullName;
    private String preferredName;
    @DatabaseField(columnName = "Email")
    private String email;
    @DatabaseField(columnName = "PhotoUrl")
    private String photoUrl;
    /**
     * The photo image itself is kept here as a byte-array blob, separate from the photoUrl column.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY, columnName = "Photo")
    private byte[] photo;

    private String voiceRecordingUrl;

    public Student() {}

    /**
     * Only "Id" is required. The other keys use optString, which gives "" for absent keys, and the
     * TextUtils.isEmpty checks in getFullName and getAlias treat that the same as null.
     */
    public Student(JSONObject object) throws JSONException {
        id = object.getString("Id");
        customId = object.optString("CustomId");
        firstName = object.optString("FirstName");
        middleName = object.optString("MiddleName");
        lastName = object.optString("LastName");
        fullName = object.optString("FullName");
        preferredName = object.optString("PreferredName");
        email = object.optString("Email");
        cardNumber = object.optString("CardNumber");
        photoUrl = StringUtils.url(object.optString("PhotoUrl"));
        voiceRecordingUrl = StringUtils.url(object.optString("VoiceRecordingUrl"));
    }

    /**
     * This constructor is for a card number with no known user. It creates an id from
     * GuidUtils.newUUID and leaves all name fields null, so getFullName returns the card number.
     */
    public Student(String cardNumber) {
        id = GuidUtils.newUUID();
        this.cardNumber = cardNumber;
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The order is: a non-empty fullName; then first, middle and last names when a first name
     * exists; then the card number. For example, fullName "" with "Ann", "", "Lee" gives "Ann
     * Lee", and empty names with card number "1234" give "1234".
     */
    @Override
    public String getFullName() {
        if (!TextUtils.isEmpty(fullName))
            return fullName;
        else if (!TextUtils.isEmpty(firstName)) {
            if (TextUtils.isEmpty(middleName))
                return String.format("%s %s", firstName, lastName);
            else
                return String.format("%s %s %s", firstName, middleName, lastName);
        } else
            return cardNumber;
    }

    /**
     * A preferred name is only present for students built from JSON, because the field is not
     * persisted.
     */
    public String getAlias() {
        if (TextUtils.isEmpty(preferredName))
            return getFullName();
        else
            return String.format("%s (%s)", getFullName(), preferredName);
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public String getEmail() {
        return email;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getVoiceRecordingUrl() {
        return voiceRecordingUrl;
    }
}
