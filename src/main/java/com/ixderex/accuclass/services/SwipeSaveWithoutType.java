package com.ixderex.accuclass.services;

import android.os.Build;
import android.text.TextUtils;

import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the swipe.savewithouttype service.
 */
public class SwipeSaveWithoutType extends UserPostRequest<SwipeSaveWithoutType.SwipeSaveWithoutTypeResponse> {
    //region Private Fields
    private Swipe swipe;
    //endregion

    /**
     * Contains the response specifics of the swipe.savewithouttype service.
     */
    public static class SwipeSaveWithoutTypeResponse extends Response {
        /**
         * Read from the first result object. The server chooses this type, while the request still
         * sends the swipe's own type.
         */
        public final int swipeType;

        /**
         * Initializes a new instance of the {@link SwipeSaveWithoutTypeResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public SwipeSaveWithoutTypeResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            // Throws JSONException if "results" is missing or empty, or if its first object has no
            // numeric "Type". Extra results are ignored.
            swipeType = jsonObject.getJSONArray("results").getJSONObject(0).getInt("Type");
        }
    }

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SwipeSaveWithoutType} class.
     *
     * @param swipe
     */
    public SwipeSaveWithoutType(Swipe swipe) {
        super(SwipeSaveWithoutTypeResponse.class);

        // Unlike SwipeSave, this class does not override onResult, so it does not mark the swipe
        // uploaded itself.
        this.swipe = swipe;
    }

    /**
     * Extends this request with POST parameters.
     *
     * @return
     * @throws JSONException
     */
    @Override
    protected JSONObject getPostParameters() throws JSONException {
        JSONObject parameters = new JSONObject();

        parameters.put("time", DateUtils.formatToServer(this.swipe.getTime()));
        // Still sent even though the response returns its own type.
        parameters.put("type", this.swipe.getType());

        Student student = this.swipe.getUser();

        // A linked student's card number takes precedence over the card number stored on the
        // swipe.
        if(student != null) {
            parameters.put("cardnumber", student.getCardNumber());
        } else {
            parameters.put("cardnumber", this.swipe.getCardNumber());
        }

        // A null or empty session leaves the key out instead of sending a blank.
        if(!TextUtils.isEmpty(this.swipe.getSession())) {
            parameters.put("session", this.swipe.getSession());
        }

        parameters.put("classroom", this.swipe.getClassroom());

        return parameters;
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

        // Same device string as SwipeSave: manufacturer and model with no separator.
        parameters.put("data_device", Build.MANUFACTURER + Build.MODEL);

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "swipe.savewithouttype";
    }

    //endregion
}
