/*
 * An ActionProcessButton fixed to endless mode, where start, success, stop and error map those
 * states to progress values. start disables the button and stop re-enables it; success and error
 * leave the enabled state as it was.
 */
package com.ixderex.accuclass.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dd.processbutton.iml.ActionProcessButton;

public class LoadingButton extends ActionProcessButton {

    public LoadingButton(Context context) {
        super(context);
        this.init();
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.setMode(Mode.ENDLESS);
    }

    public void start() {
        this.setEnabled(false);
        // One above the minimum puts the value in the in-progress range, where endless mode
        // animates instead of showing a fill level.
        this.setProgress(this.getMinProgress() + 1);
    }

    public void success() { this.setProgress(this.getMaxProgress()); }

    public void stop() {
        this.setEnabled(true);
        this.setProgress(this.getMinProgress());
    }

    public void error() {
        // -1 lies below the minimum progress, and the process-button library shows that value as
        // its error state.
        this.setProgress(-1);
    }

}
