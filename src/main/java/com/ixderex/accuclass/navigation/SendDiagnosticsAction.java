/*
 * Sends diagnostics by zipping the local database and uploading it; it is offered to tracker users
 * only when the SendDiagnostics flag in storage is on. execute starts SendTask, which shows
 * progress, then builds the zip and runs SupportUploadDb in the background. When the task ends, it
 * hides the progress and reports success or failure. Any exception while zipping or uploading
 * becomes a false result.
 */
package com.ixderex.accuclass.navigation;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.AsyncTask;

import com.ixderex.accuclass.R;
import com.ixderex.accuclass.activities.MainActivity;
import com.ixderex.accuclass.data.DataBaseHelper;
import com.ixderex.accuclass.services.SupportUploadDb;
import com.ixderex.accuclass.session.UserSession;
import com.ixderex.accuclass.utils.NiceMessage;
import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.utils.CompatibilityUtils;
import com.ixderex.commons.utils.ProgressUtils;
import com.ixderex.commons.utils.StorageUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SendDiagnosticsAction extends ApplicationModule.ApplicationAction {

    public SendDiagnosticsAction() {
        super(R.string.send_diagnostics_action, R.drawable.send_diagnostics_action);
    }

    @Override
    public boolean isVisible() {
        // The flag defaults to false, so the action stays hidden until true is stored.
        boolean enabled = StorageUtils.getBoolean("SendDiagnostics", false);
        return UserSession.getDefault().getLoggedUser().isTrackerUser() && enabled;
    }

    @Override
    public void execute(MainActivity.Navigation navigation) {
        CompatibilityUtils.executeTask(new SendTask(navigation));
    }

    // -- Private implementation --------------------------------------------------------------------------------------

    private final class SendTask extends AsyncTask<Void, Void, Boolean> {

        private static final int BUFFER_SIZE = 8192;

        /**
         * Kept so onPostExecute can show its result message in the same context that showed the
         * progress.
         */
        private MainActivity.Navigation navigation;

        SendTask(MainActivity.Navigation navigation) {
            this.navigation = navigation;
        }

        @Override
        protected void onPreExecute() {
            ProgressUtils.show(navigation.getContext(), R.string.sending, false);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The zip is fully written and closed first; only its file URI is passed to the
                // upload request.
                Uri uri = Uri.fromFile(createZip());
                new SupportUploadDb(uri).execute();
                return true;
            } catch (Exception e) {
                // Internal failure
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            ProgressUtils.hide();
            if (result) {
                NiceMessage.success(navigation.getContext(), R.string.send_diagnostics_success);
            } else {
                NiceMessage.alert(navigation.getContext(), R.string.send_diagnostics_failure);
            }
        }

        private File createZip() throws IOException {
            // Based on the application instance rather than an activity; getDir creates the
            // private directory if needed, and Android names it with an app_ prefix.
            ContextWrapper cw = new ContextWrapper(IxderexApplication.getInstance());
            // Private app directory for diagnostics
            File zipDirectory = cw.getDir("diagnostics", Context.MODE_PRIVATE);
            // File for storage
            File zipFile = new File(zipDirectory, getZipFileName());
            // Database to add
            String databasePath = DataBaseHelper.dbPath();
            // The outer finally closes the zip, which also finishes the archive, even when reading
            // the database throws.
            ZipOutputStream zipOutput = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            try {
                byte data[] = new byte[BUFFER_SIZE];
                // The entry keeps only the part of the database path after the last slash; a path
                // with no slash is used whole, since lastIndexOf then returns -1.
                FileInputStream fileInputStream = new FileInputStream(databasePath);
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER_SIZE);
                try {
                    // Put database to zip
                    zipOutput.putNextEntry(new ZipEntry(databasePath.substring(databasePath.lastIndexOf("/") + 1)));
                    // Read database in chunks, putting into zip
                    int count;
                    // read returns -1 at end of file, and only the count actually read is written,
                    // so a short final chunk adds no stray bytes.
                    while ((count = bufferedInputStream.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipOutput.write(data, 0, count);
                    }
                } finally {
                    // Closing the buffered stream also closes the file stream under it.
                    bufferedInputStream.close();
                }
            } finally {
                zipOutput.close();
            }
            return zipFile;
        }

        private String getZipFileName() {
            // Named after the logged user's id, for example 42.zip for id 42, so a later send by
            // the same user overwrites the earlier file.
            return String.format("%s.zip", UserSession.getDefault().getLoggedUser().getId());
        }

    }

}
