package com.ixderex.commons.services.base;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.android.engineerica.commons.R;
import com.ixderex.commons.IxderexApplication;

/**
 * Where the requests go. The server address is a stored setting that can be changed from a hidden
 * dialog on the login screen; until then the default is used. It is kept in its own preferences
 * file, so the storage that logout clears does not forget the chosen server.
 */
public class ServerConfiguration {

    private static final String KEY = "Server.Url";
    private static final String DEFAULT_URL = "http://localhost:8080";

    private static ServerConfiguration instance;

    public static ServerConfiguration getInstance() {
        if (instance == null) instance = new ServerConfiguration();
        return instance;
    }

    private ServerConfiguration() {
    }

    /**
     * The server in use, read from storage on every call so a change applies to the next request.
     */
    public Server getServer() {
        String url = preferences().getString(KEY, null);
        return new Server(TextUtils.isEmpty(url) ? DEFAULT_URL : url);
    }

    /**
     * Shows a dialog with the current server address. OK stores the edited address.
     */
    public void showOptions(Context context) {
        final EditText address = new EditText(context);
        address.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        address.setSingleLine(true);
        address.setText(getServer().getDomain());

        new AlertDialog.Builder(context)
                .setTitle(R.string.server_address)
                .setView(address)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences().edit().putString(KEY, address.getText().toString().trim()).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static SharedPreferences preferences() {
        return IxderexApplication.getInstance().getSharedPreferences("server", Context.MODE_PRIVATE);
    }

    public static class Server {

        private final String domain;

        Server(String domain) {
            this.domain = domain;
        }

        /**
         * The base URL as stored, e.g. "http://localhost:8080".
         */
        public String getDomain() {
            return domain;
        }
    }
}
