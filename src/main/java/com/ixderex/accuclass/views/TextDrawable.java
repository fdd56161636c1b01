/*
 * Paints a circle in the chosen colour with its text centred in white, sized afresh from the
 * bounds on each draw. Both paints are set up once in the constructor from a builder's fields. The
 * builder is a single object seen through two interfaces: IShapeBuilder ends the chain with
 * buildRound, and IConfigBuilder only offers bold.
 */
package com.ixderex.accuclass.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * A filled circle with a short white text, such as initials, drawn in its centre. It has no size of its
 * own and fills the bounds it is given; the text takes half of the smaller side.
 * Built with TextDrawable.builder().beginConfig().bold().endConfig().buildRound(text, color).
 */
public class TextDrawable extends Drawable {

    private final String text;
    private final Paint circlePaint;
    private final Paint textPaint;

    private TextDrawable(Builder builder) {
        text = builder.text;

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(builder.color);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // The builder's bold flag picks the bold or the normal sans-serif typeface.
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, builder.bold ? Typeface.BOLD : Typeface.NORMAL));
    }

    public static IShapeBuilder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // Taking the smaller side keeps the circle inside bounds that are not square; for example,
        // 100×60 bounds give a radius of 30 and a text size of 30.
        float size = Math.min(bounds.width(), bounds.height());
        canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), size / 2, circlePaint);

        textPaint.setTextSize(size / 2);
        // Centres the text vertically: the baseline sits half the glyph height below the centre.
        float y = bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.exactCenterX(), y, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha applies to both paints, so the circle and the text fade together.
        circlePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        circlePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners of the bounds outside the circle are left transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public interface IShapeBuilder {

        IConfigBuilder beginConfig();

        TextDrawable buildRound(String text, int color);
    }

    public interface IConfigBuilder {

        IConfigBuilder bold();

        IShapeBuilder endConfig();
    }

    private static class Builder implements IShapeBuilder, IConfigBuilder {

        private String text = "";
        private int color = Color.GRAY;
        /**
         * Stays false unless bold() is called before buildRound.
         */
        private boolean bold;

        @Override
        public IConfigBuilder beginConfig() {
            // Returns the same builder, so configuring it and building from it act on one set of
            // fields.
            return this;
        }

        @Override
        public IConfigBuilder bold() {
            bold = true;
            return this;
        }

        @Override
        public IShapeBuilder endConfig() {
            return this;
        }

        @Override
        public TextDrawable buildRound(String text, int color) {
            this.text = text;
            this.color = color;
            // The constructor copies text, colour and bold into the drawable, so changing the
            // builder later does not change drawables already built.
            return new TextDrawable(this);
        }
    }
}
