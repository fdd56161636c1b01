package com.ixderex.accuclass.services;

import android.text.TextUtils;

import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.utils.StorageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the setting.get service.
 */
public class SettingGet extends UserGetRequest<SettingGet.SettingGetResponse> {
    /**
     * Contains the response specifics of the setting.get service.
     */
    public static class SettingGetResponse extends Response {
        //region Public Fields
        public final JSONObject options;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link SettingGetResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public SettingGetResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            // "Settings" must be a JSON object. Every key in it becomes a storage key in onResult.
            options = jsonObject.getJSONObject("Settings");
        }

        //endregion
    }

    //region Private Fields
    private List<String> keys;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SettingGet} class.
     *
     * @param keys
     */
    public SettingGet(String... keys) {
        super(SettingGetResponse.class);

        // Arrays.asList wraps the varargs array in a fixed-size list. Calling with no keys yields
        // an empty "keys" header.
        this.keys = Arrays.asList(keys);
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

        // Keys are joined with commas, e.g. ("a", "b") gives "a,b". A key that itself contains a
        // comma cannot be told apart in this format.
        parameters.put("keys", TextUtils.join(",", this.keys));

        return parameters;
    }

    /**
     * Saves the setting key-values in the application storage.
     *
     * @param response
     * @throws Exception
     */
    @Override
    protected void onResult(SettingGetResponse response) throws Exception {
        // Walks every key the server returned, not only the keys that were requested.
        Iterator<String> keys = response.options.keys();

        while(keys.hasNext()) {
            String key = keys.next();

            // getString coerces non-string values, so a number or boolean is stored in its string
            // form.
            StorageUtils.setString(key, response.options.getString(key));
        }
    }

    @Override
    protected String getMethod() {
        return "setting.get";
    }

    //endregion
}
