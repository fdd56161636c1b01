package com.ixderex.accuclass.services;

import android.net.Uri;

import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.FileUpload;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

/**
 * Represents the user.saverecording service.
 */
public class UserSaveRecording extends FileUpload<Response> {
    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link UserSaveRecording} class.
     *
     * @param uri
     */
    public UserSaveRecording(Uri uri) {
        // No content type is given for the recording, unlike SupportUploadDb.
        super(uri, Response.class);
    }

    /**
     * Gets the parameters of the request.
     *
     * @return
     */
    @Override
    public HashMap<String, String> getParameters() {
        // Keeps the base parameters, unlike UserLoadMyPhoto, and adds the upload marker on top.
        HashMap<String, String> parameters = super.getParameters();

        parameters.put("upload", "file");

        return parameters;
    }

    /**
     * Gets the header parameters of the request.
     *
     * @return
     */
    @Override
    public HashMap<String, String> getHeaderParameters() {
        // A fresh map, so only the token header is sent. A logged-in user must exist when this
        // runs.
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("token", UserSession.getDefault().getLoggedUser().getToken());

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "user.saverecording";
    }

    //endregion
}
