package com.lorvadex.girlfriendphotoeditor.widget.colorAdjustment;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Colour filters for the adjustment tools. Each amount runs from -100 to 100 and 0 gives the
 * identity matrix, so the image is left unchanged.
 */
public class ColorFilterGenerator {

    private ColorFilterGenerator() {
    }

    /**
     * Every tool at once, each applied to the result of the one before, in the tool strip's order;
     * the temperature is a colour, white leaving the image unchanged.
     */
    public static ColorFilter adjust(float brightness, float contrast, float saturation, float exposure, float hue, int temperature) {
        ColorMatrix matrix = adjustBrightness(brightness);
        matrix.postConcat(adjustContrast(contrast));
        matrix.postConcat(adjustSaturation(saturation));
        matrix.postConcat(adjustExposure(exposure));
        matrix.postConcat(adjustHue(hue));
        matrix.postConcat(adjustTemperature(Color.red(temperature), Color.green(temperature), Color.blue(temperature)));
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Adds the same offset to red, green and blue: up to half the 0..255 range either way.
     */
    private static ColorMatrix adjustBrightness(float amount) {
        float offset = amount / 100f * 128f;
        return new ColorMatrix(new float[]{
                1, 0, 0, 0, offset,
                0, 1, 0, 0, offset,
                0, 0, 1, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Stretches (or flattens) the channels around mid grey: scale 0 at -100, 2 at 100.
     */
    private static ColorMatrix adjustContrast(float amount) {
        float scale = 1f + amount / 100f;
        float offset = 128f * (1f - scale);
        return new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0});
    }

    /**
     * Grey at -100, double saturation at 100.
     */
    private static ColorMatrix adjustSaturation(float amount) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(1f + amount / 100f);
        return matrix;
    }

    /**
     * Multiplies the channels as a camera exposure change: two stops down at -100, two up at 100.
     */
    private static ColorMatrix adjustExposure(float amount) {
        float scale = (float) Math.pow(2, amount / 50f);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(scale, scale, scale, 1f);
        return matrix;
    }

    /**
     * Rotates the hue by up to 180 degrees either way, keeping luminance (the SVG hueRotate matrix).
     */
    private static ColorMatrix adjustHue(float amount) {
        double angle = Math.toRadians(amount / 100f * 180f);
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        return new ColorMatrix(new float[]{
                0.213f + cos * 0.787f - sin * 0.213f, 0.715f - cos * 0.715f - sin * 0.715f, 0.072f - cos * 0.072f + sin * 0.928f, 0, 0,
                0.213f - cos * 0.213f + sin * 0.143f, 0.715f + cos * 0.285f + sin * 0.140f, 0.072f - cos * 0.072f - sin * 0.283f, 0, 0,
                0.213f - cos * 0.213f - sin * 0.787f, 0.715f - cos * 0.715f + sin * 0.715f, 0.072f + cos * 0.928f + sin * 0.072f, 0, 0,
                0, 0, 0, 1, 0});
    }

    /**
     * Tints the image with the given colour: each channel is scaled by its share of the colour's
     * strongest channel, so white leaves the image unchanged, orange warms it and blue cools it.
     */
    private static ColorMatrix adjustTemperature(int red, int green, int blue) {
        float max = Math.max(1, Math.max(red, Math.max(green, blue)));
        ColorMatrix matrix = new ColorMatrix();
        matrix.setScale(red / max, green / max, blue / max, 1f);
        return matrix;
    }
}
