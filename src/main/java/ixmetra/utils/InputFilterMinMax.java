package ixmetra.utils;

import android.text.InputFilter;
import android.text.Spanned;

// Accepts an edit only if the resulting text is an integer between min and max
public class InputFilterMinMax implements InputFilter {

    /**
     * Bounds may be given in either order; isInRange accepts both.
     */
    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /**
     * Throws NumberFormatException if either string is not an integer.
     */
    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String nextVal = dest.toString().substring(0, dstart)
                    + dest.toString().substring(dend, dest.toString().length());

            // Rebuilds the text the edit would produce, e.g. "12" with "3" typed at the end gives
            // 123, rejected for range 1 to 100.
            int input = Integer.parseInt(((nextVal.substring(0, dstart) + source.toString()) + nextVal.substring(dstart, nextVal.length())));

            if (isInRange(min, max, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        // Drops the inserted characters. A pure deletion has an empty source, so it still goes
        // through.
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
