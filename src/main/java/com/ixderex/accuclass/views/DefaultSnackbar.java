/*
 * Static builders for Snackbars in three styles: alert with white text, error with bold colored
 * text, and success with colored text. Each lasts 8000 ms and allows up to five lines. The
 * snackbar is returned without being shown, so callers call show() and may adjust it first. Each
 * int overload resolves a string resource through the view's resources and delegates to its
 * CharSequence version.
 */
package com.ixderex.accuclass.views;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.ixderex.accuclass.R;
import com.google.android.material.snackbar.Snackbar;

public class DefaultSnackbar {

    public static Snackbar alert(View view, CharSequence text) {
        // Snackbar.make takes a positive duration in milliseconds, so this stays up for 8 seconds
        // rather than one of the preset lengths.
        Snackbar snackbar = Snackbar.make(view, text, 8000);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setMaxLines(5);
        return snackbar;
    }

    public static Snackbar alert(View view, int res) {
        // getText, unlike getString, keeps any styling spans in the resource text.
        return alert(view, view.getResources().getText(res));
    }

    public static Snackbar error(View view, CharSequence text) {
        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        snackbarText.append(text);
        // The span covers the whole text, from 0 to its length, with an opaque ARGB color that
        // applies only to these characters.
        snackbarText.setSpan(
            new ForegroundColorSpan(0xffEF9A9A),
            0,
            text.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        snackbarText.setSpan(
            new StyleSpan(Typeface.BOLD),
            0,
            text.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        Snackbar snackbar = Snackbar.make(view, snackbarText, 8000);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        // Unlike alert, no text color is set on the view; the color and bold weight come from the
        // spans.
        textView.setMaxLines(5);
        return snackbar;
    }

    public static Snackbar error(View view, int res) {
        return error(view, view.getResources().getText(res));
    }

    public static Snackbar success(View view, CharSequence text) {
        SpannableStringBuilder snackbarText = new SpannableStringBuilder();
        snackbarText.append(text);
        snackbarText.setSpan(
            new ForegroundColorSpan(0xff4CAF50),
            0,
            text.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        Snackbar snackbar = Snackbar.make(view, snackbarText, 8000);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setMaxLines(5);
        return snackbar;
    }

    public static Snackbar success(View view, int res) {
        return success(view, view.getResources().getText(res));
    }

}
