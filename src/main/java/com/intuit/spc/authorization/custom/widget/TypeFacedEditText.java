/*
 * Loads a font asset named in XML and reports, on losing focus, whether the text changed and how.
 * onTextChanged keeps the latest text and raises a change flag. setText marks the change as
 * code-driven, and autofill marks it as autofilled. onFocusChanged reads these flags when focus
 * leaves, calls the listener and resets them, and isTextChangedByUser tells typing apart from
 * setText.
 */
package com.intuit.spc.authorization.custom.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.intuit.iip.common.util.CommonUtil;
import com.intuit.spc.authorization.R;
import com.intuit.spc.authorization.handshake.internal.Logger;

/**
 * A very simple subclass of the standard TextInputEditText widget that allows you 
 * to specify a custom typeface which is automatically applied.
 */
public class TypeFacedEditText extends TextInputEditText {

  /**
   * Called on focus loss after a change. It receives the last text seen by onTextChanged and
   * whether autofill ran since the last focus change.
   */
  public interface OnFocusOutTextChangedListener {
    void onFocusOutTextChanged(EditText editText, CharSequence currentText, boolean wasAutoFilled);
  }

  private OnFocusOutTextChangedListener listener = null;

  /**
   * Last text passed to onTextChanged. It stays null until the first change and is not cleared
   * when focus changes.
   */
  private CharSequence currentText = null;
  private boolean textChanged = false;

  /**
   * Set by the override of "public void setText(CharSequence text, BufferType type)" so
   * that we know whether or not the text was changed directly by the code or via the user in the
   * Android UI.
   */
  private boolean textChangedViaSetText = false;

  /**
   * Set by autofill and cleared on every focus change, whether focus is gained or lost.
   */
  private boolean wasAutoFilled = false;

  public TypeFacedEditText(Context context, AttributeSet attrs) {
    super(context, attrs);

    // In the layout editor the styled attribute and asset load are skipped, so the default font
    // shows.
    if (isInEditMode()) {
      return;
    }

    TypedArray values = context.obtainStyledAttributes(attrs, R.styleable.AuthTypefacedTextView);
    String typefaceFontAssetPath = values.getString(R.styleable.AuthTypefacedTextView_authtypeface);
    values.recycle();
    // A missing or blank path keeps the default typeface. A path that cannot be loaded is logged,
    // with the stack trace only when logging is on, and construction still completes.
    if (typefaceFontAssetPath != null && typefaceFontAssetPath.trim().length() > 0) {
      try {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceFontAssetPath);
        setTypeface(typeface);
      } catch (Exception e) {
        Logger.getInstance().logError(
          "There was an error attempting apply the font, " + typefaceFontAssetPath + ", to the " + getClass().getName()
          + ".  Is it in the right place?");
        if (Logger.getInstance().isLoggingEnabled()) {
          e.printStackTrace();
        }
      }
    }
  }

  public boolean isTextChangedByUser() {
    // False once setText has run since the last reported focus loss. For example, setText followed
    // by typing still returns false until focus leaves.
    return textChanged && !textChangedViaSetText;
  }

  public boolean isTextChangedViaSetText() {
    return textChangedViaSetText;
  }

  public void setOnFocusOutTextChangedListener(OnFocusOutTextChangedListener listener) {
    this.listener = listener;
  }

  @Override
  protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect);

    // Gaining focus, or losing it with no change, skips the listener. The setText flag is cleared
    // only here, so a setText made while unfocused is still reported at the next loss.
    if (!focused && (textChanged || textChangedViaSetText)) {
      if (listener != null) {
        listener.onFocusOutTextChanged(this, currentText, wasAutoFilled);
      }
      textChangedViaSetText = false;
    }
    // These two reset on every focus change, so typing done before focus is gained is not reported
    // by itself.
    wasAutoFilled = false;
    textChanged = false;
  }

  @Override
  public void autofill(AutofillValue value) {
    super.autofill(value);
    // The flag is raised after the superclass applies the value, and the next focus change reads
    // and clears it.
    wasAutoFilled = true;
  }

  @Override
  protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
    super.onTextChanged(text, start, lengthBefore, lengthAfter);

    this.currentText = text;
    textChanged = true;
  }

  @Override
  public void setText(CharSequence text, TextView.BufferType type) {
    // The flag is raised before super.setText so that the onTextChanged call this triggers is
    // counted as code-driven.
    textChangedViaSetText = true;
    super.setText(text, type);
  }

  public boolean hasText() {
    // Null text, or a string CommonUtil judges null or empty, yields false.
    return (getText() != null) ? CommonUtil.INSTANCE.notNullOrEmpty(getText().toString()) : false;
  }
}
