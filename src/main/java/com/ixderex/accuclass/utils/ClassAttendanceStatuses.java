/*
 * Attendance statuses for one class, parsed once at construction from JSON stored under a prefix
 * plus the class id. When the class has no stored statuses, the general list is used instead.
 * Statuses are found by index or key, and the first one is the default. The static save and
 * isLoaded work on the per-class stored entry without building an instance.
 */
package com.ixderex.accuclass.utils;

import com.ixderex.commons.utils.StorageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ClassAttendanceStatuses {

    private static final String ATTENDANCE_STATUSES_CLASS_KEY = "AttendanceStatuses_";

    private String classId;
    private List<AttendanceStatus> statuses = new ArrayList<>();

    public ClassAttendanceStatuses(String classId) {
        this.classId = classId;
        this.load();
    }

    private void load() {
        JSONArray availableStatuses = this.getAvailableStatuses();
        List<AttendanceStatus> statuses = new ArrayList<>(availableStatuses.length());

        try {
            // Parsing stops at the first bad entry; for example, in a three-item array whose
            // second item has no color, only the first status is kept.
            for (int i = 0; i < availableStatuses.length(); ++i) {
                statuses.add(new AttendanceStatus(availableStatuses.getJSONObject(i)));
            }
        } catch (JSONException e) {
            /** Let this go. It keeps the statuses parsed so far
             * instead of throwing the error. */
        }

        this.statuses = statuses;
    }

    public List<AttendanceStatus> getAll() {
        // Returns a copy, so callers cannot change the list this object uses for lookups.
        return new ArrayList<>(this.statuses);
    }

    public AttendanceStatus get(int index) {
        // The index is not checked here; an out-of-range index throws from the list.
        return this.statuses.get(index);
    }

    public int size() {
        return this.statuses.size();
    }

    public boolean isEmpty() {
        return this.size() == 0;
    }

    /**
     * Will return an unknown AttendanceStatus if none
     * is available by provided key.
     */
    public AttendanceStatus getByKey(String key) {
        for (AttendanceStatus status: this.statuses) {
            if (status.key.equals(key)) return status;
        }

        return AttendanceStatus.unknown();
    }

    public AttendanceStatus defaultStatus() {
        // Returns null when there are no statuses, unlike getByKey, which falls back to the
        // unknown status.
        if (!this.statuses.isEmpty()) return this.statuses.get(0);
        return null;
    }

    public static void save(String data, String classId) {
        // For a class id of 42 the storage key is AttendanceStatuses_42.
        StorageUtils.setString(ATTENDANCE_STATUSES_CLASS_KEY.concat(classId), data);
    }

    public static boolean isLoaded(String classId) {
        // Only the per-class entry is checked; the general fallback list is ignored here.
        JSONArray statuses = StorageUtils
                .getJSONArray(ATTENDANCE_STATUSES_CLASS_KEY.concat(classId));

        /**
         * An empty array counts as not loaded.
         */
        return statuses.length() > 0;
    }

    /**
     * Will return the general AttendanceStatuses if there are
     * none recorded for this class.
     */
    private JSONArray getAvailableStatuses() {
        String key = ATTENDANCE_STATUSES_CLASS_KEY.concat(this.classId);
        JSONArray statuses = StorageUtils.getJSONArray(key);

        if (statuses.length() > 0) return statuses;
        return StorageUtils.getJSONArray("AttendanceStatuses");
    }

}
