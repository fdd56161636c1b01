package com.ixderex.accuclass.utils;

/**
 * Told when a circular reveal animation of GUIUtils ends.
 */
public interface OnRevealAnimationListener {

    void onRevealShow();

    void onRevealHide();
}
