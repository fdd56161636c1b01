// Stand-in for BoomMenu's ButtonPlaceEnum (the library is not served by the registry here): the
// arrangement of the buttons a boom opens.
package com.nightonke.boommenu.BoomButtons;

/**
 * SC_n_1 places n buttons in one line; this stand-in lists them top to bottom.
 */
public enum ButtonPlaceEnum {
    SC_2_1,
    SC_3_1
}
