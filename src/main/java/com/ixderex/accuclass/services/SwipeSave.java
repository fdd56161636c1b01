package com.ixderex.accuclass.services;

import android.os.Build;
import android.text.TextUtils;

import com.ixderex.accuclass.data.entities.impl.Student;
import com.ixderex.accuclass.data.entities.impl.Swipe;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.UserPostRequest;
import com.ixderex.accuclass.utils.DateUtils;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the swipe.save service.
 */
public class SwipeSave extends UserPostRequest<Response> {
    //region Private Fields
    private Swipe swipe;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SwipeSave} class.
     *
     * @param swipe
     */
    public SwipeSave(Swipe swipe) {
        super(Response.class);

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

        // The time is sent as text produced by DateUtils.formatToServer.
        parameters.put("time", DateUtils.formatToServer(this.swipe.getTime()));
        parameters.put("type", this.swipe.getType());

        Student student = this.swipe.getUser();

        // A linked student's card number takes precedence. The swipe's own card number is used
        // only when no student is attached.
        if(student != null) {
            parameters.put("cardnumber", student.getCardNumber());
        } else {
            parameters.put("cardnumber", this.swipe.getCardNumber());
        }

        // The session is optional. A null or empty value leaves the key out instead of sending a
        // blank.
        if(!TextUtils.isEmpty(this.swipe.getSession())) {
            parameters.put("session", this.swipe.getSession());
        }

        // Always added. A null classroom leaves the key out, because JSONObject.put with null
        // removes it.
        parameters.put("classroom", this.swipe.getClassroom());

        return parameters;
    }

    /**
     * Marks the swipe as uploaded.
     *
     * @param response
     * @throws Exception
     */
    @Override
    protected void onResult(Response response) throws Exception {
        // The swipe is marked uploaded only here, so a request that never reaches onResult leaves
        // it unmarked.
        Factory.getInstance().getSwipeFactory().setUploaded(this.swipe);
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

        // Manufacturer and model are joined with no separator, e.g. "Maker" and "M1" give
        // "MakerM1".
        parameters.put("data_device", Build.MANUFACTURER + Build.MODEL);

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "swipe.save";
    }

    //endregion
}
