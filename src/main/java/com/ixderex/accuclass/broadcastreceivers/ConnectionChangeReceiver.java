/*
 * Starts an AttendanceUploaderTask when a connectivity broadcast arrives, but only if a user
 * session is logged in and SystemUtils reports a connection.
 */
package com.ixderex.accuclass.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.AttendanceUploaderTask;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.ixderex.commons.utils.SystemUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        UserSession session = UserSession.getDefault();

        // Without a logged-in session there is nothing to upload, so the connection is not even
        // checked.
        if (!session.isLogged()) {
            return;
        }

        boolean hasConnection = SystemUtils.hasConnection(context);

        if (hasConnection) {
            CompatibilityUtils.executeTask(new AttendanceUploaderTask());
        }
    }
}
