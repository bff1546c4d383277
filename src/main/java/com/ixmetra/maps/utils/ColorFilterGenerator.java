package com.ixmetra.maps.utils;

import android.graphics.ColorMatrix;

/**
 * Brightness and contrast for the filter layer. Each call is concatenated onto the matrix it is
 * given, so an identity matrix gets just that one change.
 */
public class ColorFilterGenerator {

    /**
     * Adds value to red, green and blue, on the 0..255 scale. 0 changes nothing; the filter
     * dialog sends its progress minus 150.
     */
    public static void adjustBrightness(ColorMatrix cm, float value) {
        cm.postConcat(new ColorMatrix(new float[] {
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0 }));
    }

    /**
     * Stretches red, green and blue about mid-grey by (100 + value) / 100, so 0 changes nothing
     * and 100 doubles the contrast. The filter dialog sends its raw progress.
     */
    public static void adjustContrast(ColorMatrix cm, int value) {
        float scale = (100 + value) / 100f;
        float offset = 127.5f * (1 - scale);
        cm.postConcat(new ColorMatrix(new float[] {
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0 }));
    }
}
