/*
 * Checks each edit to a text field against an integer range: filter builds the text the edit would
 * produce, then accepts it (null) or rejects it by returning an empty replacement. min and max may
 * be given in either order, since both range checks sort them first.
 */
package ixmetra.utils;

import android.text.InputFilter;
import android.text.Spanned;

// Accepts an edit only if the resulting text is an integer between min and max, or can still
// become one as more digits are typed
public class InputFilterMinMax implements InputFilter {

    private int min, max;

    public InputFilterMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public InputFilterMinMax(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            String nextVal = dest.toString().substring(0, dstart)
                    + dest.toString().substring(dend, dest.toString().length());

            String text = (nextVal.substring(0, dstart) + source.toString()) + nextVal.substring(dstart, nextVal.length());
            if (text.equals("-") && Math.min(min, max) < 0)
                return null;
            int input = Integer.parseInt(text);

            if (isInRange(min, max, input) || canReachRange(text, input))
                return null;
        } catch (NumberFormatException nfe) {
        }
        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }

    /**
     * Appending k more digits to the typed number gives values from base*10^k up to
     * base*10^k+10^k-1. For min 100, max 500 and text "3", span 10 gives 30..39 (miss), then span
     * 100 gives 300..399 (hit).
     */
    private boolean canReachRange(String text, int input) {
        long lo = Math.min(min, max), hi = Math.max(min, max), base = Math.abs((long) input);
        boolean negative = text.startsWith("-");
        for (long span = 10, low = base * 10; low <= 2147483648L && span <= 10000000000L; span *= 10, low = base * span) {
            long high = low + span - 1;
            if (negative ? (-high <= hi && -low >= lo) : (low <= hi && high >= lo))
                return true;
        }
        return false;
    }
}
