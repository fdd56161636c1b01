package com.ixderex.accuclass.services;

import android.net.Uri;

import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.FileUpload;
import com.ixderex.commons.services.base.Response;

import java.util.HashMap;

/**
 * Represents the support.uploaddb service.
 */
public class SupportUploadDb extends FileUpload<Response> {
    //region Constructor & Overrides

    /**
     * Initializes a new instance of the {@link SupportUploadDb} class.
     *
     * @param uri
     */
    public SupportUploadDb(Uri uri) {
        // The upload is always declared as a zip archive.
        super(uri, "application/zip", Response.class);
    }

    /**
     * Gets the header parameters of the request.
     *
     * @return
     * @throws Exception
     */
    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        // A fresh map rather than the base headers, so only these two entries are sent. A
        // logged-in user must exist when this runs.
        HashMap<String, String> parameters = new HashMap<>();

        parameters.put("upload", "file");
        parameters.put("token", UserSession.getDefault().getLoggedUser().getToken());

        return parameters;
    }

    @Override
    protected String getMethod() {
        return "support.uploaddb";
    }

    //endregion
}
