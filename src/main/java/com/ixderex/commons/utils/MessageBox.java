package com.ixderex.commons.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

public class MessageBox {

    /**
     * A dialog listing the items. Tapping one calls the listener with its index and closes the
     * dialog. The caller shows it.
     */
    public static AlertDialog createSingleSelectionDialog(Context context, String[] items, int titleRes,
                                                          DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setItems(items, listener)
                .create();
    }
}
