package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the session.getbeacon service.
 */
public class SessionGetBeacon extends UserGetRequest<SessionGetBeacon.SessionGetBeaconResponse> {
    /**
     * Represents the response of the session.getbeacon service.
     */
    public static class SessionGetBeaconResponse extends Response<SessionGetBeacon> {
        //region Public Fields
        public String serviceUUID;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SessionGetBeaconResponse} class.
         *
         * @param jsonObject
         * @param request
         * @throws BusinessException
         * @throws JSONException
         */
        public SessionGetBeaconResponse(JSONObject jsonObject, SessionGetBeacon request) throws BusinessException, JSONException {
            super(jsonObject, request);

            // A missing "results" array throws JSONException and fails the whole response.
            JSONArray array = jsonObject.getJSONArray("results");

            // Only the first element is read. An empty array makes getString throw JSONException.
            serviceUUID = array.getString(0);
        }

        //endregion
    }

    //region Private Fields
    private String session;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SessionGetBeacon} class.
     *
     * @param session the id of the session to get the beacon of.
     */
    public SessionGetBeacon(String session) {
        super(SessionGetBeaconResponse.class);
        // Only stored here. The id is added to the request in getParameters.
        this.session = session;
    }

    /**
     * Gets the parameters of the request.
     *
     * @return
     */
    @Override
    public HashMap<String, String> getParameters() {
        // Builds on the base parameters, so whatever the base adds is kept.
        HashMap<String, String> parameters = super.getParameters();

        // The id goes into the request parameters, while SessionEnableBeacon sends it as a header.
        // Keep each method on its own channel.
        parameters.put("id", this.session);

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "session.getbeacon";
    }

    //endregion
}
