/*
 * Loads the signed-in user's profile and saves it as a local Account. When a TokenProvider is
 * given, its token is added to the headers and also becomes the Account's token; otherwise the
 * session's logged-in user supplies the token. The nested response accepts exactly one entry in
 * "results" and copies its required and optional fields. onResult copies every field into a new
 * Account before handing it to updateOrInsert. getError supplies a profile-specific error title
 * and message from resources.
 */
package com.ixderex.accuclass.services;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.data.entities.impl.Account;
import com.ixderex.accuclass.data.factory.Factory;
import com.ixderex.accuclass.services.base.UserGetRequest;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.exceptions.BusinessException;
import com.ixderex.commons.services.base.RequestError;
import com.ixderex.commons.services.base.Response;
import com.ixderex.commons.utils.StringUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends UserGetRequest<MyProfile.MyProfileResponse> {
    /**
     * Supplies the token to send with the request and to store with the resulting account.
     */
    public interface TokenProvider {
        String getToken();
    }

    /**
     * Null when the no-argument constructor is used; getHeaderParameters and onResult both branch
     * on it.
     */
    private TokenProvider provider;

    public MyProfile() {
        super(MyProfileResponse.class);
    }

    public MyProfile(TokenProvider provider) {
        super(MyProfileResponse.class);

        this.provider = provider;
    }

    @Override
    public HashMap<String, String> getHeaderParameters() throws Exception {
        HashMap<String, String> result = super.getHeaderParameters();

        // The provider's token is put after the base headers, so it replaces any "token" entry
        // already in the map.
        if (provider != null)
            result.put("token", provider.getToken());

        result.put("showdefaultphoto", "false");
        result.put("photosize", "200");

        return result;
    }

    @Override
    protected void onResult(MyProfileResponse response) throws Exception {
        // The same provider check as in the headers decides which token the Account is created
        // with, keeping the sent and stored tokens consistent.
        final String token = provider == null ? UserSession.getDefault().getLoggedUser().getToken() : provider.getToken();
        Account account = new Account(token);

        account.setId(response.id);
        account.setFirstName(response.firstName);
        account.setMiddleName(response.middleName);
        account.setLastName(response.lastName);
        account.setPreferredName(response.preferredName);
        account.setEmail(response.email);
        account.setPhoneNumber(response.phoneNumber);
        account.setStreetAddress(response.streetAddress);
        account.setCity(response.city);
        account.setState(response.state);
        account.setZip(response.zip);
        account.setRoles(response.roles);
        account.setPhoto(response.photo);
        account.setVoiceRecordingUrl(response.voiceRecordingUrl);

        // Hands the fully populated Account to the account factory.
        Factory.getInstance().getAccountFactory().updateOrInsert(account);
    }

    @Override
    public RequestError getError() {
        // Both strings are read through getContext(), so a context must be available when the
        // error is built.
        return new RequestError(getContext().getString(R.string.profile_error_title),
                getContext().getString(R.string.profile_error_message));
    }

    @Override
    protected String getMethod() {
        return "my.profile";
    }

    public static class MyProfileResponse extends Response {
        public final String id;
        public final String firstName;
        public final String middleName;
        public final String lastName;
        public final String preferredName;
        public final String email;
        public final String phoneNumber;
        public final String streetAddress;
        public final String city;
        public final String state;
        public final String zip;
        public final String roles;
        public final String photo;
        public final String voiceRecordingUrl;

        public MyProfileResponse(JSONObject json) throws BusinessException, JSONException {
            super(json);

            JSONArray results = json.getJSONArray("results");
            // Exactly one result is required. An empty array, or an array of two users, throws
            // JSONException with "no user data".
            if (results.length() != 1)
                throw new JSONException("no user data");

            JSONObject data = results.getJSONObject(0);

            // getString for Id, FirstName and LastName throws when a key is missing, while the
            // optString fields do not fail when absent.
            id = data.getString("Id");
            firstName = data.getString("FirstName");
            middleName = data.optString("MiddleName");
            lastName = data.getString("LastName");
            preferredName = data.optString("PreferredName");
            email = data.optString("Email");
            phoneNumber = data.optString("PhoneNumber");
            streetAddress = data.optString("StreetAddress");
            city = data.optString("City");
            state = data.optString("State");
            zip = data.optString("ZipCode");
            // Roles is kept as the JSON text of the array rather than parsed; a missing Roles key
            // throws.
            roles = data.getJSONArray("Roles").toString();
            photo = StringUtils.url(data.optString("PhotoUrl"));
            voiceRecordingUrl = StringUtils.url(data.optString("VoiceRecordingUrl"));
        }
    }
}
