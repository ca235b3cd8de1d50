/*
 * Hands out date and number formatters for database timestamps, JSON and API payloads, and
 * on-screen display. Each getter builds a fresh formatter on every call, so a caller can keep and
 * configure its own instance without affecting others. The display variants read their pattern
 * from string resources through a ResourceProvider and use the default locale. The data formats
 * fix Locale.US, and some of them also fix UTC or GMT. Most methods are synchronized on the class,
 * which only serializes the construction step.
 */
package com.intuit.core.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class FormatterFactory {

  /**
   * Simple date formatter for database timestamps
   */
  @NonNull
  public static synchronized SimpleDateFormat getDateFormatterForDB() {
    // No time zone is set, so timestamps are read and written in the device's default zone, unlike
    // the UTC formatters below.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
  }

  /**
   * Simple date formatter for JSON
   */
  @NonNull
  public static synchronized SimpleDateFormat getDateFormatterForJSON() {
    return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
  }

  /**
   * Simple date and time formatter for JSON
   */
  @NonNull
  public static synchronized SimpleDateFormat getFullDateFormatterForJSON() {
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
    // Pinning UTC makes output look like 2018-11-12T16:09:01.006+0000 whatever the device zone is.
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return simpleDateFormat;
  }

  /**
   * ISO Time Format without Time zone
   */
  @NonNull
  public static synchronized SimpleDateFormat getISOFormatterWithoutTimeZone() {
    // The pattern has no offset field, so the UTC zone set here is the only thing telling parse
    // and format how to read the clock time.
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    return simpleDateFormat;
  }

  /**
   * Date format used by doc service
   */
  @NonNull
  public static synchronized SimpleDateFormat getDateFormatterForDocService() {
    // GMT combined with the z field ends the output in the zone name, for example Mon, 12 Nov 2018
    // 16:09:01 GMT.
    SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    return dateFormat;
  }

  /**
   * Date format used by Mileage API
   */
  @NonNull
  public static synchronized SimpleDateFormat getDateFormatterForMileage() {
    // ZZ prints the same numeric offset as a single Z, for example -0330, with no colon.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.US);
  }

  /**
   * Date format used by V4 Mileage API
   */
  @NonNull
  public static SimpleDateFormat getDateFormatterForV4Mileage() {
    // Same as the mileage format with milliseconds added; unlike its neighbours, this one is not
    // synchronized.
    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.US);
  }

  public static synchronized String fixUTCString(@NonNull String timeStamp) {
    // Every Z is replaced, not just a trailing one, so 2018-11-12T16:09:01Z becomes
    // 2018-11-12T16:09:01+00:00. TextUtils.isEmpty also lets a null argument pass through
    // unchanged.
    if(!TextUtils.isEmpty(timeStamp) && timeStamp.contains("Z")){
      timeStamp = timeStamp.replace("Z", "+00:00");
    }
    return timeStamp;
  }
  @NonNull
  public static synchronized DateFormat getSimpleDateFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    // The pattern comes from a resource and is paired with the default locale, so month and day
    // names follow the device language.
    return new SimpleDateFormat(resourceProvider.getString(R.string.simpleDateformatForDisplay), Locale.getDefault());
  }

  @NonNull
  public static synchronized DateFormat getSimpleDayDateFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.dayDateMonthYearFormatForDisplay), Locale.getDefault());
  }

  @NonNull
  public static synchronized DateFormat getSimpleDateFormatterWithDayOfWeekForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.dayOfWeekDateMonthYearFormatForDisplay), Locale.getDefault());
  }

  //dow,d month
  @NonNull
  public static synchronized DateFormat getSimpleDateFormatterWithDayMonthForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.dayOfWeekDateMonthFormatForDisplay), Locale.getDefault());
  }

  //d month,year
  @NonNull
  public static synchronized DateFormat getSimpleMonthFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.simpleMonthformatForDisplay), Locale.getDefault());
  }

  //d month
  @NonNull
  public static synchronized DateFormat getDayOfMonthFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.dayOfMonthformatForDisplay), Locale.getDefault());
  }

  //month d
  @NonNull
  public static synchronized DateFormat getMonthDayFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.monthDayFormatForDisplay), Locale.getDefault());
  }

  //month year
  @NonNull
  public static synchronized DateFormat getSimpleMonthYearFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.monthYearFormatForDisplay), Locale.getDefault());
  }

  //date, year
  @NonNull
  public static synchronized DateFormat getDateYearFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.dateYearFormatForDisplay), Locale.getDefault());
  }

  //date month year
  @NonNull
  public static synchronized DateFormat getDateMonthYearFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.dateMonthYearFormatForDisplay), Locale.getDefault());
  }

  //year
  @NonNull
  public static synchronized DateFormat getYearFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.yearformatForDisplay), Locale.getDefault());
  }

  //d month, year
  @NonNull
  public static synchronized DateFormat getSimpleMonthDateFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.simpleMonthYearFormatForDisplay), Locale.getDefault());
  }

  //m//d/y
  @NonNull
  public static synchronized DateFormat getSimpleShortDateFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    return new SimpleDateFormat(resourceProvider.getString(R.string.shortDateFormatForDisplay), Locale.getDefault());
  }

  /**
   * Gets Time Formatter that displays just the time
   */
  public static synchronized DateFormat getTimeFormatterForDisplay() {
    // Uses the default locale's short time style, for example 4:09 PM or 16:09, with no resource
    // pattern.
    return DateFormat.getTimeInstance(DateFormat.SHORT);
  }

  /**
   * Not thread safe.
   * Gets a Decimal Formatter for item amount with two decimal values
   */
  public static synchronized DecimalFormat getTwoDigitDecimalFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    DecimalFormat format = new DecimalFormat(resourceProvider.getString(R.string.twoDigitDecimalformatForDisplay));

    // After the pattern is applied, fraction digits are forced to exactly two, overriding the
    // pattern; 3.5 shows 50 as its fraction.
    format.setMaximumFractionDigits(2);
    format.setMinimumFractionDigits(2);

    return format;
  }

  public static synchronized DecimalFormat getTwoDigitOptionalDecimalFormatterForDisplay(@NonNull ResourceProvider resourceProvider) {
    DecimalFormat format = new DecimalFormat(resourceProvider.getString(R.string.twoDigitOptionalDecimalFormatForDisplay));
    // Allows zero to two fraction digits: 3.5 keeps one digit, 3.0 shows none and 3.456 rounds to
    // two.
    format.setMaximumFractionDigits(2);
    format.setMinimumFractionDigits(0);
    return format;
  }

  public static synchronized DecimalFormat getNumberFormatterWithoutDecimalForDisplay(@NonNull ResourceProvider resourceProvider) {
    DecimalFormat format = new DecimalFormat(resourceProvider.getString(R.string.currencyFormatWithoutDecimalDisplay));
    // Dropping all fraction digits rounds with DecimalFormat's default half-even mode, so 2.5
    // becomes 2 and 3.5 becomes 4.
    format.setMaximumFractionDigits(0);
    return format;
  }

  //no decimal, comma
  public static synchronized NumberFormat getIntegerFormatterForDisplay() {
    // Default-locale number format with grouping, so 12345.6 shows as 12,346 in a US locale.
    NumberFormat nf = NumberFormat.getInstance();
    nf.setMaximumFractionDigits(0);
    nf.setGroupingUsed(true);
    return nf;
  }

  /**
   * formats the value as a percentage without multiplying it by 100 and without decimal points
   */
  public static synchronized DecimalFormat getPercentageFormatterNoDecimalForDisplay() {
    DecimalFormat fmt = new DecimalFormat("##%");
    // A multiplier of 1 stops the usual percent scaling, so 45 prints as 45% instead of 4500%.
    fmt.setMultiplier(1);

    return fmt;
  }
}
