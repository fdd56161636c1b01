// Stand-in for ML Kit's com.google.mlkit.vision.barcode.BarcodeScanner (the registry does not serve
// ML Kit here): the client that finds barcodes in an image.
package com.google.mlkit.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.List;

/**
 * A barcode scanner made by BarcodeScanning.getClient. Close it when done.
 */
public interface BarcodeScanner extends Closeable {

    /**
     * Looks for barcodes in the image. The task holds the barcodes found, empty when there are
     * none.
     */
    Task<List<Barcode>> process(InputImage image);

    @Override
    void close();
}
