/*
 * Extends an editable text field so that a fixed prefix and suffix string are painted inside its
 * left and right padding instead of being typed as text. The strings are stored as view tags. Each
 * change to them or to the gap setting, and each measure pass, runs calculatePrefixAndSuffix. That
 * method measures the strings with the field's text paint and widens the padding so typed text
 * starts after the prefix and stops before the suffix. onDraw then paints them into that reserved
 * space using separate paint copies that can carry their own colors.
 */
package com.intuit.coreui.uicomponents.formfield;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.intuit.coreui.R;

public class PrefixEditText extends AppCompatEditText {
    /**
     * Compound padding captured on the first recalculation, with -1 meaning not yet captured;
     * later padding is built from this value, so prefix widths do not pile up across
     * recalculations.
     */
    private int originalLeftPadding = -1;
    private int originalRightPadding = -1;
    private int suffixWidth = 0;
    private int prefixWidth = 0;
    private int prefixAndSuffixPadding = 0;
    /**
     * -1 marks no custom color, in which case the copied paint keeps the field's own text color.
     */
    @ColorInt
    private int prefixTextColor = -1;
    @ColorInt
    private int suffixTextColor = -1;
    /**
     * View tag keys under which the prefix and suffix strings are stored and read back through
     * getTag.
     */
    private static final int kPrefixTextPrefix = R.id.prefixEditTextPrefixKey;
    private static final int kPrefixTextSuffix = R.id.prefixEditTextSuffixKey;
    private TextPaint prefixTextPaint;
    private TextPaint suffixTextPaint;

    public PrefixEditText(@NonNull Context context) {
        super(context);
        initialize(context);
    }

    public PrefixEditText(@NonNull Context context, AttributeSet attr){
        super(context, attr);
        initialize(context);
    }

    public PrefixEditText(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        initialize(context);
    }

    private void initialize(Context context) {
        this.setSaveEnabled(true);

        initializePrefixTextPaint(context);
        initializeSuffixTextPaint(context);
    }

    private void initializePrefixTextPaint(Context context) {
        // Copies the field's current paint so the prefix uses the same typeface and size as the
        // typed text at the time of copying.
        prefixTextPaint = new TextPaint(getPaint());

        if(prefixTextColor != -1){
            prefixTextPaint.setColor(prefixTextColor);
        }
    }

    private void initializeSuffixTextPaint(Context context) {
        suffixTextPaint = new TextPaint(getPaint());

        if(suffixTextColor != -1){
            suffixTextPaint.setColor(suffixTextColor);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Skipped in the layout editor preview, where no padding is recalculated.
        if(!this.isInEditMode()) {
            calculatePrefixAndSuffix();
        }
    }

    public void setPrefix(String prefix) {
        this.setTag(kPrefixTextPrefix, prefix);
        calculatePrefixAndSuffix();
    }

    public void setSuffix(String suffix) {
        this.setTag(kPrefixTextSuffix, suffix);
        calculatePrefixAndSuffix();
    }

    @Nullable
    public String getPrefix() {
        return (String)this.getTag(kPrefixTextPrefix);
    }

    @Nullable
    public String getSuffix() {
        return (String)this.getTag(kPrefixTextSuffix);
    }

    public void setPrefixTextColor(@ColorInt int prefixTextColor){
        this.prefixTextColor = prefixTextColor;
        // The paint is rebuilt from the field's paint before the new color is applied, and
        // invalidate redraws with it.
        initializePrefixTextPaint(this.getContext());
        this.invalidate();
    }

    public void setSuffixTextColor(@ColorInt int suffixTextColor){
        this.suffixTextColor = suffixTextColor;
        initializeSuffixTextPaint(this.getContext());
        this.invalidate();
    }

    @ColorInt
    public int getPrefixTextColor() {
        return prefixTextColor;
    }

    @ColorInt
    public int getSuffixTextColor() {
        return suffixTextColor;
    }

    public void setPrefixAndSuffixPadding(int prefixAndSuffixPadding) {
        this.prefixAndSuffixPadding = prefixAndSuffixPadding;
        calculatePrefixAndSuffix();
    }

    /**
     * Space reserved for the prefix beyond the original padding, which is the measured text width
     * plus the gap.
     */
    public int getPrefixCompoundPadding() {
        return prefixWidth + prefixAndSuffixPadding;
    }

    public int getSuffixCompoundPadding()  {
        return suffixWidth + prefixAndSuffixPadding;
    }

    private void calculatePrefixAndSuffix() {
        // most likely this gets recalculated more than once so we want to cache the original padding value
        if(originalLeftPadding == -1){
            originalLeftPadding = getCompoundPaddingLeft();
        }

        String prefix = getPrefix();
        // prefix string
        if(prefix != null){
            // get TextView's paint
            TextPaint paint = getPaint();
            // The width is truncated to whole pixels: an original left padding of 16, a prefix
            // width of 9.6 and a gap of 4 give a left padding of 16 + 9 + 4 = 29.
            prefixWidth = (int)paint.measureText(prefix);
        } else {
            prefixWidth = 0;
        }

        if(originalRightPadding == -1){
            originalRightPadding =  getCompoundPaddingRight();
        }

        String suffix = getSuffix();
        // suffix string
        if(suffix != null){
            // get TextView's paint
            TextPaint paint = getPaint();
            suffixWidth = (int)paint.measureText(suffix);
        } else {
            suffixWidth = 0;
        }

        // Top and bottom padding are kept as they are; only the two sides are rebuilt from the
        // cached originals.
        this.setPadding(originalLeftPadding + prefixWidth + prefixAndSuffixPadding,
                getPaddingTop(), originalRightPadding + suffixWidth + prefixAndSuffixPadding, getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String prefix = getPrefix();
        if(prefix != null){
            // The prefix starts at the original left padding, inside the space the widened padding
            // leaves free, and getLineBounds returns the first line's baseline so the prefix lines
            // up with the typed text.
            canvas.drawText(prefix, (float)originalLeftPadding
                    , (float) getLineBounds(0, null), prefixTextPaint);
        }

        String suffix = getSuffix();
        if(suffix != null){
            // The suffix ends where the original right padding begins: a width of 300, an original
            // right padding of 16 and a suffix width of 20 draw it at x = 264.
            canvas.drawText(suffix, (float) (getWidth() - (originalRightPadding + suffixWidth))
                    , (float) getLineBounds(0, null), suffixTextPaint);
        }
    }
}
