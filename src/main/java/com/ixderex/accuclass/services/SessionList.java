package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Classroom;
import com.ixderex.accuclass.data.entities.impl.Clazz;
import com.ixderex.accuclass.data.entities.impl.Session;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.PaginatedRequest;
import com.ixderex.accuclass.services.base.PaginatedResponse;
import com.ixderex.commons.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the session.list service.
 */
public class SessionList extends PaginatedRequest<SessionList.SessionListResponse> {
    /**
     * Contains the response specifics of the session.list service.
     */
    public static class SessionListResponse extends PaginatedResponse<Session> {
        //region Private Fields
        private final List<Session> sessions;
        /**
         * Holds only classes and classrooms that were not in the local database at parse time, so
         * onResult can insert them before the sessions that point at them.
         */
        private final List<Clazz> classes;
        private final List<Classroom> classrooms;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SessionListResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public SessionListResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            JSONArray array = jsonObject.getJSONArray("results");

            sessions = new ArrayList<>(array.length());
            classes = new ArrayList<>();
            classrooms = new ArrayList<>();

            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);

                Session session = new Session(item);

                sessions.add(session);

                // The local class table is queried once per row during parsing. ClassCode and
                // ClassName are read only for unknown class ids, so only those rows need them;
                // getString throws if they are absent.
                if (Factory.getInstance().getClassFactory().getById(session.getClassId()) == null) {
                    String classId = session.getClassId();
                    String classCode = item.getString("ClassCode");
                    String className = item.getString("ClassName");

                    Clazz clazz = new Clazz(classId, classCode, className);

                    // Duplicates are dropped only as far as Clazz.equals treats them as equal.
                    // Without this, several sessions of one new class on a page would each add it.
                    if (!classes.contains(clazz)) {
                        classes.add(clazz);
                    }
                }

                // Same rule for classrooms. ClassroomName is required only when the classroom id
                // is unknown locally.
                if (Factory.getInstance().getClassroomFactory().getById(session.getClassroomId()) == null) {
                    String classroomId = session.getClassroomId();
                    String classroomName = item.getString("ClassroomName");

                    Classroom classroom = new Classroom(classroomId, classroomName);

                    // Relies on Classroom.equals to keep one entry per new classroom within this
                    // page.
                    if (!classrooms.contains(classroom)) {
                        classrooms.add(classroom);
                    }
                }
            }
        }

        /**
         * Gets the list of items the response contains.
         */
        @Override
        public List<Session> getItems() {
            return sessions;
        }

        //endregion
    }

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SessionList} class.
     */
    public SessionList() {
        super(SessionListResponse.class);
    }

    /**
     * Saves the sessions from the response in the database. Also, all related class and classroom objects are created in the database for integrity.
     *
     * @param response
     * @throws Exception
     */
    @Override
    protected void onResult(SessionListResponse response) throws Exception {
        // Save objects according to data relations.
        Factory.getInstance().getClassFactory().insert(response.classes);
        Factory.getInstance().getClassroomFactory().insert(response.classrooms);
        // Keep this last. Each session refers to a class id and a classroom id that are either
        // inserted just above or already stored.
        Factory.getInstance().getSessionFactory().insert(response.sessions);
    }

    /**
     * Gets the string that represents the service name.
     */
    @Override
    protected String getMethod() {
        return "session.list";
    }

    //endregion

}
