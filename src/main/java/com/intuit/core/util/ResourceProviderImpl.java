/*
 * Implements ResourceProvider by passing each lookup to the application Context and its Resources.
 * Drawables, colors and fonts go through the androidx compat helpers so they resolve the same way
 * across API levels.
 */
package com.intuit.core.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.TextAppearanceSpan;

import androidx.annotation.ArrayRes;
import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.FontRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.PluralsRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

public class ResourceProviderImpl implements ResourceProvider {
  private Context appContext;


  public ResourceProviderImpl(Context context) {
    // Keeps only the application context, so the provider does not hold on to an Activity passed
    // in and can outlive it.
    appContext = context.getApplicationContext();
  }

  @NonNull
  @Override
  public String getString(@StringRes int id) {
    return appContext.getString(id);
  }

  @NonNull
  @Override
  public String getString(@StringRes int id, Object... formatArgs) {
    return appContext.getString(id, formatArgs);
  }

  @NonNull
  @Override
  public String getQuantityString(@PluralsRes int id, int quantity) {
    // Picks the plural form for the quantity under the current locale's rules; the overload with
    // formatArgs also fills those arguments in.
    return appContext.getResources().getQuantityString(id, quantity);
  }

  @NonNull
  @Override
  public String getQuantityString(@PluralsRes int id, int quantity, Object... formatArgs) {
    return appContext.getResources().getQuantityString(id, quantity, formatArgs);
  }

  @NonNull
  @Override
  public String[] getStringArray(@ArrayRes int id) {
    return appContext.getResources().getStringArray(id);
  }

  @Override
  public int getInteger(@ArrayRes int id) {
    return appContext.getResources().getInteger(id);
  }

  @Nullable
  @Override
  public Drawable getDrawable(@DrawableRes int id) {
    return ContextCompat.getDrawable(appContext, id);
  }

  @ColorInt
  @Override
  public int getColor(@ColorRes int id) {
    return ContextCompat.getColor(appContext, id);
  }

  @Nullable
  @Override
  public Typeface getFont(@FontRes int id) {
    return ResourcesCompat.getFont(appContext, id);
  }

  @NonNull
  @Override
  public TextAppearanceSpan getTextAppearance(@StyleRes int id) {
    // Builds a new span on each call, because setting the same span object on a Spannable again
    // moves it rather than adding a second styled range.
    return new TextAppearanceSpan(appContext, id);
  }
}
