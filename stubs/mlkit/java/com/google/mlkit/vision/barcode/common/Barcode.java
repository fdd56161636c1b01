// Stand-in for ML Kit's com.google.mlkit.vision.barcode.common.Barcode (the registry does not serve
// ML Kit here): one decoded barcode with its raw value and place in the upright image.
package com.google.mlkit.vision.barcode.common;

import android.graphics.Rect;

import androidx.annotation.Nullable;

/**
 * A barcode found by a BarcodeScanner. The format constants are bit flags, so several can be
 * combined in BarcodeScannerOptions.
 */
public class Barcode {

    public static final int FORMAT_UNKNOWN = -1;
    public static final int FORMAT_CODE_128 = 1;
    public static final int FORMAT_CODE_39 = 2;
    public static final int FORMAT_CODE_93 = 4;
    public static final int FORMAT_CODABAR = 8;
    public static final int FORMAT_EAN_13 = 32;
    public static final int FORMAT_EAN_8 = 64;
    public static final int FORMAT_ITF = 128;
    public static final int FORMAT_QR_CODE = 256;
    public static final int FORMAT_UPC_A = 512;
    public static final int FORMAT_UPC_E = 1024;
    public static final int FORMAT_PDF417 = 2048;

    private final String rawValue;
    private final Rect boundingBox;

    /**
     * Made by the scanner. The box is in the coordinates of the upright image and may be null.
     */
    public Barcode(String rawValue, @Nullable Rect boundingBox) {
        this.rawValue = rawValue;
        this.boundingBox = boundingBox;
    }

    /**
     * The encoded text as it was read, or null when the barcode holds no text.
     */
    @Nullable
    public String getRawValue() {
        return rawValue;
    }

    @Nullable
    public Rect getBoundingBox() {
        return boundingBox;
    }
}
