/*
 * Hides the on-screen keyboard of an activity or a dialog. Each public overload takes the window
 * token of the focused view, or of the window's decor view when nothing has focus, and hands it to
 * one private helper that asks the input method service to hide the keyboard.
 */
package com.ixderex.commons.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    /**
     * Hides the keyboard of an Activity context; other contexts have no window to hide it from.
     */
    public static void hideSoftKeyboard(Context context) {
        if (context instanceof Activity) {
            hideSoftKeyboard((Activity) context);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Falling back to the decor view's token means the keyboard is still hidden when no view
        // has focus.
        hide(activity, focus != null ? focus.getWindowToken() : activity.getWindow().getDecorView().getWindowToken());
    }

    public static void hideSoftKeyboard(Dialog dialog) {
        Window window = dialog.getWindow();
        // Without a window there is nothing to hide, so the call does nothing.
        if (window == null) return;
        View focus = window.getCurrentFocus();
        hide(dialog.getContext(), focus != null ? focus.getWindowToken() : window.getDecorView().getWindowToken());
    }

    private static void hide(Context context, IBinder token) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the service is missing, the keyboard is left as it is.
        if (manager != null) {
            manager.hideSoftInputFromWindow(token, 0);
        }
    }
}
