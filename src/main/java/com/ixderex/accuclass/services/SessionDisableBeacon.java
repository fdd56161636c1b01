package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.commons.services.base.Response;

import org.json.JSONObject;

/**
 * Represents the session.disablebeacon service.
 */
public class SessionDisableBeacon extends UserPostRequest<Response> {
    //region Private Fields
    private String serviceUuid;
    private boolean swipeUsersOut;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SessionDisableBeacon} class.
     *
     * @param serviceUuid
     * @param swipeUsersOut
     */
    public SessionDisableBeacon(String serviceUuid, boolean swipeUsersOut) {
        super(Response.class);

        this.serviceUuid = serviceUuid;
        this.swipeUsersOut = swipeUsersOut;
    }

    @Override
    protected JSONObject getPostParameters() throws Exception {
        JSONObject json = new JSONObject();

        // The service UUID is sent under the key "id". A null UUID leaves the key out, because
        // JSONObject.put with null removes the entry.
        json.put("id", serviceUuid);
        // Sent as a JSON boolean, not as a string.
        json.put("swipeusersout", swipeUsersOut);

        return json;
    }

    @Override
    protected String getMethod() {
        return "session.disablebeacon";
    }

    //endregion
}
