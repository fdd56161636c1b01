package com.ixderex.accuclass.services;

import android.content.Context;
import android.net.Uri;

import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.FileUpload;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents the user.loadmyphoto service.
 */
public class UserLoadMyPhoto extends FileUpload<UserLoadMyPhoto.UserLoadMyPhotoResponse> {
    /**
     * Represents the response of the user.loadmyphoto service.
     */
    public static class UserLoadMyPhotoResponse extends Response {
        //region Public Fields
        public final String photoId;
        //endregion

        //region Constructor & Overrides

        /**
         * Initializes a new instance of the {@link UserLoadMyPhotoResponse} class.
         *
         * @param jsonObject
         * @throws BusinessException
         * @throws JSONException
         */
        public UserLoadMyPhotoResponse(JSONObject jsonObject) throws BusinessException, JSONException {
            super(jsonObject);

            // The photo id is the first element of "results". A missing or empty array throws
            // JSONException.
            this.photoId = jsonObject.getJSONArray("results").getString(0);
        }

        //endregion
    }

    //region Private Fields
    private boolean autoSave;
    //endregion

    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link UserLoadMyPhoto} class.
     *
     * @param context
     * @param uri
     */
    public UserLoadMyPhoto(Context context, Uri uri) {
        // No content type is given here, unlike SupportUploadDb, which declares a zip archive.
        super(context, uri, UserLoadMyPhotoResponse.class);
    }

    /**
     * Gets the parameters of the request.
     *
     * @return
     */
    @Override
    public HashMap<String, String> getParameters() {
        // Starts from an empty map rather than the base parameters, so only these keys are sent.
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("upload", "file");

        // With autoSave off, no key is sent at all rather than "false". setAutoSave must be called
        // before the parameters are built.
        if(this.autoSave) {
            parameters.put("autosave", "true");
        }

        return parameters;
    }

    /**
     * Sets whether the request asks the server to save the uploaded photo automatically.
     *
     * @param autoSave {@code true} to send the autosave parameter.
     */
    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * Gets the header parameters of the request.
     *
     * @return
     */
    @Override
    public HashMap<String, String> getHeaderParameters() {
        // Only the token is sent, without the base headers. A logged-in user must exist when this
        // runs.
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("token", UserSession.getDefault().getLoggedUser().getToken());

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "user.loadmyphoto";
    }

    //endregion
}
