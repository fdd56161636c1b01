package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.PaginatedRequest;
import com.ixderex.accuclass.services.base.PaginatedResponse;
import com.ixderex.commons.exceptions.BusinessException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the user.list service.
 */
public class UserList extends PaginatedRequest<UserList.UserListResponse> {
    /**
     * Contains the response specifics of the user.list service.
     */
    public static class UserListResponse extends PaginatedResponse<Student> {
        //region Public Fields
        public final List<Student> users;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link UserListResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public UserListResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            JSONArray array = jsonObject.getJSONArray("results");

            // Sized to the page. An empty "results" array gives an empty list, which still reaches
            // insert.
            this.users = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                // Each element must be a JSON object, otherwise getJSONObject throws and aborts
                // the whole page.
                this.users.add(new Student(array.getJSONObject(i)));
            }
        }

        /**
         * Gets the list of items the response contains.
         */
        @Override
        public List<Student> getItems() {
            return users;
        }

        //endregion
    }

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link UserList} class.
     */
    public UserList() {
        super(UserListResponse.class);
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

        // The same photo options as UserGet, added on top of the base headers.
        parameters.put("photosize", "200");
        parameters.put("showdefaultphoto", "false");

        return parameters;
    }

    @Override
    protected void onResult(UserListResponse response) throws Exception {
        // Stores exactly the students parsed from this response, with no filtering here.
        Factory.getInstance().getStudentFactory().insert(response.users);
    }

    /**
     * Gets the string that represents the service name.
     *
     * @return
     */
    @Override
    protected String getMethod() {
        return "user.list";
    }

    //endregion


}
