// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScannerOptions (the registry does
// not serve ML Kit here): the set of barcode formats a scanner looks for.
package com.google.mlkit.vision.barcode;

/**
 * Options for BarcodeScanning.getClient: the formats a scanner looks for.
 */
public class BarcodeScannerOptions {

    private final int barcodeFormats;

    private BarcodeScannerOptions(int barcodeFormats) {
        this.barcodeFormats = barcodeFormats;
    }

    /**
     * The requested Barcode.FORMAT_* flags OR-ed together.
     */
    int getBarcodeFormats() {
        return barcodeFormats;
    }

    public static class Builder {

        private int barcodeFormats;

        /**
         * Limits the scanner to the given Barcode.FORMAT_* values.
         */
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            int formats = format;
            for (int more : moreFormats) {
                formats |= more;
            }
            barcodeFormats = formats;
            return this;
        }

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(barcodeFormats);
        }
    }
}
