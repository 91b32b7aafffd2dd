package cn.garlefen.konka.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Characters at or above 128 count as two bytes and others as one, so the default of 12 allows 12
 * ASCII or 6 wide characters.
 */
public class ByteLengthFilter implements InputFilter {

    /**
     * The maximum number of BYTES for this input box
     */
    private int maxLength = 12;

    public ByteLengthFilter() {
    }

    public ByteLengthFilter(int max) {
        this.maxLength = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        int destLength = 0;
        int i = 0;
        // Get the length of the existing text that stays: the range dstart..dend is replaced
        while (destLength <= maxLength && i < dest.length()) {
            if (i >= dstart && i < dend) {
                // replaced, not counted
            } else if (dest.charAt(i) >= 128) {
                destLength += 2;
            } else {
                destLength++;
            }
            i++;
        }

        if (destLength > maxLength) {
            return dest.subSequence(0, i-1);
        }
        // Add the length of the string that is being added
        int j = 0;
        int inputLength = destLength;
        // Counting starts from the existing text's length, so only the remaining budget is
        // accepted.
        while (inputLength <= maxLength && j < source.length()) {
            if (source.charAt(j) >= 128) {
                inputLength += 2;
            } else {
                inputLength++;
            }
            j++;
        }
        if (inputLength > maxLength) {
            // The character that passed the limit is dropped. With 11 used, a wide character is
            // refused entirely.
            return source.subSequence(0, j-1);
        } else {
            return source.subSequence(0, j);
        }
    }
}
