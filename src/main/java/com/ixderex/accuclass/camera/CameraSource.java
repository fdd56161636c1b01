package com.ixderex.accuclass.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.ixderex.accuclass.utils.SettingUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Runs the legacy android.hardware.Camera picked in the settings (rear or front) and hands each
 * NV21 preview frame to the frame processor on a background thread. Frames that arrive while one
 * is still being decoded go straight back to the camera.
 */
public class CameraSource implements Camera.PreviewCallback {

    private static final String TAG = "CameraSource";

    // Values stored by SettingUtils.setCameraType.
    private static final int CAMERA_TYPE_FRONT = 1;

    private static final int REQUESTED_WIDTH = 1280;
    private static final int REQUESTED_HEIGHT = 720;
    private static final int BUFFER_COUNT = 3;

    private final GraphicOverlay graphicOverlay;
    private final AtomicBoolean processing = new AtomicBoolean();

    private Camera camera;
    private ExecutorService processingExecutor;
    private BarcodeProcessor frameProcessor;
    private int previewWidth;
    private int previewHeight;
    private int rotationDegrees;
    private boolean facingFront;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    public CameraSource(GraphicOverlay graphicOverlay) {
        this.graphicOverlay = graphicOverlay;
    }

    /**
     * Opens the camera and starts the preview on the given surface. Does nothing when the camera
     * is already running.
     */
    public synchronized void start(SurfaceHolder surfaceHolder) throws IOException {
        if (camera != null) {
            return;
        }
        camera = createCamera();
        try {
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            camera.release();
            camera = null;
            throw e instanceof IOException ? (IOException) e : new IOException("Could not start the camera preview", e);
        }
        processingExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "CameraSource frames");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Stops the preview and frees the camera. A frame being decoded still finishes, but its result
     * is dropped by the processor once the camera is marked frozen.
     */
    public synchronized void stop() {
        if (processingExecutor != null) {
            processingExecutor.shutdown();
            processingExecutor = null;
        }
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        try {
            camera.setPreviewDisplay(null);
        } catch (IOException e) {
            Log.e(TAG, "Failed to clear the camera preview display", e);
        }
        camera.release();
        camera = null;
    }

    /**
     * Stops the camera and the frame processor.
     */
    public synchronized void release() {
        graphicOverlay.clear();
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }
    }

    /**
     * Replaces the frame processor; the previous one is stopped.
     */
    public synchronized void setFrameProcessor(BarcodeProcessor processor) {
        graphicOverlay.clear();
        if (frameProcessor != null) {
            frameProcessor.stop();
        }
        frameProcessor = processor;
    }

    /**
     * Sets a Camera.Parameters.FLASH_MODE_* value. It is kept for the next start and ignored by a
     * camera that does not offer it.
     */
    public synchronized void updateFlashMode(String flashMode) {
        this.flashMode = flashMode;
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (applyFlashMode(parameters)) {
            camera.setParameters(parameters);
        }
    }

    /**
     * Size of the preview frames as the sensor gives them, or null while the camera is stopped.
     */
    synchronized Size getPreviewSize() {
        return camera == null ? null : new Size(previewWidth, previewHeight);
    }

    /**
     * Clockwise turn in degrees that makes a preview frame upright on the display.
     */
    synchronized int getRotationDegrees() {
        return rotationDegrees;
    }

    /**
     * The running camera, or null.
     */
    synchronized Camera getCamera() {
        return camera;
    }

    @Override
    public void onPreviewFrame(final byte[] data, final Camera frameCamera) {
        final BarcodeProcessor processor;
        final int width, height, rotation;
        final boolean mirrored;
        synchronized (this) {
            if (camera == null || processingExecutor == null) {
                return;
            }
            processor = frameProcessor;
            if (processor == null || !processing.compareAndSet(false, true)) {
                frameCamera.addCallbackBuffer(data);
                return;
            }
            width = previewWidth;
            height = previewHeight;
            rotation = rotationDegrees;
            mirrored = facingFront;
            processingExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        processor.process(ByteBuffer.wrap(data), width, height, rotation, mirrored);
                    } finally {
                        processing.set(false);
                        returnBuffer(frameCamera, data);
                    }
                }
            });
        }
    }

    private synchronized void returnBuffer(Camera frameCamera, byte[] data) {
        // A stopped camera must not be used again.
        if (camera == frameCamera) {
            frameCamera.addCallbackBuffer(data);
        }
    }

    private Camera createCamera() throws IOException {
        int facing = SettingUtils.getCameraType() == CAMERA_TYPE_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        if (cameraId == -1) {
            throw new IOException("No camera with facing " + facing);
        }

        Camera camera;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            throw new IOException("Could not open camera " + cameraId, e);
        }

        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes(), parameters.getPreviewSize());
            previewWidth = size.width;
            previewHeight = size.height;
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);

            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            applyFlashMode(parameters);

            // Display and frame rotation as Camera.setDisplayOrientation documents them; the front
            // camera's preview is mirrored by the system.
            facingFront = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            int degrees = displayRotationDegrees();
            int displayOrientation;
            if (facingFront) {
                rotationDegrees = (info.orientation + degrees) % 360;
                displayOrientation = (360 - rotationDegrees) % 360;
            } else {
                rotationDegrees = (info.orientation - degrees + 360) % 360;
                displayOrientation = rotationDegrees;
            }
            parameters.setRotation(rotationDegrees);
            camera.setDisplayOrientation(displayOrientation);
            camera.setParameters(parameters);

            int bufferSize = previewWidth * previewHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            camera.setPreviewCallbackWithBuffer(this);
            for (int i = 0; i < BUFFER_COUNT; i++) {
                camera.addCallbackBuffer(new byte[bufferSize]);
            }
        } catch (RuntimeException e) {
            camera.release();
            throw new IOException("Could not set up camera " + cameraId, e);
        }
        return camera;
    }

    private boolean applyFlashMode(Camera.Parameters parameters) {
        List<String> flashModes = parameters.getSupportedFlashModes();
        if (flashModes == null || !flashModes.contains(flashMode)) {
            return false;
        }
        parameters.setFlashMode(flashMode);
        return true;
    }

    private int displayRotationDegrees() {
        WindowManager windowManager = (WindowManager) graphicOverlay.getContext().getSystemService(Context.WINDOW_SERVICE);
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * The supported size nearest to 1280x720, or the current one when the camera lists none.
     */
    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes, Camera.Size current) {
        if (sizes == null || sizes.isEmpty()) {
            return current;
        }
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - REQUESTED_WIDTH) + Math.abs(size.height - REQUESTED_HEIGHT);
            if (diff < Math.abs(best.width - REQUESTED_WIDTH) + Math.abs(best.height - REQUESTED_HEIGHT)) {
                best = size;
            }
        }
        return best;
    }
}
