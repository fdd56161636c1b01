// Part of the ML Kit barcode stand-in (the registry does not serve ML Kit here): the scanner behind
// BarcodeScanning.getClient, which decodes the luminance plane of a frame with ZXing.
package com.google.mlkit.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes at most one barcode per image with a ZXing MultiFormatReader limited to the requested
 * formats. The work is done inside process(), so the returned task is already complete.
 */
class ZxingBarcodeScanner implements BarcodeScanner {

    // ML Kit format flags and the ZXing formats they stand for, in matching order.
    private static final int[] FORMATS = {
            Barcode.FORMAT_CODE_128, Barcode.FORMAT_CODE_39, Barcode.FORMAT_CODE_93, Barcode.FORMAT_CODABAR,
            Barcode.FORMAT_EAN_13, Barcode.FORMAT_EAN_8, Barcode.FORMAT_ITF, Barcode.FORMAT_QR_CODE,
            Barcode.FORMAT_UPC_A, Barcode.FORMAT_UPC_E, Barcode.FORMAT_PDF417 };
    private static final BarcodeFormat[] ZXING_FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF, BarcodeFormat.QR_CODE,
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417 };

    private final int formats;
    private final MultiFormatReader reader = new MultiFormatReader();
    private boolean closed;

    ZxingBarcodeScanner(int formats) {
        this.formats = formats;

        List<BarcodeFormat> possible = new ArrayList<>();
        for (int i = 0; i < FORMATS.length; i++) {
            if ((formats & FORMATS[i]) != 0) {
                possible.add(ZXING_FORMATS[i]);
            }
        }
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public synchronized Task<List<Barcode>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new IllegalStateException("The scanner is closed"));
        }
        try {
            return Tasks.forResult(decode(image));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public synchronized void close() {
        closed = true;
    }

    private List<Barcode> decode(InputImage image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] luminance = luminance(image.getByteBuffer(), width * height);

        // The frame is turned upright first, because ZXing reads 1D codes along rows.
        int rotation = image.getRotationDegrees();
        if (rotation != 0) {
            luminance = rotate(luminance, width, height, rotation);
            if (rotation != 180) {
                int swap = width;
                width = height;
                height = swap;
            }
        }

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        Result result;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        } finally {
            reader.reset();
        }

        int format = toMlKitFormat(result.getBarcodeFormat());
        // ZXing may report an EAN-13 when only UPC-A was asked for; such hits are left out.
        if ((formats & format) == 0) {
            return Collections.emptyList();
        }
        return Collections.singletonList(new Barcode(result.getText(), boundingBox(result.getResultPoints())));
    }

    private static int toMlKitFormat(BarcodeFormat zxingFormat) {
        for (int i = 0; i < ZXING_FORMATS.length; i++) {
            if (ZXING_FORMATS[i] == zxingFormat) {
                return FORMATS[i];
            }
        }
        return Barcode.FORMAT_UNKNOWN;
    }

    /**
     * The first size bytes of the buffer: the Y plane of a planar YUV frame.
     */
    private static byte[] luminance(ByteBuffer buffer, int size) {
        if (buffer.remaining() < size) {
            throw new IllegalArgumentException("The frame holds " + buffer.remaining() + " bytes, fewer than " + size);
        }
        if (buffer.hasArray() && buffer.arrayOffset() + buffer.position() == 0) {
            return buffer.array();
        }
        byte[] bytes = new byte[size];
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /**
     * Turns a width x height luminance plane clockwise by 90, 180 or 270 degrees.
     */
    private static byte[] rotate(byte[] data, int width, int height, int rotation) {
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = data[y * width + x];
                if (rotation == 90) {
                    out[x * height + (height - 1 - y)] = value;
                } else if (rotation == 180) {
                    out[(height - 1 - y) * width + (width - 1 - x)] = value;
                } else {
                    out[(width - 1 - x) * height + y] = value;
                }
            }
        }
        return out;
    }

    private static Rect boundingBox(ResultPoint[] points) {
        if (points == null || points.length == 0) {
            return null;
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint point : points) {
            if (point == null) {
                continue;
            }
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        if (left > right) {
            return null;
        }
        return new Rect((int) left, (int) top, (int) Math.ceil(right), (int) Math.ceil(bottom));
    }
}
