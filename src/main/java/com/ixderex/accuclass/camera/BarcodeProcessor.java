package com.ixderex.accuclass.camera;

import android.util.Log;

import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.md.ScopedExecutor;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.ixderex.accuclass.utils.SettingUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

/**
 * Looks for the barcode formats chosen in the settings in each camera frame. A hit is posted to
 * the workflow model as DETECTED; a frame without one puts the workflow back to DETECTING.
 */
public class BarcodeProcessor {

    private static final String TAG = "BarcodeProcessor";

    private final GraphicOverlay graphicOverlay;
    private final WorkflowModel workflowModel;
    // Null when none of the chosen formats can be scanned; frames are then ignored.
    private final BarcodeScanner scanner;
    // Results are handled on the main thread, and not at all once the processor is stopped.
    private final ScopedExecutor executor = new ScopedExecutor(TaskExecutors.MAIN_THREAD);

    public BarcodeProcessor(GraphicOverlay graphicOverlay, WorkflowModel workflowModel) {
        this.graphicOverlay = graphicOverlay;
        this.workflowModel = workflowModel;

        List<Integer> formats = new ArrayList<>();
        for (BarcodeFormat code : SettingUtils.getValidCodes()) {
            int format = toMlKitFormat(code);
            if (format != Barcode.FORMAT_UNKNOWN && !formats.contains(format)) {
                formats.add(format);
            }
        }
        if (formats.isEmpty()) {
            Log.w(TAG, "None of the valid codes can be scanned");
            scanner = null;
            return;
        }
        int[] more = new int[formats.size() - 1];
        for (int i = 0; i < more.length; i++) {
            more[i] = formats.get(i + 1);
        }
        scanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder().setBarcodeFormats(formats.get(0), more).build());
    }

    /**
     * Decodes one NV21 frame. Called on the camera's processing thread, which it blocks until the
     * scanner is done with the frame, so the buffer can then go back to the camera.
     */
    void process(ByteBuffer data, final int width, final int height, final int rotationDegrees, final boolean mirrored) {
        if (scanner == null) {
            return;
        }
        final List<Barcode> barcodes;
        try {
            barcodes = Tasks.await(scanner.process(InputImage.fromByteBuffer(data, width, height, rotationDegrees, InputImage.IMAGE_FORMAT_NV21)));
        } catch (ExecutionException e) {
            Log.e(TAG, "Barcode scanning failed", e);
            return;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean upright = rotationDegrees == 0 || rotationDegrees == 180;
                onBarcodes(barcodes, upright ? width : height, upright ? height : width, mirrored);
            }
        });
    }

    /**
     * Stops handling results and closes the scanner.
     */
    void stop() {
        executor.shutdown();
        if (scanner != null) {
            scanner.close();
        }
    }

    private void onBarcodes(List<Barcode> barcodes, int imageWidth, int imageHeight, boolean mirrored) {
        // A frame decoded just before the camera froze is dropped.
        if (!workflowModel.isCameraLive()) {
            return;
        }
        if (barcodes.isEmpty()) {
            graphicOverlay.clear();
            if (workflowModel.getWorkflowState().getValue() != WorkflowModel.WorkflowState.DETECTING) {
                workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING);
            }
            return;
        }
        Barcode barcode = barcodes.get(0);
        if (barcode.getBoundingBox() != null) {
            graphicOverlay.showBox(barcode.getBoundingBox(), imageWidth, imageHeight, mirrored);
        }
        // A camera resumed after an earlier hit is still in DETECTED, and the screen ignores a
        // repeated state, so the workflow passes through DETECTING to freeze the camera again.
        if (workflowModel.getWorkflowState().getValue() == WorkflowModel.WorkflowState.DETECTED) {
            workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTING);
        }
        workflowModel.setWorkflowState(WorkflowModel.WorkflowState.DETECTED);
        workflowModel.getDetectedBarcode().setValue(barcode);
    }

    /**
     * The ML Kit format for a zbar format of the settings. ISBN-10 and ISBN-13 are printed as
     * EAN-13; GS1 DataBar has no ML Kit format and gives FORMAT_UNKNOWN.
     */
    private static int toMlKitFormat(BarcodeFormat code) {
        int id = code.getId();
        if (id == BarcodeFormat.QRCODE.getId()) return Barcode.FORMAT_QR_CODE;
        if (id == BarcodeFormat.CODE39.getId()) return Barcode.FORMAT_CODE_39;
        if (id == BarcodeFormat.CODE93.getId()) return Barcode.FORMAT_CODE_93;
        if (id == BarcodeFormat.CODE128.getId()) return Barcode.FORMAT_CODE_128;
        if (id == BarcodeFormat.EAN8.getId()) return Barcode.FORMAT_EAN_8;
        if (id == BarcodeFormat.EAN13.getId() || id == BarcodeFormat.ISBN13.getId() || id == BarcodeFormat.ISBN10.getId()) return Barcode.FORMAT_EAN_13;
        if (id == BarcodeFormat.UPCA.getId()) return Barcode.FORMAT_UPC_A;
        if (id == BarcodeFormat.UPCE.getId()) return Barcode.FORMAT_UPC_E;
        if (id == BarcodeFormat.I25.getId()) return Barcode.FORMAT_ITF;
        if (id == BarcodeFormat.CODABAR.getId()) return Barcode.FORMAT_CODABAR;
        if (id == BarcodeFormat.PDF417.getId()) return Barcode.FORMAT_PDF417;
        return Barcode.FORMAT_UNKNOWN;
    }
}
