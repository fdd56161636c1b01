package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the session.enablebeacon service.
 */
public class SessionEnableBeacon extends UserGetRequest<SessionEnableBeacon.SessionEnableBeaconResponse> {
    /**
     * Represents the response of the session.enablebeacon service.
     */
    public static class SessionEnableBeaconResponse extends Response<SessionEnableBeacon> {
        //region Public Fields
        public final String serviceUuid;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SessionEnableBeaconResponse} class.
         *
         * @param jsonObject
         * @param request
         * @throws BusinessException
         * @throws JSONException
         */
        public SessionEnableBeaconResponse(JSONObject jsonObject, SessionEnableBeacon request) throws BusinessException, JSONException {
            super(jsonObject, request);

            // getJSONArray throws if "results" is missing, so the response fails instead of
            // leaving serviceUuid unset.
            JSONArray array = jsonObject.getJSONArray("results");

            // Only the first element is read. An empty array makes getString throw, and extra
            // elements are ignored.
            serviceUuid = array.getString(0);
        }

        //endregion
    }

    //region Private Fields
    private String session;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SessionEnableBeacon} class.
     *
     * @param session the id of the session to enable the beacon.
     */
    public SessionEnableBeacon(String session) {
        super(SessionEnableBeaconResponse.class);

        // The session id is sent as a header here. SessionGetBeacon sends the same id as a request
        // parameter.
        this.session = session;
    }

    /**
     * Gets the header parameters of the request.
     *
     * @return
     * @throws Exception
     */
    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // Starts from the base headers so the user's own headers stay. An "id" the base might have
        // set is overwritten.
        HashMap<String, String> parameters = super.getHeaderParameters();

        parameters.put("id", this.session);

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "session.enablebeacon";
    }

    //endregion
}
