// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (the registry does not serve ML Kit
// here): an NV21 camera frame with its size and rotation, as the camera package hands it over.
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

/**
 * An image to run a detector on. Only NV21 frames are taken, whose first width * height bytes
 * are the luminance plane.
 */
public class InputImage {

    public static final int IMAGE_FORMAT_NV21 = 17;

    private final ByteBuffer byteBuffer;
    private final int width;
    private final int height;
    private final int rotationDegrees;

    private InputImage(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        if (format != IMAGE_FORMAT_NV21) {
            throw new IllegalArgumentException("Unsupported image format: " + format);
        }
        if (rotationDegrees != 0 && rotationDegrees != 90 && rotationDegrees != 180 && rotationDegrees != 270) {
            throw new IllegalArgumentException("Rotation must be 0, 90, 180 or 270: " + rotationDegrees);
        }
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Bad image size: " + width + "x" + height);
        }
        this.byteBuffer = byteBuffer;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
    }

    /**
     * Wraps a frame buffer without copying it. The rotation is the clockwise turn that makes the
     * frame upright.
     */
    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        return new InputImage(byteBuffer, width, height, rotationDegrees, format);
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotationDegrees() {
        return rotationDegrees;
    }
}
