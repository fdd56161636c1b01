/*
 * Ties a camera source's start to the life of one child surface and sizes that surface to the
 * frame. start() stores the source and a pending request, and the surface callbacks toggle an
 * availability flag. startIfReady() hands the surface holder to the source only when both hold,
 * then clears the request and asks for a new layout. onLayout then reads the source's preview size
 * and rotation to place the surface. A start failure is logged when it comes from surfaceCreated
 * and is thrown to the caller when it comes from start().
 */
package com.ixderex.accuclass.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows a CameraSource's preview on a SurfaceView that fills this view, cropping the overflow
 * evenly. The camera starts once both start() was called and the surface exists.
 */
public class CameraSourcePreview extends ViewGroup implements SurfaceHolder.Callback {

    private static final String TAG = "CameraSourcePreview";

    /**
     * The only child. layoutSurface always measures it exactly to the size it is placed at.
     */
    private final SurfaceView surfaceView;

    private CameraSource cameraSource;
    /**
     * Set by start() and cleared by stop() or once the camera has started, so a surface created
     * again later does not restart the camera by itself.
     */
    private boolean startRequested;
    /**
     * True between surfaceCreated and surfaceDestroyed.
     */
    private boolean surfaceAvailable;

    public CameraSourcePreview(Context context) {
        this(context, null);
    }

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView);
    }

    /**
     * If the surface already exists, the camera starts here and an IOException reaches the caller.
     * Otherwise the start waits for surfaceCreated.
     */
    public void start(CameraSource cameraSource) throws IOException {
        this.cameraSource = cameraSource;
        startRequested = true;
        startIfReady();
    }

    /**
     * Also cancels a pending start. The source stays assigned, so onLayout still uses its preview
     * size.
     */
    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
        startRequested = false;
    }

    /**
     * The camera source given to start(), or null.
     */
    CameraSource getCameraSource() {
        return cameraSource;
    }

    private void startIfReady() throws IOException {
        if (startRequested && surfaceAvailable) {
            // If this throws, startRequested stays true, so a later surfaceCreated tries again.
            cameraSource.start(surfaceView.getHolder());
            startRequested = false;
            // Layout is redone so onLayout can size the surface to the started source's preview.
            requestLayout();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceAvailable = true;
        try {
            startIfReady();
        } catch (IOException e) {
            Log.e(TAG, "Could not start the camera source", e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Holds back startIfReady until the surface exists again.
        surfaceAvailable = false;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        Size previewSize = cameraSource == null ? null : cameraSource.getPreviewSize();
        // Without a preview size, or when the view is empty, the surface just fills the view.
        if (previewSize == null || width == 0 || height == 0) {
            layoutSurface(0, 0, width, height);
            return;
        }
        // The frame is shown upright, so a quarter turn swaps its sides.
        int rotation = cameraSource.getRotationDegrees();
        // Any other value, 0 and 180 included, keeps the frame's own width and height.
        boolean sideways = rotation == 90 || rotation == 270;
        int imageWidth = sideways ? previewSize.getHeight() : previewSize.getWidth();
        int imageHeight = sideways ? previewSize.getWidth() : previewSize.getHeight();

        // The larger ratio makes the image cover the whole view. For a 1080x1800 view and a
        // 720x1280 upright frame, the ratios are 1.5 and 1.40625, so the scale is 1.5. The child
        // is 1080x1920 with a top of -60, so 60 px are cut at the top and at the bottom.
        float scale = Math.max((float) width / imageWidth, (float) height / imageHeight);
        int childWidth = Math.round(imageWidth * scale);
        int childHeight = Math.round(imageHeight * scale);
        // Negative when the child overflows, which centres it.
        int childLeft = (width - childWidth) / 2;
        int childTop = (height - childHeight) / 2;
        layoutSurface(childLeft, childTop, childWidth, childHeight);
    }

    private void layoutSurface(int left, int top, int width, int height) {
        // Measured exactly before layout so the child's measured size matches the frame it gets,
        // even when that frame is larger than this view.
        surfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        surfaceView.layout(left, top, left + width, top + height);
    }
}
