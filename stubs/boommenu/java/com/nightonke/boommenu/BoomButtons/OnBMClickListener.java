// Stand-in for BoomMenu's OnBMClickListener (the library is not served by the registry here):
// told which boom button was clicked.
package com.nightonke.boommenu.BoomButtons;

/**
 * Listener of one boom button.
 */
public interface OnBMClickListener {

    /**
     * The button was clicked; index is its place in the order the builders were added.
     */
    void onBoomButtonClick(int index);
}
