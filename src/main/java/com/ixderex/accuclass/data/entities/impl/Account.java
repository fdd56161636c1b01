/*
 * Holds the signed-in user's profile as an ORMLite row in the "Account" table. Role checks, name
 * formatting and photo access are all derived from the stored columns. The roles column keeps raw
 * JSON and is parsed again on every role query. isInstructor, isTrackerUser and isStudent all go
 * through respondsToRole, which calls getRoles. This means isTrackerUser can parse the same JSON
 * up to three times.
 */
package com.ixderex.accuclass.data.entities.impl;

import android.text.TextUtils;

import com.ixderex.accuclass.data.entities.IEntity;
import com.ixderex.commons.utils.GuidUtils;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Account entity.
 */
@DatabaseTable(tableName = "Account")
public class Account extends AbstractUser implements Serializable, IEntity<String> {

    /**
     * Each of these constants equals the columnName string of a field annotation below, so code
     * can name columns in queries without repeating the string literals.
     */
    public static final String ID = "Id";
    public static final String FIRST_NAME = "FirstName";
    public static final String MIDDLE_NAME = "MiddleName";
    public static final String LAST_NAME = "LastName";
    public static final String PREFERRED_NAME = "PreferredName";
    public static final String EMAIL = "Email";
    public static final String PHONE_NUMBER = "PhoneNumber";
    public static final String STREET_ADDRESS = "StreetAddress";
    public static final String CITY = "City";
    public static final String STATE = "State";
    public static final String ZIP = "Zip";
    public static final String ROLES = "Roles";
    public static final String PHOTO = "Photo";
    public static final String VOICE_RECORDING_URL = "VoiceRecordingUrl";
    public static final String TOKEN = "Token";

    @DatabaseField(canBeNull = false, columnName = "Id", id = true)
    private String id;
    @DatabaseField(canBeNull = false, columnName = "FirstName")
    private String firstName;
    @DatabaseField(columnName = "MiddleName")
    private String middleName;
    @DatabaseField(canBeNull = false, columnName = "LastName")
    private String lastName;
    // Stored in the "Email" column, while the e-mail lives in "PreferredName"
    @DatabaseField(canBeNull = false, columnName = "Email")
    private String preferredName;
    @DatabaseField(canBeNull = false, columnName = "PreferredName")
    private String email;
    @DatabaseField(columnName = "PhoneNumber")
    private String phoneNumber;
    @DatabaseField(columnName = "StreetAddress")
    private String streetAddress;
    @DatabaseField(columnName = "City")
    private String city;
    @DatabaseField(columnName = "State")
    private String state;
    @DatabaseField(columnName = "Zip")
    private String zip;
    @DatabaseField(columnName = "Roles")
    private String roles;
    @DatabaseField(columnName = "Photo")
    private String photo;
    @DatabaseField(columnName = "VoiceRecordingUrl")
    private String voiceRecordingUrl;
    /**
     * This column is required. Within this class only the token constructor assigns it, and rows
     * read back by ORMLite get it from the column.
     */
    @DatabaseField(canBeNull = false, columnName = "Token")
    private String token;

    /**
     * ORMLite builds instances through this no-arg constructor when reading rows and then fills
     * the fields from the columns.
     */
    public Account() {}

    /**
     * Creates a new local account whose id comes from GuidUtils.newUUID. The name, email and other
     * required columns stay null until their setters are called.
     */
    public Account(String token) {
        this.token = token;
        id = GuidUtils.newUUID();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPreferredName(String preferredName) {
        this.preferredName = preferredName;
    }

    public String getPreferredName() {
        return preferredName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getStreetAddress() {
        return streetAddress;
    }

    public void setStreetAddress(String streetAddress) {
        this.streetAddress = streetAddress;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * Roles holds a JSON array of objects, each with a "Name". For example,
     * [{"Name":"Student"},{"Name":"Instructor"}] gives ["Student", "Instructor"]. No roles (null),
     * malformed JSON, or any element without "Name", yields an empty list, even if earlier names
     * were already read.
     */
    public List<String> getRoles() {
        List<String> list;
        try {
            JSONArray array = new JSONArray(roles == null ? "[]" : roles);
            list = new ArrayList<>(array.length());
            // getJSONObject also throws when an element is not an object, so an array such as
            // ["Student"] ends in the catch below and gives an empty list.
            for (int i = 0; i < array.length(); i++)
                list.add(array.getJSONObject(i).getString("Name"));
        } catch (JSONException e) {
            list = new ArrayList<>();
        }
        return list;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String getPhotoUrl() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setVoiceRecordingUrl(String voiceRecordingUrl) {
        this.voiceRecordingUrl = voiceRecordingUrl;
    }

    public String getVoiceRecordingUrl() {
        return voiceRecordingUrl;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as missing. For example, "Ann", null, "Lee" gives
     * "Ann Lee", and "Ann", "Marie", "Lee" gives "Ann Marie Lee".
     */
    @Override public String getFullName() {
        if (TextUtils.isEmpty(getMiddleName()))
            return String.format("%s %s", getFirstName(), getLastName());
        else
            return String.format("%s %s %s", getFirstName(), getMiddleName(), getLastName());
    }

    /**
     * Appends the preferred-name field in parentheses when it is present. For example, "Ann Lee"
     * with "Annie" gives "Ann Lee (Annie)".
     */
    public String getAlias() {
        if (TextUtils.isEmpty(preferredName))
            return getFullName();
        else
            return String.format("%s (%s)", getFullName(), preferredName);
    }

    /**
     * The match is case-insensitive, so a stored role "instructor" answers to "Instructor". The
     * loop stops at the first match and returns false when the role list is empty.
     */
    public boolean respondsToRole(String role) {
        for (String roleName : getRoles())
            if (roleName.toLowerCase().equalsIgnoreCase(role))
                return true;

        return false;
    }

    /**
     * Either of the two instructor role names counts.
     */
    public boolean isInstructor() {
        return respondsToRole("Instructor") || respondsToRole("SingleInstructor");
    }

    /**
     * True for instructors and for accounts that carry the "Administrator" role.
     */
    public boolean isTrackerUser() {
        return isInstructor() || respondsToRole("Administrator");
    }

    public boolean isStudent() {
        return respondsToRole("Student");
    }
}
