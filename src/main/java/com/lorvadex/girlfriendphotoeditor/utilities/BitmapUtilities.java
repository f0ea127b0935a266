package com.lorvadex.girlfriendphotoeditor.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decoding and blurring. The blur is done in Java on the pixel array (no RenderScript).
 */
public class BitmapUtilities {

    private static final float DEFAULT_RADIUS = 25.0F;

    /**
     * Decodes the image file at path, or null when it can't be decoded.
     */
    public static Bitmap bitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap blur(Context context, Bitmap image) {
        return blur(context, image, DEFAULT_RADIUS);
    }

    /**
     * Returns a blurred copy; the input bitmap is left as it is. Two box blur passes in each
     * direction come close to a gaussian blur of the same radius.
     */
    public static Bitmap blur(Context context, Bitmap image, float radius) {
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);

        int r = Math.round(radius);
        if (r > 0) {
            int[] temp = new int[pixels.length];
            for (int i = 0; i < 2; i++) {
                // Rows, then columns.
                boxBlur(pixels, temp, height, width, width, 1, r);
                boxBlur(temp, pixels, width, height, 1, width, r);
            }
        }
        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with r neighbours on either side along its line, clamping at the
     * edges. A line starts at index line * lineStep and its pixels are pixelStep apart.
     */
    private static void boxBlur(int[] in, int[] out, int lines, int length, int lineStep, int pixelStep, int r) {
        int div = 2 * r + 1;
        int last = length - 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[start + Math.min(Math.max(i, 0), last) * pixelStep];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < length; x++) {
                out[start + x * pixelStep] = ((a / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);
                // Slide the window one pixel on.
                int pIn = in[start + Math.min(x + r + 1, last) * pixelStep];
                int pOut = in[start + Math.max(x - r, 0) * pixelStep];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                green += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                blue += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
