/*
 * A stand-in for the AccuClass server, for runs and tests: the in-memory data of the stub server
 * (the seed plus everything the app sends) and the rules that work on it.
 */
package com.ixderex.stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Everything the server knows. Records are JSONObjects keyed like the app's JSON ("Id", "ClassId",
 * ...); dates are strings in the app's server format, UTC. Tests may read every public list and map.
 */
public class Store {

    /** The app's server date format (utils.DateUtils.SERVER_FORMAT), always in UTC. */
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /** Swipe types as the app uses them (data.entities.impl.Swipe). */
    public static final int IN = 0, OUT = 1;
    /** How long before its start and after its end a session still takes QR and card swipes. */
    static final long SESSION_MARGIN = 15 * 60 * 1000L;

    public final List<JSONObject> colleges = list(), users = list(), semesters = list(), classes = list(),
            classrooms = list(), sessions = list(), enrollments = list(), polls = list(), announcements = list();
    /** Tenant settings: AttendanceStatuses (JSON array), SendDiagnostics, ... */
    public JSONObject settings = new JSONObject();

    /** What the app sent: {Id,Time,Type,CardNumber,UserId,SessionId,ClassroomId,Source,Device,By}. */
    public final List<JSONObject> swipes = list();
    /** attendancelog.save calls in order: {Id,SessionId,UserId ("" = whole session),Status,Notes,Date,Device,By}. */
    public final List<JSONObject> attendanceLogs = list();
    /** {Id,PollId,UserId,Answer,Date}. */
    public final List<JSONObject> pollAnswers = list();
    /** {Id,Kind (photo|recording|diagnostics),UserId,ContentType,Size,Date}; the bytes are in files. */
    public final List<JSONObject> uploads = list();
    /** {UserId,DeviceToken,Platform,DeviceName}. */
    public final List<JSONObject> pushRegistrations = list();
    /** Pushes the server would send: {Type,Id,Data,Title,Body,Users[],Devices[]}. */
    public final List<JSONObject> pushes = list();
    /** Accepted password-change requests: {UserId,Email,Date}. */
    public final List<JSONObject> passwordRequests = list();

    public final Map<String, String> tokens = new ConcurrentHashMap<>(); // session token -> user id
    public final Map<String, String> beacons = new ConcurrentHashMap<>(); // session id -> beacon UUID while enabled
    public final Map<String, String> captchas = new ConcurrentHashMap<>(); // captcha token -> expected answer
    public final Map<String, String> captchaTexts = new ConcurrentHashMap<>(); // captcha token -> challenge shown
    public final Map<String, byte[]> files = new ConcurrentHashMap<>(); // upload id -> bytes (served at /files/{id})
    public final Map<String, String> fileTypes = new ConcurrentHashMap<>(); // upload id -> content type

    private final String secret = UUID.randomUUID().toString();
    final SecureRandom random = new SecureRandom();

    private static List<JSONObject> list() {
        return new CopyOnWriteArrayList<>();
    }

    // ---- dates

    private static SimpleDateFormat formatter() {
        SimpleDateFormat f = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String format(long millis) {
        return formatter().format(millis);
    }

    /** Parses the server format (extra characters such as ".123Z" are ignored); -1 when unparsable. */
    public static long parse(String date) {
        if (date == null || date.length() < 19) return -1;
        try {
            return formatter().parse(date.substring(0, 19)).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    // ---- look-ups

    public static JSONObject byId(List<JSONObject> list, String id) {
        if (id == null) return null;
        for (JSONObject o : list) if (id.equals(o.optString("Id"))) return o;
        return null;
    }

    public JSONObject user(String id) {
        return byId(users, id);
    }

    public JSONObject session(String id) {
        return byId(sessions, id);
    }

    public JSONObject clazz(String id) {
        return byId(classes, id);
    }

    public JSONObject userByCard(String card) {
        for (JSONObject u : users) if (!card.isEmpty() && card.equals(u.optString("CardNumber"))) return u;
        return null;
    }

    public List<JSONObject> usersByEmail(String email) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : users) if (u.optString("Email").equalsIgnoreCase(email.trim())) out.add(u);
        return out;
    }

    public JSONObject collegeByDomain(String domain) {
        for (JSONObject c : colleges)
            if (c.optString("DomainName").equalsIgnoreCase(domain.trim())) return c;
        return null;
    }

    /** The user of a session token, or null. */
    public JSONObject userOfToken(String token) {
        String id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    /** Issues a new random session token for a user, as login does; tests may use it directly. */
    public String issueToken(String userId) {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        tokens.put(token.toString(), userId);
        return token.toString();
    }

    // ---- roles and scope

    public static boolean hasRole(JSONObject user, String role) {
        JSONArray roles = user.optJSONArray("Roles");
        for (int i = 0; roles != null && i < roles.length(); i++)
            if (roles.optString(i).equalsIgnoreCase(role)) return true;
        return false;
    }

    public static boolean isInstructor(JSONObject user) {
        return hasRole(user, "Instructor") || hasRole(user, "SingleInstructor");
    }

    public static boolean isTracker(JSONObject user) {
        return isInstructor(user) || hasRole(user, "Administrator");
    }

    /** Enrollments of a class; dropped ones too when withDropped. */
    public List<JSONObject> enrollmentsOf(String classId, boolean withDropped) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : enrollments)
            if (e.optString("ClassId").equals(classId) && (withDropped || e.optString("DroppedOn").isEmpty())) out.add(e);
        return out;
    }

    /** The students (user records) currently enrolled in a class. */
    public List<JSONObject> enrolled(String classId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject e : enrollmentsOf(classId, false)) {
            JSONObject u = user(e.optString("UserId"));
            if (u != null) out.add(u);
        }
        return out;
    }

    public boolean isEnrolled(String userId, String classId) {
        for (JSONObject e : enrollmentsOf(classId, false)) if (e.optString("UserId").equals(userId)) return true;
        return false;
    }

    /** Classes a user may see: all for administrators, taught ones for instructors, enrolled ones for students. */
    public List<JSONObject> classesOf(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        String id = user.optString("Id");
        for (JSONObject c : classes) {
            JSONArray instructors = c.optJSONArray("Instructors");
            boolean teaches = false;
            for (int i = 0; instructors != null && i < instructors.length(); i++)
                teaches |= id.equals(instructors.optString(i));
            if (hasRole(user, "Administrator") || (teaches && isInstructor(user)) || isEnrolled(id, c.optString("Id")))
                out.add(c);
        }
        return out;
    }

    public boolean canSee(JSONObject user, String classId) {
        for (JSONObject c : classesOf(user)) if (c.optString("Id").equals(classId)) return true;
        return false;
    }

    // ---- attendance

    /** The class's own attendance statuses, or the college's. */
    public JSONArray statusesOf(String classId) {
        JSONObject c = clazz(classId);
        JSONArray own = c == null ? null : c.optJSONArray("AttendanceStatuses");
        if (own != null && own.length() > 0) return own;
        JSONArray all = settings.optJSONArray("AttendanceStatuses");
        return all == null ? new JSONArray() : all;
    }

    public boolean isStatus(String classId, String key) {
        JSONArray statuses = statusesOf(classId);
        for (int i = 0; i < statuses.length(); i++)
            if (key.equals(statuses.optJSONObject(i).optString("key"))) return true;
        return false;
    }

    /**
     * The attendance record in force for a user in a session: the last record for that user or
     * for the whole session (a whole-session record replaces everyone's), or null.
     */
    public JSONObject logOf(String sessionId, String userId) {
        JSONObject found = null;
        for (JSONObject log : attendanceLogs) {
            String u = log.optString("UserId");
            if (log.optString("SessionId").equals(sessionId) && (u.isEmpty() || u.equals(userId))) found = log;
        }
        return found;
    }

    /**
     * A user's status key in a session: the recorded one; with no record, the class's first
     * (default) status if the user swiped in, else "".
     */
    public String statusOf(JSONObject session, String userId) {
        JSONObject log = logOf(session.optString("Id"), userId);
        if (log != null) return log.optString("Status");
        JSONObject swipe = lastSwipe(session.optString("Id"), userId, null);
        JSONArray statuses = statusesOf(session.optString("ClassId"));
        if (swipe == null || statuses.length() == 0) return "";
        return statuses.optJSONObject(0).optString("key");
    }

    // ---- swipes

    /** The last swipe of a user (by id, or by card number when the card is unknown) in a session. */
    public JSONObject lastSwipe(String sessionId, String userId, String card) {
        JSONObject last = null;
        for (JSONObject s : swipes) {
            boolean who = userId != null ? userId.equals(s.optString("UserId"))
                    : card != null && card.equals(s.optString("CardNumber"));
            if (who && s.optString("SessionId").equals(sessionId == null ? "" : sessionId)) last = s;
        }
        return last;
    }

    /** The type that toggles the user's state in a session: in, unless the last swipe was in. */
    public int nextType(String sessionId, String userId, String card) {
        JSONObject last = lastSwipe(sessionId, userId, card);
        return last != null && last.optInt("Type") == IN ? OUT : IN;
    }

    public JSONObject addSwipe(long time, int type, String card, JSONObject user, JSONObject session,
                               String classroomId, String source, String device, String by) throws JSONException {
        JSONObject s = new JSONObject()
                .put("Id", UUID.randomUUID().toString())
                .put("Time", format(time))
                .put("Type", type)
                .put("CardNumber", card == null ? "" : card)
                .put("UserId", user == null ? "" : user.optString("Id"))
                .put("SessionId", session == null ? "" : session.optString("Id"))
                .put("ClassroomId", session != null ? session.optString("ClassroomId") : classroomId == null ? "" : classroomId)
                .put("Source", source)
                .put("Device", device == null ? "" : device)
                .put("By", by == null ? "" : by);
        swipes.add(s);
        return s;
    }

    /** Whether a session takes sign-ins at a time: from 15 minutes before it starts to 15 after it ends. */
    public static boolean isOpen(JSONObject session, long time) {
        return parse(session.optString("StartTime")) - SESSION_MARGIN <= time
                && time <= parse(session.optString("EndTime")) + SESSION_MARGIN;
    }

    /** The session held in a classroom at a time, or null. */
    public JSONObject sessionAt(String classroomId, long time) {
        for (JSONObject s : sessions)
            if (s.optString("ClassroomId").equals(classroomId) && isOpen(s, time)) return s;
        return null;
    }

    // ---- QR codes and beacons

    /** The code a classroom's QR shows for a session; swipe.savebyqr accepts it while the session is open. */
    public String qrCodeFor(String sessionId) {
        return "ACCUCLASS:" + sessionId + ":" + sign(sessionId);
    }

    /** The session a QR code stands for, or null when the code was not made by this server. */
    public JSONObject sessionOfQr(String code) {
        String[] parts = code == null ? new String[0] : code.trim().split(":");
        if (parts.length != 3 || !parts[0].equals("ACCUCLASS") || !parts[2].equals(sign(parts[1]))) return null;
        return session(parts[1]);
    }

    private String sign(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((secret + "|" + text).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (int i = 0; i < 8; i++) out.append(String.format("%02x", hash[i]));
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The beacon UUID session.enablebeacon gave a session, or null while it is disabled. */
    public String beaconFor(String sessionId) {
        return beacons.get(sessionId);
    }

    public JSONObject sessionOfBeacon(String uuid) {
        for (Map.Entry<String, String> e : beacons.entrySet())
            if (e.getValue().equalsIgnoreCase(uuid == null ? "" : uuid.trim())) return session(e.getKey());
        return null;
    }

    // ---- pushes

    /** Records the push the server would send to the registered devices of some users. */
    public void push(String type, String id, String data, String title, String body, List<JSONObject> to)
            throws JSONException {
        JSONArray userIds = new JSONArray(), devices = new JSONArray();
        for (JSONObject u : to) {
            userIds.put(u.optString("Id"));
            for (JSONObject r : pushRegistrations)
                if (r.optString("UserId").equals(u.optString("Id"))) devices.put(r.optString("DeviceToken"));
        }
        pushes.add(new JSONObject().put("Type", type).put("Id", id).put("Data", data == null ? "" : data)
                .put("Title", title).put("Body", body == null ? "" : body).put("Users", userIds).put("Devices", devices));
    }
}
