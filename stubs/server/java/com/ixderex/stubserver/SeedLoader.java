/*
 * A stand-in for the AccuClass server, for runs and tests: loads the seed data (seed.json) into a
 * Store, turning the seed's relative days and hours into dates around the server's clock.
 */
package com.ixderex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

/**
 * Reads the seed. Times are given relative to today (UTC): "Day" offsets with "Start"/"End" hours
 * ("HH:mm", UTC), or "StartsInMinutes" and "Minutes" relative to now; "StartDay"/"EndDay" for
 * semesters, "DroppedDay" for enrollments, "HoursAgo" for announcements, "PublishedHoursAgo" for
 * polls (absent = not published). Other top-level keys, such as "_about", are ignored.
 */
final class SeedLoader {

    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    private final long now = System.currentTimeMillis();
    private final long today = now - now % DAY;
    private final Store store = new Store();

    static Store load(InputStream in) throws IOException {
        try {
            return new SeedLoader().read(new JSONObject(readAll(in)));
        } catch (JSONException e) {
            throw new IOException("Bad seed: " + e.getMessage(), e);
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private Store read(JSONObject seed) throws JSONException {
        if (seed.has("College")) store.colleges.add(seed.getJSONObject("College"));
        store.settings = seed.optJSONObject("Settings") == null ? new JSONObject() : seed.getJSONObject("Settings");
        copy(seed.optJSONArray("Users"), store.users);
        for (JSONObject u : store.users)
            if (!u.has("CollegeId") && !store.colleges.isEmpty()) u.put("CollegeId", store.colleges.get(0).getString("Id"));
        copy(seed.optJSONArray("Classrooms"), store.classrooms);
        copy(seed.optJSONArray("Classes"), store.classes);
        copy(seed.optJSONArray("Semesters"), store.semesters);
        for (JSONObject s : store.semesters) {
            s.put("Start", Store.format(today + s.optInt("StartDay") * DAY));
            s.put("End", Store.format(today + s.optInt("EndDay") * DAY));
        }
        copy(seed.optJSONArray("Sessions"), store.sessions);
        for (JSONObject s : store.sessions) {
            long start, end;
            if (s.has("StartsInMinutes")) {
                // A session relative to now never starts before today, so that one seeded as
                // happening now is still one of today's sessions just after midnight.
                start = Math.max(today, now - now % MINUTE + s.getLong("StartsInMinutes") * MINUTE);
                end = start + s.optLong("Minutes", 60) * MINUTE;
            } else {
                start = today + s.optInt("Day") * DAY + hours(s.getString("Start"));
                end = today + s.optInt("Day") * DAY + hours(s.getString("End"));
            }
            s.put("StartTime", Store.format(start)).put("EndTime", Store.format(end));
        }
        copy(seed.optJSONArray("Enrollments"), store.enrollments);
        for (JSONObject e : store.enrollments)
            e.put("DroppedOn", e.has("DroppedDay") ? Store.format(today + e.getInt("DroppedDay") * DAY) : "");
        copy(seed.optJSONArray("AttendanceLogs"), store.attendanceLogs);
        for (JSONObject l : store.attendanceLogs) {
            l.put("Id", UUID.randomUUID().toString()).put("Notes", l.optString("Notes"));
            l.put("Date", store.session(l.getString("SessionId")).getString("StartTime")).put("By", "seed");
        }
        JSONArray swipes = seed.optJSONArray("Swipes");
        for (int i = 0; swipes != null && i < swipes.length(); i++) {
            JSONObject s = swipes.getJSONObject(i);
            JSONObject session = store.session(s.getString("SessionId")), user = store.user(s.getString("UserId"));
            long time = Store.parse(session.getString("StartTime")) + s.optLong("MinutesAfterStart") * MINUTE;
            store.addSwipe(time, s.getInt("Type"), user.optString("CardNumber"), user, session, null, "seed", "", "seed");
        }
        copy(seed.optJSONArray("Polls"), store.polls);
        for (JSONObject p : store.polls) {
            Object choices = p.opt("Choices");
            p.put("Choices", choices == null ? "" : choices.toString());
            if (p.has("PublishedHoursAgo")) p.put("PublishDate", Store.format(now - p.getLong("PublishedHoursAgo") * HOUR));
        }
        copy(seed.optJSONArray("PollAnswers"), store.pollAnswers);
        for (JSONObject a : store.pollAnswers) a.put("Id", UUID.randomUUID().toString()).put("Date", Store.format(now - HOUR));
        copy(seed.optJSONArray("Announcements"), store.announcements);
        for (JSONObject a : store.announcements) a.put("Date", Store.format(now - a.optLong("HoursAgo") * HOUR));
        return store;
    }

    private static long hours(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * HOUR + Integer.parseInt(parts[1]) * MINUTE;
    }

    private static void copy(JSONArray from, List<JSONObject> to) throws JSONException {
        for (int i = 0; from != null && i < from.length(); i++) to.add(from.getJSONObject(i));
    }
}
