package com.ixderex.commons.utils;

import android.content.Context;

import com.ixderex.commons.IxderexApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /**
     * The text of an asset file read as UTF-8, or null when there is no such asset.
     */
    public static String getAsset(String name) {
        try {
            InputStream stream = IxderexApplication.getInstance().getAssets().open(name);
            return new String(readAll(stream), "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A new empty JPEG file in the app's cache directory, named after the current time.
     */
    public static File createImageFile(Context context) throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        return File.createTempFile("IMG_" + stamp + "_", ".jpg", context.getCacheDir());
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = stream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return output.toByteArray();
        } finally {
            stream.close();
        }
    }
}
