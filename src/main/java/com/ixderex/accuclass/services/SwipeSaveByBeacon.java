package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the swipe.savebybeacon service.
 */
public class SwipeSaveByBeacon extends UserPostRequest<SwipeSaveByBeacon.SwipeSaveByBeaconResponse> {
    // Swipe type values sent to the service.
    public static final String IN = "0";
    /**
     * The string values are what the service receives. Changing them changes the wire format.
     */
    public static final String OUT = "1";

    /**
     * Represents the response of the swipe.savebybeacon service.
     */
    public static class SwipeSaveByBeaconResponse extends Response<SwipeSaveByBeacon> {
        //region Public Fields
        public final boolean isValid;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SwipeSaveByBeaconResponse} class.
         *
         * @param jsonObject
         * @param request
         * @throws BusinessException
         * @throws JSONException
         */
        public SwipeSaveByBeaconResponse(JSONObject jsonObject, SwipeSaveByBeacon request) throws BusinessException, JSONException {
            super(jsonObject, request);

            // IsValidBeacon is required, and getBoolean throws JSONException if it is missing.
            // Boolean-like strings such as "true" are coerced.
            this.isValid = jsonObject.getBoolean("IsValidBeacon");
        }

        //endregion
    }

    //region Private Fields
    private String serviceUuid;
    private String swipeType;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SwipeSaveByBeacon} class.
     *
     * @param serviceUuid
     * @param swipeType
     */
    public SwipeSaveByBeacon(String serviceUuid, String swipeType) {
        super(SwipeSaveByBeaconResponse.class);

        // No check that the UUID is non-null. A null one leaves the "beacon" key out of the body.
        this.serviceUuid = serviceUuid;
        this.swipeType = swipeType;
    }

    /**
     * Extends this request with POST parameters.
     *
     * @return
     * @throws Exception
     */
    @Override
    protected JSONObject getPostParameters() throws Exception {
        JSONObject json = new JSONObject();

        json.put("beacon", this.serviceUuid);
        // Sent as given. It is expected to be IN or OUT, but nothing here enforces that.
        json.put("type", this.swipeType);

        return json;
    }

    @Override
    protected String getMethod() {
        return "swipe.savebybeacon";
    }

    //endregion
}
