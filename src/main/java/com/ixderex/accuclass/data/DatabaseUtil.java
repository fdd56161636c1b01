/*
 * A desktop-run main that uses ORMLite to write the table config file into the module's raw
 * resources at a fixed absolute path, which DataBaseHelper loads as R.raw.ormlite_config.
 */
package com.ixderex.accuclass.data;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

public class DatabaseUtil extends OrmLiteConfigUtil {

    public static void main(String[] args) throws SQLException, IOException {
        File fileDir = new File("/Users/developer/AndroidStudioProjects/AccuClass/accuclass/src/main/res/raw/ormlite_config.txt");
        writeConfigFile(fileDir);
    }

}
