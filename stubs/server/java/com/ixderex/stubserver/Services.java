/*
 * A stand-in for the AccuClass server, for runs and tests: one handler per service name the app
 * calls, working on the Store, answering the JSON fields the app's response classes read.
 */
package com.ixderex.stubserver;

import static com.ixderex.stubserver.StubServer.ApiError.business;

import com.ixderex.stubserver.StubServer.ApiError;
import com.ixderex.stubserver.StubServer.Handler;
import com.ixderex.stubserver.StubServer.Req;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The services, registered by name. Every handler runs while holding the store's lock. */
final class Services {

    private static final Comparator<JSONObject> BY_NAME = Comparator
            .comparing((JSONObject u) -> u.optString("LastName").toLowerCase())
            .thenComparing(u -> u.optString("FirstName").toLowerCase())
            .thenComparing(u -> u.optString("Id"));

    private final Store store;

    Services(Store store) {
        this.store = store;
    }

    void register(Map<String, Handler> m) {
        m.put("login", this::login);
        m.put("checkreadytologin", this::checkReadyToLogin);
        m.put("checktoken", r -> json("IsValid", store.userOfToken(r.q("authenticationtoken")) != null));
        m.put("my.profile", r -> results(new JSONArray().put(profile(auth(r), r))));
        m.put("my.saveprofile", r -> {
            String name = r.h("preferredname");
            if (name == null) throw business("preferredname is required.");
            auth(r).put("PreferredName", name.trim());
            return new JSONObject();
        });
        m.put("user.get", this::userGet);
        m.put("user.list", this::userList);
        m.put("user.loadmyphoto", r -> upload(r, "photo"));
        m.put("user.saverecording", r -> upload(r, "recording"));
        m.put("support.uploaddb", r -> upload(r, "diagnostics"));
        m.put("user.requestpwdchange", this::requestPasswordChange);
        m.put("captcha.getchallenge", this::captcha);
        m.put("push.register", this::pushRegister);
        m.put("push.deregister", r -> { // works without a valid session: the app deregisters while signing out
            String device = need(r.h("devicetoken"), "The device token");
            store.pushRegistrations.removeIf(x -> x.optString("DeviceToken").equals(device));
            return new JSONObject();
        });
        m.put("setting.get", this::settingGet);
        m.put("class.getsettings", r -> json("AttendanceStatuses", store.statusesOf(classFor(auth(r), r.q("id")).optString("Id")).toString()));
        m.put("class.listsettings", this::classListSettings);
        m.put("semester.list", this::semesterList);
        m.put("session.list", this::sessionList);
        m.put("enrollment.getclass", this::enrollmentGetClass);
        m.put("enrollment.getmine", this::enrollmentGetMine);
        m.put("attendancelog.list", this::attendanceLogList);
        m.put("attendancelog.listclass", this::attendanceLogListClass);
        m.put("attendancelog.listmyclasses", this::attendanceLogListMyClasses);
        m.put("attendancelog.save", this::attendanceLogSave);
        m.put("swipe.save", r -> swipe(r, false));
        m.put("swipe.savewithouttype", r -> swipe(r, true));
        m.put("swipe.savebyqr", this::swipeByQr);
        m.put("swipe.savebybeacon", this::swipeByBeacon);
        m.put("session.getbeacon", r -> results(new JSONArray().put(nz(store.beaconFor(sessionFor(auth(r), r.q("id")).optString("Id"))))));
        m.put("session.enablebeacon", this::sessionEnableBeacon);
        m.put("session.disablebeacon", this::sessionDisableBeacon);
        m.put("poll.list", this::pollList);
        m.put("poll.listmine", this::pollListMine);
        m.put("poll.get", r -> {
            JSONObject me = auth(r);
            return results(new JSONArray().put(poll(pollFor(me, r.q("id")), me, r)));
        });
        m.put("poll.publish", r -> publish(r, true));
        m.put("poll.unpublish", r -> publish(r, false));
        m.put("poll.getsummary", this::pollSummary);
        m.put("pollanswer.save", this::pollAnswerSave);
        m.put("pollanswer.gettextanswers", this::pollTextAnswers);
        m.put("pollanswer.getusers", this::pollAnswerUsers);
        m.put("announcement.listmine", this::announcementListMine);
        m.put("announcement.get", this::announcementGet);
        m.put("announcement.send", this::announcementSend);
        m.put("search", this::search);
    }

    // ---- helpers

    private static JSONObject json(String key, Object value) throws JSONException {
        return new JSONObject().put(key, value);
    }

    private static JSONObject results(JSONArray results) throws JSONException {
        return json("results", results);
    }

    /** A required parameter, trimmed. */
    private static String need(String value, String what) throws ApiError {
        if (value == null || value.trim().isEmpty()) throw business(what + " is required.");
        return value.trim();
    }

    /** A body field as text; "" when missing or null. */
    private static String str(JSONObject body, String key) {
        return body.isNull(key) ? "" : body.optString(key).trim();
    }

    /** A new object with some text fields of another. */
    private static JSONObject pick(JSONObject from, String... keys) throws JSONException {
        JSONObject out = new JSONObject();
        for (String key : keys) out.put(key, from.optString(key));
        return out;
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private static int number(String value, int fallback, String what) throws ApiError {
        if (value == null || value.trim().isEmpty()) return fallback;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw business(what + " must be a number.");
        }
    }

    /** One page of a list, as the headers from and count ask (no count = to the end). */
    private static <T> List<T> page(Req r, List<T> all) throws ApiError {
        int from = number(r.h("from"), 0, "from"), count = number(r.h("count"), all.size(), "count");
        if (from < 0 || count < 0) throw business("from and count cannot be negative.");
        int start = Math.min(from, all.size());
        return all.subList(start, (int) Math.min(all.size(), (long) start + count));
    }

    private static List<JSONObject> sorted(List<JSONObject> list, Comparator<JSONObject> order) {
        List<JSONObject> out = new ArrayList<>(list);
        out.sort(order);
        return out;
    }

    private static Comparator<JSONObject> by(String key) {
        return Comparator.comparing((JSONObject o) -> o.optString(key)).thenComparing(o -> o.optString("Id"));
    }

    /** The signed-in user of the token header, or SessionExpired / AgreementNotAccepted. */
    private JSONObject auth(Req r) throws ApiError {
        JSONObject user = store.userOfToken(r.h("token"));
        if (user == null) throw new ApiError(412, "SessionExpired", "Your session has expired. Please sign in again.");
        if (!user.optBoolean("AgreementAccepted", true))
            throw new ApiError(412, "AgreementNotAccepted", "Please accept the terms of use on the college's web site first.");
        return user;
    }

    private JSONObject tracker(Req r) throws ApiError {
        JSONObject user = auth(r);
        if (!Store.isTracker(user)) throw business("Only instructors and administrators can do this.");
        return user;
    }

    private JSONObject classFor(JSONObject user, String id) throws ApiError {
        JSONObject c = store.clazz(need(id, "The class"));
        if (c == null || !store.canSee(user, id)) throw business("There is no class " + id + ".");
        return c;
    }

    private JSONObject sessionFor(JSONObject user, String id) throws ApiError {
        JSONObject s = store.session(need(id, "The session"));
        if (s == null || !store.canSee(user, s.optString("ClassId"))) throw business("There is no session " + id + ".");
        return s;
    }

    private static String fullName(JSONObject u, boolean lastFirst) {
        String first = (u.optString("FirstName") + " " + u.optString("MiddleName")).trim();
        return lastFirst ? u.optString("LastName") + ", " + first : (first + " " + u.optString("LastName")).trim();
    }

    /** A user as the app's Student reads it. */
    private static JSONObject student(JSONObject u, Req r, boolean lastFirst) throws JSONException {
        return pick(u, "Id", "CustomId", "CardNumber", "FirstName", "MiddleName", "LastName", "PreferredName", "Email")
                .put("FullName", fullName(u, lastFirst))
                .put("PhotoUrl", r.url(u.optString("PhotoUrl")))
                .put("VoiceRecordingUrl", r.url(u.optString("VoiceRecordingUrl")));
    }

    private static JSONObject profile(JSONObject u, Req r) throws JSONException {
        JSONObject out = student(u, r, false);
        for (String key : new String[]{"PhoneNumber", "StreetAddress", "City", "State", "ZipCode"}) out.put(key, u.optString(key));
        JSONArray roles = new JSONArray(), names = u.optJSONArray("Roles");
        for (int i = 0; names != null && i < names.length(); i++) roles.put(json("Name", names.optString(i)));
        return out.put("Roles", roles);
    }

    /** A session as the app reads it; Name is the session's own, else its class's. */
    private JSONObject sessionJson(JSONObject s) throws JSONException {
        JSONObject c = store.clazz(s.optString("ClassId")), room = Store.byId(store.classrooms, s.optString("ClassroomId"));
        String name = s.optString("Name").isEmpty() && c != null ? c.optString("Name") : s.optString("Name");
        return pick(s, "Id", "ClassId", "ClassroomId", "StartTime", "EndTime").put("Name", name).put("ClassCode", c == null ? "" : c.optString("Code"))
                .put("ClassName", c == null ? "" : c.optString("Name"))
                .put("ClassroomName", room == null ? "" : room.optString("Name"));
    }

    // ---- sign-in and profile

    private JSONObject login(Req r) throws Exception {
        if (!"token".equals(r.h("method"))) throw business("Unsupported login method.");
        String domain = need(r.h("domain"), "The college"), email = need(r.h("username"), "The e-mail");
        String password = need(r.h("password"), "The password");
        JSONObject college = store.collegeByDomain(domain);
        if (college == null) throw business("There is no college " + domain + ".");
        for (JSONObject u : store.usersByEmail(email))
            if (u.optString("CollegeId").equals(college.optString("Id")) && password.equals(u.optString("Password")))
                return json("token", store.issueToken(u.getString("Id")));
        throw business("Wrong e-mail or password.");
    }

    private JSONObject checkReadyToLogin(Req r) throws Exception {
        String email = need(r.h("username"), "The e-mail");
        List<JSONObject> found = store.usersByEmail(email);
        if (found.isEmpty()) throw business("There is no account for " + email + ".");
        JSONArray accounts = new JSONArray();
        for (JSONObject u : found) {
            JSONObject c = Store.byId(store.colleges, u.optString("CollegeId"));
            if (c != null)
                accounts.put(pick(c, "Id", "DomainName", "Name").put("LogoUrl", r.url(c.optString("LogoUrl"))));
        }
        JSONObject u = found.get(0);
        return new JSONObject().put("Id", u.optString("Id")).put("FullName", fullName(u, false))
                .put("PhotoUrl", r.url(u.optString("PhotoUrl"))).put("Accounts", accounts);
    }

    private JSONObject userGet(Req r) throws Exception {
        JSONObject me = auth(r), u = store.user(need(r.h("id"), "The user"));
        if (u == null || !(Store.isTracker(me) || u == me)) throw business("There is no user " + r.h("id") + ".");
        return results(new JSONArray().put(student(u, r, false)));
    }

    private JSONObject userList(Req r) throws Exception {
        JSONObject me = tracker(r);
        List<JSONObject> all = new ArrayList<>();
        for (JSONObject u : store.users) if (u.optString("CollegeId").equals(me.optString("CollegeId"))) all.add(u);
        JSONArray out = new JSONArray();
        for (JSONObject u : page(r, sorted(all, BY_NAME))) out.put(student(u, r, false));
        return results(out);
    }

    /** Stores uploaded bytes; a photo (with autosave) or recording becomes the user's. */
    private JSONObject upload(Req r, String kind) throws Exception {
        JSONObject u = auth(r);
        if (r.body.length == 0) throw business("No file was uploaded.");
        String type = nz(r.h("Content-Type"));
        if (type.isEmpty() || type.startsWith("application/x-www-form-urlencoded"))
            type = kind.equals("photo") ? "image/jpeg" : kind.equals("recording") ? "audio/mp4" : "application/zip";
        String id = UUID.randomUUID().toString();
        store.files.put(id, r.body);
        store.fileTypes.put(id, type);
        store.uploads.add(new JSONObject().put("Id", id).put("Kind", kind).put("UserId", u.optString("Id"))
                .put("ContentType", type).put("Size", r.body.length).put("Date", Store.now()));
        if (kind.equals("photo") && "true".equals(r.q("autosave"))) u.put("PhotoUrl", "/files/" + id);
        if (kind.equals("recording")) u.put("VoiceRecordingUrl", "/files/" + id);
        return results(new JSONArray().put(id));
    }

    private JSONObject captcha(Req r) throws Exception {
        int a = 1 + store.random.nextInt(9), b = 1 + store.random.nextInt(9);
        String token = UUID.randomUUID().toString();
        store.captchas.put(token, String.valueOf(a + b));
        store.captchaTexts.put(token, a + " + " + b + " = ?");
        return json("captcha", new JSONObject().put("Token", token));
    }

    private JSONObject requestPasswordChange(Req r) throws Exception {
        JSONObject b = r.json();
        String expected = store.captchas.remove(need(str(b, "captchatoken"), "The captcha"));
        store.captchaTexts.remove(str(b, "captchatoken"));
        if (expected == null) throw business("The captcha has expired. Please try again.");
        if (!expected.equals(str(b, "captchamessage"))) throw business("The captcha answer is wrong.");
        JSONObject college = store.collegeByDomain(need(str(b, "domain"), "The college"));
        if (college == null) throw business("There is no college " + str(b, "domain") + ".");
        String email = need(str(b, "email"), "The e-mail");
        for (JSONObject u : store.usersByEmail(email))
            if (u.optString("CollegeId").equals(college.optString("Id"))) {
                store.passwordRequests.add(new JSONObject().put("UserId", u.optString("Id")).put("Email", email)
                        .put("Date", Store.now()));
                return new JSONObject();
            }
        throw business("There is no account for " + email + " at " + college.optString("Name") + ".");
    }

    private JSONObject pushRegister(Req r) throws Exception {
        JSONObject u = auth(r);
        String device = need(r.h("devicetoken"), "The device token");
        store.pushRegistrations.removeIf(x -> x.optString("DeviceToken").equals(device));
        store.pushRegistrations.add(new JSONObject().put("UserId", u.optString("Id")).put("DeviceToken", device)
                .put("Platform", nz(r.h("platform"))).put("DeviceName", nz(r.h("devicename"))));
        return new JSONObject();
    }

    // ---- settings and lists for the sync

    private JSONObject settingGet(Req r) throws Exception {
        auth(r);
        JSONObject out = new JSONObject();
        JSONArray names = store.settings.names();
        String keys = r.h("keys");
        for (int i = 0; names != null && i < names.length(); i++) {
            String key = names.getString(i);
            if (keys == null || ("," + keys.replace(" ", "") + ",").contains("," + key + ","))
                out.put(key, store.settings.get(key).toString());
        }
        return json("Settings", out);
    }

    private JSONObject classListSettings(Req r) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.classesOf(auth(r)))
            out.put(new JSONObject().put("ClassId", c.optString("Id")).put("Statuses", store.statusesOf(c.optString("Id")).toString()));
        return results(out);
    }

    private JSONObject semesterList(Req r) throws Exception {
        auth(r);
        JSONArray out = new JSONArray();
        for (JSONObject s : page(r, sorted(store.semesters, by("Start"))))
            out.put(pick(s, "Id", "Name", "Start", "End"));
        return results(out);
    }

    private JSONObject sessionList(Req r) throws Exception {
        JSONObject me = tracker(r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject s : store.sessions) if (store.canSee(me, s.optString("ClassId"))) mine.add(s);
        JSONArray out = new JSONArray();
        for (JSONObject s : page(r, sorted(mine, by("StartTime")))) out.put(sessionJson(s));
        return results(out);
    }

    private JSONObject enrollmentGetClass(Req r) throws Exception {
        JSONObject c = classFor(tracker(r), r.h("classid"));
        JSONArray out = new JSONArray();
        for (JSONObject e : store.enrollmentsOf(c.optString("Id"), true))
            out.put(new JSONObject().put("Id", e.optString("UserId")).put("DroppedOn", e.optString("DroppedOn")));
        return json("Students", out);
    }

    private JSONObject enrollmentGetMine(Req r) throws Exception {
        JSONObject me = auth(r);
        JSONArray out = new JSONArray();
        for (JSONObject c : store.classes)
            if (store.isEnrolled(me.optString("Id"), c.optString("Id")))
                out.put(pick(c, "Id", "Code", "Name"));
        return json("Classes", out);
    }

    // ---- attendance

    private JSONObject attendanceLogList(Req r) throws Exception {
        JSONObject s = sessionFor(tracker(r), r.h("session"));
        String sessionId = s.optString("Id");
        List<JSONObject> people = new ArrayList<>(store.enrolled(s.optString("ClassId")));
        List<JSONObject> records = new ArrayList<>(store.attendanceLogs);
        records.addAll(store.swipes);
        for (JSONObject x : records) {
            JSONObject u = store.user(x.optString("UserId"));
            if (u != null && x.optString("SessionId").equals(sessionId) && !people.contains(u)) people.add(u);
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : page(r, sorted(people, BY_NAME))) {
            String userId = u.optString("Id");
            JSONObject log = store.logOf(sessionId, userId), swipe = store.lastSwipe(sessionId, userId, null);
            boolean own = log != null && !log.optString("UserId").isEmpty();
            JSONObject item = new JSONObject()
                    .put("LogId", own ? log.optString("Id") : sessionId + ":" + userId)
                    .put("Notes", own ? log.optString("Notes") : "")
                    .put("User", student(u, r, false))
                    .put("AttendanceStatus", store.statusOf(s, userId));
            if (swipe != null) item.put("LastSwipeType", swipe.optInt("Type")).put("LastSwipeTime", swipe.optString("Time"));
            out.put(item);
        }
        return results(out);
    }

    /** Statuses are laid out [sessionIdx + nSessions * userIdx] over the class's sessions so far. */
    private JSONObject sheet(String classId, List<JSONObject> users, boolean lastFirst, Req r) throws JSONException {
        List<JSONObject> held = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (JSONObject s : store.sessions)
            if (s.optString("ClassId").equals(classId) && Store.parse(s.optString("StartTime")) <= now) held.add(s);
        held = sorted(held, by("StartTime"));
        users = sorted(users, lastFirst ? BY_NAME : Comparator.comparing((JSONObject u) -> fullName(u, false).toLowerCase()));
        JSONArray students = new JSONArray(), statuses = new JSONArray(), sessions = new JSONArray();
        for (JSONObject s : held) sessions.put(sessionJson(s));
        for (JSONObject u : users) {
            students.put(student(u, r, lastFirst));
            for (JSONObject s : held) statuses.put(store.statusOf(s, u.optString("Id")));
        }
        return json("Sheet", new JSONObject().put("Students", students).put("Statuses", statuses).put("Sessions", sessions));
    }

    private JSONObject attendanceLogListClass(Req r) throws Exception {
        JSONObject c = classFor(tracker(r), r.h("classid"));
        return sheet(c.optString("Id"), store.enrolled(c.optString("Id")), "true".equals(r.h("lastfirst")), r);
    }

    private JSONObject attendanceLogListMyClasses(Req r) throws Exception {
        JSONObject me = auth(r);
        String classId = need(r.q("classid"), "The class");
        if (store.clazz(classId) == null || store.enrollmentsOf(classId, true).stream()
                .noneMatch(e -> e.optString("UserId").equals(me.optString("Id"))))
            throw business("You are not enrolled in this class.");
        return sheet(classId, List.of(me), "true".equals(r.q("lastfirst")), r);
    }

    /** A log without a user sets (or, with status "", clears) the status of the whole session. */
    private JSONObject attendanceLogSave(Req r) throws Exception {
        JSONObject me = tracker(r), b = r.json();
        JSONObject s = sessionFor(me, str(b, "session"));
        long date = Store.parse(str(b, "date"));
        if (date < 0) throw business("The date is not valid: " + str(b, "date"));
        String status = str(b, "status"), userId = str(b, "user");
        if (!status.isEmpty() && !store.isStatus(s.optString("ClassId"), status))
            throw business("Unknown attendance status: " + status);
        if (!userId.isEmpty() && store.user(userId) == null) throw business("There is no user " + userId + ".");
        String id = UUID.randomUUID().toString();
        store.attendanceLogs.add(new JSONObject().put("Id", id).put("SessionId", s.optString("Id")).put("UserId", userId)
                .put("Status", status).put("Notes", str(b, "notes")).put("Date", Store.format(date))
                .put("Device", nz(r.h("data_device"))).put("By", me.optString("Id")));
        return results(new JSONArray().put(id));
    }

    private static int swipeType(Object value) throws ApiError {
        String text = value == null ? "" : value.toString().trim();
        if (text.equals("0") || text.equals("1")) return Integer.parseInt(text);
        throw business("The swipe type must be 0 (in) or 1 (out).");
    }

    /** A card swipe from a station; without a session, the one held in the classroom at that time. */
    private JSONObject swipe(Req r, boolean serverDecides) throws Exception {
        JSONObject me = tracker(r), b = r.json();
        long time = Store.parse(str(b, "time"));
        if (time < 0) throw business("The time is not valid: " + str(b, "time"));
        String card = need(str(b, "cardnumber"), "The card number"), room = str(b, "classroom");
        JSONObject session = null;
        if (!str(b, "session").isEmpty()) session = sessionFor(me, str(b, "session"));
        else if (room.isEmpty()) throw business("A session or a classroom is required.");
        else if (Store.byId(store.classrooms, room) == null) throw business("There is no classroom " + room + ".");
        else session = store.sessionAt(room, time);
        JSONObject user = store.userByCard(card);
        String sessionId = session == null ? null : session.optString("Id");
        int type = serverDecides ? store.nextType(sessionId, user == null ? null : user.optString("Id"), card)
                : swipeType(b.opt("type"));
        JSONObject swipe = store.addSwipe(time, type, card, user, session, room, serverDecides ? "station-auto" : "station",
                r.h("data_device"), me.optString("Id"));
        return results(new JSONArray().put(new JSONObject().put("Id", swipe.optString("Id")).put("Type", type)));
    }

    private JSONObject swipeByQr(Req r) throws Exception {
        JSONObject me = auth(r);
        JSONObject s = store.sessionOfQr(str(r.json(), "qr"));
        long now = System.currentTimeMillis();
        if (s == null || !Store.isOpen(s, now)) return json("IsValidQR", false);
        JSONObject c = store.clazz(s.optString("ClassId"));
        if (!store.isEnrolled(me.optString("Id"), s.optString("ClassId")))
            throw business("You are not enrolled in " + c.optString("Name") + ".");
        int type = store.nextType(s.optString("Id"), me.optString("Id"), null);
        store.addSwipe(now, type, me.optString("CardNumber"), me, s, null, "qr", r.h("devicename"), me.optString("Id"));
        return new JSONObject().put("IsValidQR", true).put("Type", type).put("ClassName", c.optString("Name"));
    }

    private JSONObject swipeByBeacon(Req r) throws Exception {
        JSONObject me = auth(r), b = r.json();
        JSONObject s = store.sessionOfBeacon(str(b, "beacon"));
        if (s == null || !store.isEnrolled(me.optString("Id"), s.optString("ClassId"))) return json("IsValidBeacon", false);
        store.addSwipe(System.currentTimeMillis(), swipeType(b.opt("type")), me.optString("CardNumber"), me, s, null,
                "beacon", r.h("devicename"), me.optString("Id"));
        return json("IsValidBeacon", true);
    }

    private JSONObject sessionEnableBeacon(Req r) throws Exception {
        JSONObject s = sessionFor(tracker(r), r.h("id"));
        String id = s.optString("Id"), uuid = store.beaconFor(id);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            store.beacons.put(id, uuid);
            String name = store.clazz(s.optString("ClassId")).optString("Name");
            store.push("beaconenabled", id, name, name, "Proximity sign-in is on.", store.enrolled(s.optString("ClassId")));
        }
        return results(new JSONArray().put(uuid));
    }

    /** Turns a session's beacon off; with swipeusersout, everyone still in is swiped out now. */
    private JSONObject sessionDisableBeacon(Req r) throws Exception {
        JSONObject me = tracker(r), b = r.json();
        String uuid = need(str(b, "id"), "The beacon");
        JSONObject s = store.sessionOfBeacon(uuid);
        if (s == null || !store.canSee(me, s.optString("ClassId"))) throw business("No beacon " + uuid + " is enabled.");
        String id = s.optString("Id");
        if (b.optBoolean("swipeusersout")) {
            TreeSet<String> userIds = new TreeSet<>();
            for (JSONObject x : store.swipes) if (x.optString("SessionId").equals(id)) userIds.add(x.optString("UserId"));
            for (String userId : userIds) {
                JSONObject last = store.lastSwipe(id, userId, null), u = store.user(userId);
                if (u != null && last != null && last.optInt("Type") == Store.IN)
                    store.addSwipe(System.currentTimeMillis(), Store.OUT, u.optString("CardNumber"), u, s, null,
                            "beacon-off", r.h("devicename"), me.optString("Id"));
            }
        }
        store.beacons.remove(id);
        String name = store.clazz(s.optString("ClassId")).optString("Name");
        store.push("beacondisabled", id, name, name, "Proximity sign-in is off.", store.enrolled(s.optString("ClassId")));
        return new JSONObject();
    }

    // ---- polls

    /** Whether a poll is for a user: polls without a class are for everyone, others for their class. */
    private boolean targets(JSONObject poll, JSONObject user) {
        String classId = poll.optString("ClassId");
        return classId.isEmpty() || store.canSee(user, classId);
    }

    private List<JSONObject> audience(JSONObject poll) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : store.users) if (Store.hasRole(u, "Student") && targets(poll, u)) out.add(u);
        return out;
    }

    /** A poll the user may see: any of theirs for trackers, published ones for others. */
    private JSONObject pollFor(JSONObject user, String id) throws ApiError {
        JSONObject p = Store.byId(store.polls, need(id, "The poll"));
        if (p == null || !targets(p, user) || !(Store.isTracker(user) || p.has("PublishDate")))
            throw business("There is no poll " + id + ".");
        return p;
    }

    private List<JSONObject> answersOf(JSONObject poll) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject a : store.pollAnswers) if (a.optString("PollId").equals(poll.optString("Id"))) out.add(a);
        return out;
    }

    private JSONObject answerOf(JSONObject poll, JSONObject user) {
        for (JSONObject a : answersOf(poll)) if (a.optString("UserId").equals(user.optString("Id"))) return a;
        return null;
    }

    /** The poll's choices; image choices get their URLs made absolute. */
    private static JSONArray choices(JSONObject poll, Req r) throws JSONException {
        String text = poll.optString("Choices");
        JSONArray choices = text.trim().startsWith("[") ? new JSONArray(text) : new JSONArray();
        for (int i = 0; i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            if (choice != null) choice.put("Url", r.url(choice.optString("Url")));
        }
        return choices;
    }

    private JSONObject poll(JSONObject p, JSONObject user, Req r) throws JSONException {
        JSONObject out = pick(p, "Id", "Name", "Question", "TypeName", "ClassId", "BackgroundColor", "ForeColor");
        out.put("Choices", p.optString("TypeName").equalsIgnoreCase("text") ? "" : choices(p, r).toString())
                .put("AllowMultipleSelection", p.optBoolean("AllowMultipleSelection"))
                .put("Anonymous", p.optBoolean("Anonymous", true))
                .put("AnswerTimeLimit", p.optInt("AnswerTimeLimit"))
                .put("ShowResults", p.optBoolean("ShowResults"))
                .put("Answered", answerOf(p, user) != null);
        if (p.has("PublishDate")) out.put("PublishDate", p.optString("PublishDate"));
        return out;
    }

    private JSONObject pollList(Req r) throws Exception {
        JSONObject me = tracker(r);
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject p : store.polls) if (targets(p, me)) mine.add(p);
        JSONArray out = new JSONArray();
        for (JSONObject p : page(r, mine)) out.put(poll(p, me, r));
        return results(out);
    }

    private JSONObject pollListMine(Req r) throws Exception {
        JSONObject me = auth(r);
        List<JSONObject> open = new ArrayList<>();
        for (JSONObject p : store.polls) if (p.has("PublishDate") && targets(p, me)) open.add(p);
        JSONArray out = new JSONArray();
        for (JSONObject p : page(r, sorted(open, by("PublishDate").reversed()))) out.put(poll(p, me, r));
        return results(out);
    }

    private JSONObject publish(Req r, boolean publish) throws Exception {
        JSONObject p = pollFor(tracker(r), str(r.json(), "id"));
        if (!publish) p.remove("PublishDate");
        else if (!p.has("PublishDate")) {
            p.put("PublishDate", Store.now());
            store.push("poll", p.optString("Id"), null, p.optString("Name"), p.optString("Question"), audience(p));
        }
        return new JSONObject();
    }

    private JSONObject pollAnswerSave(Req r) throws Exception {
        JSONObject me = auth(r), b = r.json();
        JSONObject p = pollFor(me, str(b, "poll"));
        if (!p.has("PublishDate")) throw business("This poll is not open.");
        if (answerOf(p, me) != null) throw business("You have already answered this poll.");
        String answer = str(b, "answer");
        if (p.optString("TypeName").equalsIgnoreCase("text")) {
            if (answer.isEmpty()) throw business("Please write an answer.");
        } else {
            answer = choiceAnswer(answer, choices(p, r).length(), p.optBoolean("AllowMultipleSelection"));
        }
        store.pollAnswers.add(new JSONObject().put("Id", UUID.randomUUID().toString()).put("PollId", p.optString("Id"))
                .put("UserId", me.optString("Id")).put("Answer", answer).put("Date", Store.now()));
        return new JSONObject();
    }

    /** Checks a choice answer ("[0,2]" or "2") and gives it back as a sorted JSON array of indices. */
    private static String choiceAnswer(String answer, int count, boolean multiple) throws ApiError {
        TreeSet<Integer> picked = new TreeSet<>();
        try {
            JSONArray array = answer.startsWith("[") ? new JSONArray(answer) : new JSONArray().put(Integer.parseInt(answer));
            for (int i = 0; i < array.length(); i++) picked.add(array.getInt(i));
        } catch (JSONException | NumberFormatException e) {
            throw business("Please choose an answer.");
        }
        if (picked.isEmpty()) throw business("Please choose an answer.");
        if (!multiple && picked.size() > 1) throw business("Please choose only one answer.");
        if (picked.first() < 0 || picked.last() >= count) throw business("That choice is not in this poll.");
        return new JSONArray(picked).toString();
    }

    private static boolean picked(JSONObject answer, int choice) {
        try {
            JSONArray array = new JSONArray(answer.optString("Answer"));
            for (int i = 0; i < array.length(); i++) if (array.getInt(i) == choice) return true;
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    private JSONObject resultsFor(JSONObject me, String id) throws ApiError {
        JSONObject p = pollFor(me, id);
        if (!Store.isTracker(me) && !p.optBoolean("ShowResults")) throw business("The results of this poll are not shown.");
        return p;
    }

    private JSONObject pollSummary(Req r) throws Exception {
        JSONObject me = auth(r), p = resultsFor(me, r.q("id"));
        List<JSONObject> answers = answersOf(p);
        JSONArray choices = p.optString("TypeName").equalsIgnoreCase("text") ? new JSONArray() : choices(p, r);
        JSONArray out = new JSONArray();
        for (int i = 0; i < choices.length(); i++) {
            int count = 0;
            for (JSONObject a : answers) if (picked(a, i)) count++;
            out.put(new JSONObject().put("Choice", choices.get(i).toString()).put("Answers", count));
        }
        return new JSONObject().put("Poll", poll(p, me, r)).put("Choices", out).put("NumberOfRespondents", answers.size());
    }

    private JSONObject pollTextAnswers(Req r) throws Exception {
        JSONObject me = auth(r), p = resultsFor(me, r.q("id"));
        JSONArray out = new JSONArray();
        for (JSONObject a : page(r, answersOf(p))) {
            JSONObject item = new JSONObject().put("Id", a.optString("Id")).put("Answer", a.optString("Answer"));
            JSONObject u = store.user(a.optString("UserId"));
            if (u != null && !p.optBoolean("Anonymous", true)) item.put("User", student(u, r, false));
            out.put(item);
        }
        return json("Answers", out);
    }

    private JSONObject pollAnswerUsers(Req r) throws Exception {
        JSONObject p = pollFor(tracker(r), r.q("id"));
        if (p.optBoolean("Anonymous", true)) throw business("This poll is anonymous.");
        int choice = number(need(r.q("choice"), "The choice"), 0, "The choice");
        List<JSONObject> users = new ArrayList<>();
        for (JSONObject a : answersOf(p)) {
            JSONObject u = store.user(a.optString("UserId"));
            if (u != null && picked(a, choice)) users.add(u);
        }
        JSONArray out = new JSONArray();
        for (JSONObject u : sorted(users, BY_NAME)) out.put(student(u, r, false));
        return results(out);
    }

    // ---- announcements

    /** Who an announcement reaches. Targets: all, class (targetarg = class id), user (user id). */
    private List<JSONObject> recipients(String target, String arg) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject u : store.users) {
            boolean to = target.equals("all")
                    || target.equals("user") && u.optString("Id").equals(arg)
                    || target.equals("class") && store.canSee(u, arg) && !Store.hasRole(u, "Administrator");
            if (to) out.add(u);
        }
        return out;
    }

    private JSONObject announcement(JSONObject a) throws JSONException {
        return pick(a, "Title", "Text", "Date");
    }

    private boolean addressed(JSONObject a, JSONObject me) {
        return recipients(a.optString("Target"), a.optString("TargetArg")).contains(me);
    }

    /** Announcements addressed to the user, newest first. */
    private JSONObject announcementListMine(Req r) throws Exception {
        JSONObject me = auth(r);
        JSONArray out = new JSONArray();
        for (JSONObject a : sorted(store.announcements, by("Date").reversed())) if (addressed(a, me)) out.put(announcement(a));
        return results(out);
    }

    /** One announcement addressed to or sent by the user. */
    private JSONObject announcementGet(Req r) throws Exception {
        JSONObject me = auth(r), a = Store.byId(store.announcements, need(r.h("id"), "The announcement"));
        if (a == null || !(addressed(a, me) || a.optString("SenderId").equals(me.optString("Id"))))
            throw business("There is no announcement " + r.h("id") + ".");
        return results(new JSONArray().put(announcement(a)));
    }

    private JSONObject announcementSend(Req r) throws Exception {
        JSONObject me = tracker(r), b = r.json();
        String title = need(str(b, "title"), "The title"), target = need(str(b, "target"), "The target");
        String arg = str(b, "targetarg");
        if (!target.matches("all|class|user")) throw business("Unknown target " + target + ": use all, class or user.");
        if (target.equals("class")) classFor(me, arg);
        List<JSONObject> to = recipients(target, arg);
        if (to.isEmpty()) throw business("Nobody would receive this announcement.");
        String id = UUID.randomUUID().toString();
        store.announcements.add(new JSONObject().put("Id", id).put("Title", title).put("Text", str(b, "text"))
                .put("Target", target).put("TargetArg", arg).put("Date", Store.now()).put("SenderId", me.optString("Id")));
        store.push("announcement", id, null, title, str(b, "text"), to);
        return results(new JSONArray().put(id));
    }

    // ---- search

    private static final Pattern TERM = Pattern.compile("(\\w+):\"([^\"]*)\"|(\\w+):(\\S+)|(\\S+)");

    /** Query terms: in:classes, semester:"Name", and free words matched in title and subtitle. */
    private JSONObject search(Req r) throws Exception {
        JSONObject me = auth(r);
        String scope = "classes", semester = null;
        List<String> words = new ArrayList<>();
        Matcher m = TERM.matcher(nz(r.h("query")));
        while (m.find()) {
            String key = m.group(1) != null ? m.group(1) : m.group(3), value = m.group(1) != null ? m.group(2) : m.group(4);
            if (key == null) {
                words.add(m.group(5).toLowerCase());
            } else if (key.equalsIgnoreCase("in")) scope = value.toLowerCase();
            else if (key.equalsIgnoreCase("semester")) semester = value;
            else words.add(m.group().toLowerCase());
        }
        if (!scope.equals("classes")) throw business("Unknown search scope: " + scope + ".");
        JSONArray out = new JSONArray();
        for (JSONObject c : store.classesOf(me)) {
            JSONObject sem = Store.byId(store.semesters, c.optString("SemesterId"));
            String semName = sem == null ? "" : sem.optString("Name");
            if (semester != null && !semName.equalsIgnoreCase(semester)) continue;
            addHit(out, words, c.optString("Id"), c.optString("Name"), c.optString("Code") + " · " + semName);
        }
        return results(out);
    }

    private static void addHit(JSONArray out, List<String> words, String id, String title, String subtitle)
            throws JSONException {
        String text = (title + " " + subtitle).toLowerCase();
        for (String w : words) if (!text.contains(w)) return;
        out.put(new JSONObject().put("Id", id).put("Title", title).put("Subtitle", subtitle));
    }
}
