package com.ixderex.commons.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

public class ColorUtils {

    /**
     * How much white (first five) or black (last four) is mixed into the colour for each shade.
     */
    private static final float[] TINTS = {0.9F, 0.7F, 0.5F, 0.3F, 0.15F};
    private static final float[] SHADES = {0.15F, 0.3F, 0.45F, 0.6F};

    /**
     * A ten-shade palette around a colour such as "#4CAF50", lightest first like Material's
     * 50 to 900: index 5 is the colour itself, 0 to 4 are lighter and 6 to 9 darker.
     */
    public static int[] materialize(String hexColor) {
        int color = Color.parseColor(hexColor);
        int[] palette = new int[TINTS.length + 1 + SHADES.length];
        int i = 0;
        for (float tint : TINTS) {
            palette[i++] = mix(color, Color.WHITE, tint);
        }
        palette[i++] = color;
        for (float shade : SHADES) {
            palette[i++] = mix(color, Color.BLACK, shade);
        }
        return palette;
    }

    /**
     * The colour with its brightness divided by factor; 1.5 gives two thirds of the brightness.
     */
    public static int darken(int color, float factor) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = hsv[2] / factor;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /**
     * The most frequent colour of the bitmap. Pixels are sampled from a small copy, grouped into
     * coarse colour bins (transparent pixels are skipped), and the average of the largest bin is
     * returned.
     */
    public static int getDominantColor(Bitmap bitmap) {
        Bitmap sample = Bitmap.createScaledBitmap(bitmap, 32, 32, true);
        Map<Integer, int[]> bins = new HashMap<>();
        int[] best = null;
        for (int x = 0; x < sample.getWidth(); x++) {
            for (int y = 0; y < sample.getHeight(); y++) {
                int pixel = sample.getPixel(x, y);
                if (Color.alpha(pixel) < 128) continue;
                int key = (Color.red(pixel) >> 5) << 6 | (Color.green(pixel) >> 5) << 3 | (Color.blue(pixel) >> 5);
                int[] bin = bins.get(key);
                if (bin == null) {
                    // count, red sum, green sum, blue sum
                    bin = new int[4];
                    bins.put(key, bin);
                }
                bin[0]++;
                bin[1] += Color.red(pixel);
                bin[2] += Color.green(pixel);
                bin[3] += Color.blue(pixel);
                if (best == null || bin[0] > best[0]) best = bin;
            }
        }
        if (best == null) return Color.TRANSPARENT;
        return Color.rgb(best[1] / best[0], best[2] / best[0], best[3] / best[0]);
    }

    private static int mix(int color, int with, float amount) {
        return Color.rgb(
                Math.round(Color.red(color) * (1 - amount) + Color.red(with) * amount),
                Math.round(Color.green(color) * (1 - amount) + Color.green(with) * amount),
                Math.round(Color.blue(color) * (1 - amount) + Color.blue(with) * amount));
    }
}
