// Stand-in for BoomMenu's BoomButtonBuilder (the library is not served by the registry here): what
// one button of a boom menu shows and does.
package com.nightonke.boommenu.BoomButtons;

/**
 * Text, image, colours and listener of one boom button, read by BoomMenuButton when it booms.
 */
public abstract class BoomButtonBuilder {

    protected int normalTextRes;
    protected int normalImageRes;
    protected int normalColor;
    protected int highlightedColor;
    protected OnBMClickListener listener;

    public int getNormalTextRes() {
        return normalTextRes;
    }

    public int getNormalImageRes() {
        return normalImageRes;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public int getHighlightedColor() {
        return highlightedColor;
    }

    public OnBMClickListener getListener() {
        return listener;
    }
}
