/*
 * Opens the app's ORMLite-backed SQLite database, building the schema from the AccuClass.sql asset
 * whenever the database file cannot be opened, and running versioned asset scripts on upgrade. The
 * constructor calls createDataBase, so the schema is in place before the helper is used. Static
 * backup and restore copy the database file to or from a sibling file in the same directory.
 */
package com.ixderex.accuclass.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.ixderex.accuclass.R;
import com.ixderex.commons.IxderexApplication;
import com.ixderex.commons.utils.FileUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class DataBaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_RUNTIME_NAME = "AccuClass.db";
    private static final String DB_RUNTIME_BACKUP_NAME = "AccuClass2.db";
    private static final int DATABASE_VERSION = 3;

    public DataBaseHelper(Context context) {
        // R.raw.ormlite_config is the table config file that DatabaseUtil writes.
        super(context, DB_RUNTIME_NAME, null, DATABASE_VERSION, R.raw.ormlite_config);
        createDataBase(context);
    }


    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {}

    /**
     * Each step requests the asset named after the current and next version. For 1 to 3 that is
     * DB_1_2.sql, then DB_2_3.sql. A missing or empty asset is skipped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource cs, int oldVersion, int newVersion) {
        while (oldVersion < newVersion) {
            // Arguments are evaluated left to right, so the first %s gets the old version and the
            // second gets the incremented one. Because the increment happens here, the continue
            // below still moves the loop forward.
            String migrationQuery = FileUtils.getAsset(String.format("DB_%s_%s.sql", oldVersion, ++oldVersion));
            if (TextUtils.isEmpty(migrationQuery)) {
                continue;
            }

            // Scripts are split on semicolons and run one statement at a time, because execSQL
            // runs only one statement per call.
            String[] statements = migrationQuery.split(";");
            for (String sql : statements) {
                if (TextUtils.isEmpty(sql)) continue;
                db.execSQL(sql);
            }
        }
    }

    public void createDataBase(Context context) {
        // If the file already opens, no schema is built, so later schema changes must go through
        // onUpgrade.
        if (checkDataBase(context)) return;

        // getReadableDatabase creates the file if it is missing and stamps it with
        // DATABASE_VERSION, so a new install gets the full script and no migrations.
        SQLiteDatabase db = getReadableDatabase();

        try {
            init(db);
        } catch (Exception e) {
            // The cause's message is logged when there is one, while the whole exception goes to
            // Crashlytics. The helper keeps working after a failed script.
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            Log.e("Error: ", String.valueOf(cause.getMessage()));
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }


    private boolean checkDataBase(Context context) {
        SQLiteDatabase checkDB;
        boolean opened = false;

        try {
            String myPath = context.getDatabasePath(DB_RUNTIME_NAME).getPath();
            checkDB = SQLiteDatabase.openDatabase(myPath, null,
                    SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (checkDB != null) {
                checkDB.close();
            }
            // Any failure to open, such as a missing file, falls through to the catch and leaves
            // opened false.
            opened = checkDB != null;
        } catch (Exception e) {
        }

        return opened;
    }

    private void init(SQLiteDatabase db) {

        String query = FileUtils.getAsset("AccuClass.sql");
        String[] lines = query.split(";");

        // Empty pieces, such as the text after the final semicolon, are skipped.
        for (int i = 0; i < lines.length; i++) {
            if (TextUtils.isEmpty(lines[i])) continue;
            db.execSQL(lines[i]);
        }
    }


    public static boolean backup(){
        File currentDB = new File(dbPath());
        File directory = new File(dbPath()).getParentFile();
        // The backup sits beside the live file under DB_RUNTIME_BACKUP_NAME, and each backup
        // overwrites the previous one.
        File backupDB = new File(directory, DB_RUNTIME_BACKUP_NAME);

        if(!directory.exists())
        {
            directory.mkdirs();
        }

        try {
            backupDB.createNewFile();
            copyFile(currentDB, backupDB);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean restore() {
        File currentDB = new File(dbPath());
        File backupDB = new File(currentDB.getParentFile(), DB_RUNTIME_BACKUP_NAME);

        // Returns false without touching the live database when no backup was ever made.
        if (!backupDB.exists()) {
            Log.d("DataBaseHelper:restore", "File does not exist");
            return false;
        }

        try {
            currentDB.createNewFile();
            copyFile(backupDB, currentDB);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    private static void copyFile(File src, File dst) throws IOException {

        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try
        {
            // Copies the whole source from byte 0 to its current size. Both channels are closed in
            // the finally block, even if the copy throws.
            inChannel.transferTo(0, inChannel.size(), outChannel);
        }
        finally
        {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

    }

    /**
     * The database file in the app's own database directory, where the helper opens it.
     */
    public static String dbPath() {
        return IxderexApplication.getInstance().getDatabasePath(DB_RUNTIME_NAME).getPath();
    }

}
