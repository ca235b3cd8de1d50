package com.intuit.qbes.mobilescanner.Filter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a number field to at most digitsBefore digits before the decimal point and digitsAfter
 * after it: an edit that would break that is refused.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBefore, int digitsAfter) {
        pattern = Pattern.compile("\\d{0," + digitsBefore + "}(\\.\\d{0," + digitsAfter + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
        return pattern.matcher(result).matches() ? null : "";
    }
}
