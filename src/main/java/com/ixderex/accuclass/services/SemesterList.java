package com.ixderex.accuclass.services;

import com.ixderex.accuclass.data.entities.impl.Semester;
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
 * Implements the semester.list service.
 */
public class SemesterList extends PaginatedRequest<SemesterList.SemesterListResponse> {
    /**
     * Contains the response specifics of the semester.list service.
     */
    public static class SemesterListResponse extends PaginatedResponse<Semester> {
        //region Public Fields
        public final List<Semester> semesters;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SemesterListResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public SemesterListResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            // getJSONArray throws JSONException if "results" is missing or is not an array, so a
            // malformed page fails the whole response rather than giving an empty list.
            JSONArray array = jsonObject.getJSONArray("results");

            // Sized to the page up front. An empty "results" array gives an empty list, which
            // still reaches insert in onResult.
            semesters = new ArrayList<>(array.length());

            for (int i = 0; i < array.length(); i++) {
                // Every element must be a JSON object. Any other value makes getJSONObject throw
                // and aborts the constructor.
                semesters.add(new Semester(array.getJSONObject(i)));
            }
        }

        /**
         * Gets the list of items the response contains.
         */
        @Override
        public List<Semester> getItems() {
            return semesters;
        }

        //endregion
    }

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SemesterList} class.
     */
    public SemesterList() {
        super(SemesterListResponse.class);
    }

    /**
     * Gets the list of semesters from the response and saves them in the database.
     *
     * @param response
     * @throws Exception
     */
    @Override
    protected void onResult(SemesterListResponse response) throws Exception {
        // Stores exactly the semesters parsed from this response, with no filtering here.
        Factory.getInstance().getSemesterFactory().insert(response.semesters);
    }

    /**
     * Gets the string that represents the service name.
     */
    @Override
    protected String getMethod() {
        return "semester.list";
    }

    //endregion
}
