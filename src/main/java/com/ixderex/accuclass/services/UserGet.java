package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the user.get service.
 */
public class UserGet extends UserGetRequest<UserGet.UserGetResponse> {
    /**
     * Represents the response of the user.get service.
     */
    public static class UserGetResponse extends Response {
        //region Public Fields
        public final Student student;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link UserGetResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public UserGetResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            JSONArray array =jsonObject.getJSONArray("results");

            // Only the first element is used. An empty "results" array throws JSONException, and
            // further elements are ignored.
            JSONObject item = array.getJSONObject(0);

            this.student = new Student(item);
        }

        //endregion
    }

    //region Private Fields
    private String user;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link UserGet} class.
     *
     * @param user the id of the user to get.
     */
    public UserGet(String user) {
        super(UserGetResponse.class);

        this.user = user;
    }

    /**
     * Gets the header parameters of the request.
     *
     * @return
     * @throws Exception
     */
    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> parameters = super.getHeaderParameters();

        // The user id is sent as a header. The base headers are kept, and any "id" among them is
        // overwritten.
        parameters.put("id", this.user);
        // Same photo options as UserList. Change both together so a student's photo is fetched the
        // same way either way.
        parameters.put("photosize", "200");
        parameters.put("showdefaultphoto", "false");

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "user.get";
    }

    //endregion
}
