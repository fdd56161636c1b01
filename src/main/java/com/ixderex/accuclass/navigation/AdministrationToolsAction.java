package com.ixderex.accuclass.navigation;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.commons.services.base.ServerConfiguration;

/**
 * Opens the administration web page in the browser. Only tracker users see this action.
 */
public class AdministrationToolsAction extends ApplicationModule.ApplicationAction {

    public AdministrationToolsAction() {
        super(R.string.administration_tools_action, R.drawable.administration_tools_action);
    }

    @Override
    public boolean isVisible() {
        return UserSession.getDefault().getLoggedUser().isTrackerUser();
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        // Here we have the token, generate the url and open it in default browser
        String token = UserSession.getDefault().getLoggedUser().getToken();
        // The session token is Base64-encoded on one line and appended, escaped, to the server
        // domain, giving a URL of the form domain + "/?token=" + encoded token.
        String encodedToken = Base64.encodeToString(token.getBytes(), Base64.NO_WRAP);
        String url = ServerConfiguration.getInstance().getServer().getDomain() + "/?token=" + Uri.encode(encodedToken);
        // ACTION_VIEW with a web URL lets the system choose the browser that opens it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        navigation.getContext().startActivity(intent);
    }

}
