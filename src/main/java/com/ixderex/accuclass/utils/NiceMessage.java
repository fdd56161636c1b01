/*
 * Builds and shows the app's AlertDialogs. Every public method starts from build(context), so each
 * dialog gets the app name as its title. Each one turns a string resource into text, picks an icon
 * (the alert icon, the question icon or none) and hands the builder to one of two private helpers.
 * acknowledge makes a dialog with a single OK button, and question makes a Yes/No dialog. Every
 * dialog is shown at once; none is returned to the caller.
 */
package com.ixderex.accuclass.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.ixderex.accuclass.R;

/**
 * The app's dialogs: titled with the app name and an icon. For alert, error and show, the listener
 * runs once when the dialog goes away, whether by OK or by Back; for ask, only on Yes.
 */
public class NiceMessage {

    /**
     * Base of every dialog here; the icon overloads chain setIcon onto this builder, so the title
     * is always set.
     */
    public static AlertDialog.Builder build(Context context) {
        return new AlertDialog.Builder(context).setTitle(R.string.app_name);
    }

    public static AlertDialog.Builder build(Context context, int iconRes) {
        return build(context).setIcon(iconRes);
    }

    public static AlertDialog.Builder build(Context context, Drawable icon) {
        return build(context).setIcon(icon);
    }

    public static void alert(Context context, String message) {
        alert(context, message, null);
    }

    public static void alert(Context context, int messageRes) {
        alert(context, context.getString(messageRes), null);
    }

    public static void alert(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        alert(context, context.getString(messageRes), listener);
    }

    public static void alert(Context context, String message, DialogInterface.OnClickListener listener) {
        // alert and error build the same dialog: the alert icon, an OK button and the listener run
        // on dismiss.
        acknowledge(build(context, R.drawable.alert_dialog_icon), message, listener);
    }

    public static void error(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        acknowledge(build(context, R.drawable.alert_dialog_icon), context.getString(messageRes), listener);
    }

    public static void show(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        // show and success add no icon; success also passes no listener, so nothing runs when it
        // closes.
        acknowledge(build(context), context.getString(messageRes), listener);
    }

    public static void success(Context context, int messageRes) {
        acknowledge(build(context), context.getString(messageRes), null);
    }

    public static void ask(Context context, int messageRes, DialogInterface.OnClickListener listener) {
        question(build(context, R.drawable.question_dialog_icon), context.getString(messageRes), listener);
    }

    /**
     * Asks with the question icon drawn in the given colour.
     */
    public static void ask(Context context, String message, int color, DialogInterface.OnClickListener listener) {
        // mutate() gives this drawable its own state, so the colour filter does not tint other
        // uses of the same icon resource.
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.question_dialog_icon).mutate();
        // SRC_IN keeps the icon's shape from its alpha and paints every visible pixel in the given
        // colour.
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        question(build(context, icon), message, listener);
    }

    private static void acknowledge(AlertDialog.Builder builder, String message,
                                    final DialogInterface.OnClickListener listener) {
        // The OK button has no listener and only dismisses the dialog; the caller's listener is
        // tied to dismissal instead, so Back reaches it too.
        builder.setMessage(message).setPositiveButton(R.string.ok, null);
        if (listener != null) {
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Always reports BUTTON_POSITIVE, even when Back closed the dialog, so the
                    // listener cannot tell the two apart.
                    listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
        builder.show();
    }

    private static void question(AlertDialog.Builder builder, String message,
                                 DialogInterface.OnClickListener listener) {
        // No has no listener, so No and Back only dismiss the dialog and never call the caller's
        // listener.
        builder.setMessage(message)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
