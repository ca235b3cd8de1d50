/*
 * Declares the resource lookups callers need, such as strings, plurals, arrays, integers,
 * drawables, colors, fonts and text styles. As an interface, it lets formatters and other code
 * work from resource ids without holding an Android Context.
 */
package com.intuit.core.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.TextAppearanceSpan;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

public interface ResourceProvider {
  @NonNull
  String getString(@StringRes int id);

  @NonNull
  String getString(@StringRes int id, Object... formatArgs);

  @NonNull
  String getQuantityString(@PluralsRes int id, int quantity);

  @NonNull
  String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs);

  @NonNull
  String[] getStringArray(@ArrayRes int id);

  int getInteger(@IntegerRes int id);

  /**
   * Only the drawable and font lookups are marked nullable; every string-returning lookup is
   * declared non-null.
   */
  @Nullable
  Drawable getDrawable(@DrawableRes int id);

  @ColorInt
  int getColor(@ColorRes int id);

  @Nullable
  Typeface getFont(@FontRes int id);

  // Create a span of the selected text appearance style
  @NonNull
  TextAppearanceSpan getTextAppearance(@StyleRes int id);
}
