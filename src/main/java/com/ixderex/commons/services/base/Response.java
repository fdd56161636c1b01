package com.ixderex.commons.services.base;

import com.ixderex.commons.exceptions.AgreementNotAcceptedException;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.exceptions.SessionExpiredException;

import org.json.JSONObject;

/**
 * A server answer. Subclasses read their fields from the JSON object after calling super, which
 * throws when the server answered with an error: {"error":{"type":T,"message":M}}.
 * R is the request that produced the response; the constructor takes it but keeps nothing of it.
 */
public class Response<R> {

    private static final String SESSION_EXPIRED = "SessionExpired";
    private static final String AGREEMENT_NOT_ACCEPTED = "AgreementNotAccepted";

    public Response(JSONObject json) throws BusinessException {
        this(json, null);
    }

    public Response(JSONObject json, R request) throws BusinessException {
        JSONObject error = json.optJSONObject("error");
        if (error == null) {
            return;
        }

        String type = error.optString("type");
        String message = error.optString("message");
        if (SESSION_EXPIRED.equals(type)) {
            throw new SessionExpiredException(message);
        }
        if (AGREEMENT_NOT_ACCEPTED.equals(type)) {
            throw new AgreementNotAcceptedException(message);
        }
        throw new BusinessException(message);
    }
}
