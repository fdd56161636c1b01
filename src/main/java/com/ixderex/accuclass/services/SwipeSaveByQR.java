package com.ixderex.accuclass.services;

import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the swipe.savebyqr service.
 */
public class SwipeSaveByQR extends UserPostRequest<SwipeSaveByQR.SwipeSaveByQRResponse> {
    /**
     * Represents the response of the swipe.savebyqr service.
     */
    public static class SwipeSaveByQRResponse extends Response<SwipeSaveByQR> {
        //region Public Fields
        public final boolean isValidQR;
        public final int type;
        public final String className;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SwipeSaveByQRResponse} class.
         *
         * @param jsonObject
         * @param request
         * @throws BusinessException
         * @throws JSONException
         */
        public SwipeSaveByQRResponse(JSONObject jsonObject, SwipeSaveByQR request) throws BusinessException, JSONException {
            super(jsonObject, request);

            // IsValidQR is required, and a missing value throws JSONException, failing the
            // response.
            isValidQR = jsonObject.getBoolean("IsValidQR");
            // Type is optional. A value of -1 means the field was absent or not numeric.
            type = jsonObject.optInt("Type", -1);
            // optString returns an empty string when ClassName is absent, so className is not null
            // in that case.
            className = jsonObject.optString("ClassName");
        }

        //endregion
    }

    //region Private Fields
    private String code;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SwipeSaveByQR} class.
     *
     * @param code
     */
    public SwipeSaveByQR(String code) {
        super(SwipeSaveByQRResponse.class);

        this.code = code;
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

        // The scanned code is sent verbatim under "qr".
        json.put("qr", code);

        return json;
    }

    @Override
    protected String getMethod() {
        return "swipe.savebyqr";
    }

    //endregion
}
