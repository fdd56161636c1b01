package com.ixderex.accuclass.camera;

import android.hardware.Camera;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.ixderex.accuclass.R;

import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hands codes to the camera of a scanning screen under Robolectric: the device gets a rear camera,
 * the screen's preview surface is created, and a code drawn by ZXing goes to the running camera as
 * one NV21 preview frame.
 */
public final class CameraFeed {

    private CameraFeed() {
    }

    /** Puts an upright rear camera in the device, the one the default camera setting asks for. */
    public static void installRearCamera() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** Puts an upright camera facing the given way (Camera.CameraInfo.CAMERA_FACING_*) in the device. */
    public static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = 0;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Creates the preview surface of the camera screen, which lets a requested camera start. */
    public static void createSurface(View screen) {
        SurfaceView surface = (SurfaceView) ((CameraSourcePreview) screen.findViewById(R.id.camera_preview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
    }

    /** Whether the screen's camera is open and previewing. */
    public static boolean isRunning(View screen) {
        CameraSource source = ((CameraSourcePreview) screen.findViewById(R.id.camera_preview)).getCameraSource();
        return source != null && source.getCamera() != null;
    }

    /**
     * Shows the code to the screen's running camera as one preview frame and waits until the frame
     * has been decoded; what the screen does with it is then waiting on the main looper.
     */
    public static void show(View screen, String text, BarcodeFormat format) throws Exception {
        CameraSource source = ((CameraSourcePreview) screen.findViewById(R.id.camera_preview)).getCameraSource();
        Camera camera = source == null ? null : source.getCamera();
        assertNotNull("the camera is not running", camera);
        Size size = source.getPreviewSize();
        byte[] frame = frame(text, format, size.getWidth(), size.getHeight());
        shadowOf(camera).invokePreviewCallback(frame);
        // The camera gets the frame's buffer back once the decoder is done with it.
        long end = System.currentTimeMillis() + 10000;
        while (!returned(camera, frame)) {
            assertTrue("the frame was not decoded", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private static boolean returned(Camera camera, byte[] frame) {
        try {
            for (byte[] buffer : shadowOf(camera).getAddedCallbackBuffers()) {
                if (buffer == frame) {
                    return true;
                }
            }
        } catch (ConcurrentModificationException e) {
            // Being returned right now.
        }
        return false;
    }

    /** A w x h NV21 frame: the code black on white in the Y plane, grey chroma. */
    private static byte[] frame(String text, BarcodeFormat format, int width, int height) throws Exception {
        BitMatrix code = new MultiFormatWriter().encode(text, format, width * 3 / 4, height / 2,
                Collections.singletonMap(EncodeHintType.MARGIN, 10));
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
