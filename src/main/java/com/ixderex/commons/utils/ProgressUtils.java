package com.ixderex.commons.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.engineerica.commons.R;

/**
 * One shared progress dialog: showing a new one closes the previous one.
 */
public class ProgressUtils {

    private static ProgressDialog dialog;

    /**
     * Shows the "loading" message; it cannot be cancelled.
     */
    public static void loading(Context context) {
        show(context, R.string.loading, false);
    }

    @SuppressWarnings("deprecation")
    public static void show(Context context, int messageRes, boolean cancelable) {
        hide();
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(messageRes));
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    /**
     * Closes the dialog, if one is showing.
     */
    public static void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
