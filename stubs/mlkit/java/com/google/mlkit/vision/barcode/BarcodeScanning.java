// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanning (the registry does not serve
// ML Kit here): the entry point that hands out barcode scanners.
package com.google.mlkit.vision.barcode;

/**
 * Makes BarcodeScanner clients. These decode with ZXing.
 */
public class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient(BarcodeScannerOptions options) {
        return new ZxingBarcodeScanner(options.getBarcodeFormats());
    }
}
