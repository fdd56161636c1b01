package com.ixderex.accuclass.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Transparent view laid over the camera preview. It takes the taps on the camera area and outlines
 * the last barcode found, mapped from the upright frame the same way the preview crops it.
 */
public class GraphicOverlay extends View {

    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mapped = new RectF();

    private Rect box;
    private int imageWidth;
    private int imageHeight;
    private boolean mirrored;

    public GraphicOverlay(Context context) {
        this(context, null);
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setColor(Color.GREEN);
        boxPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));
    }

    /**
     * Outlines a barcode box given in the coordinates of an upright frame of the given size. A
     * mirrored frame comes from a front camera, whose preview is shown flipped.
     */
    public void showBox(Rect box, int imageWidth, int imageHeight, boolean mirrored) {
        this.box = box;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.mirrored = mirrored;
        invalidate();
    }

    public void clear() {
        if (box != null) {
            box = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (box == null || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        // The preview fills the view and crops the overflow evenly, so the same scale and offsets
        // apply here.
        float scale = Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
        float offsetX = (getWidth() - imageWidth * scale) / 2;
        float offsetY = (getHeight() - imageHeight * scale) / 2;
        float left = mirrored ? imageWidth - box.right : box.left;
        float right = mirrored ? imageWidth - box.left : box.right;
        mapped.set(offsetX + left * scale, offsetY + box.top * scale, offsetX + right * scale, offsetY + box.bottom * scale);
        canvas.drawRect(mapped, boxPaint);
    }
}
