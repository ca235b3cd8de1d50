package com.intuit.core.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * utility class to handle iso 8601 and rfc 1123 serialization/deserialization nuances
 */
public class ISO8601DateUtils {
    // format for 2018-11-12T16:09:01-0330
    private static final String ISO_8601_PATTERN_1 = "yyyy-MM-dd'T'HH:mm:ssZ";

    // format for 2018-11-12T16:09:01.006-0330
    private static final String ISO_8601_PATTERN_2 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    private static final String[] SUPPORTED_ISO_8601_PATTERNS = {ISO_8601_PATTERN_1, ISO_8601_PATTERN_2};

    // for cases where time uses colon for TZ - i.e. 2018-11-12T16:09:01-03:30
    private static final int TICK_MARK_COUNT = 2;
    private static final int COLON_PREFIX_COUNT = TICK_MARK_COUNT + 1;
    
    private static final int COLON_INDEX = 22;

    private static final String RFC_1123_DATE_TIME = "EEE, dd MMM yyyy HH:mm:ss z";
    
    /**
     * parses an RFC 1123 date-time string, returning null when it cannot be parsed
     */
    public static Date parseRfc1123DateTime(@NonNull String dateTimeString){
        Date returnDate = null;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(RFC_1123_DATE_TIME, Locale.US);
            returnDate = sdf.parse(dateTimeString);
        } catch (ParseException e) {
            // unparseable input yields null
        }

        return returnDate;
    }

    public static String formatRfc1123DateTime(@NonNull Date dateToBeFormatted, @NonNull TimeZone timeZone){
        SimpleDateFormat sdf = new SimpleDateFormat(RFC_1123_DATE_TIME, Locale.US);

        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }

        return sdf.format(dateToBeFormatted);
    }

    /**
     * String -> date
     */
    @Nullable
    public static Date parseIso8601DateTime(@Nullable String dateTimeString){
        if (dateTimeString == null) {
            return null;
        }

        String dateTimeStringEdited = dateTimeString.replace("Z","+00:00");

        for (String dateFormat : SUPPORTED_ISO_8601_PATTERNS) {
            String updatedDateTimeString = dateTimeStringEdited;

            // position of the colon inside the time zone offset, which is removed before parsing
            int dateFormatLength = dateFormat.lastIndexOf('Z') - TICK_MARK_COUNT + COLON_PREFIX_COUNT;
            if (dateTimeStringEdited.length() > dateFormatLength
                    && dateTimeStringEdited.charAt(dateFormatLength) == ':') {
                String prefix = dateTimeStringEdited.substring(0, dateFormatLength);
                String suffix = dateTimeStringEdited.substring(dateFormatLength + 1);
                updatedDateTimeString = prefix + suffix;
            }
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);

                return sdf.parse(updatedDateTimeString);
            } catch (ParseException e) {
                // try the next pattern
            }
        }

        return null;
    }

    /**
     * Formats the date with a colon in the time zone offset
     * @param dateToBeFormatted date object to be formatted
     */
    public static String formatIso8601DateTime(@NonNull Date dateToBeFormatted, @NonNull TimeZone timeZone){
        SimpleDateFormat sdf = new SimpleDateFormat(ISO_8601_PATTERN_1, Locale.US);

        if (timeZone != null) {
            sdf.setTimeZone(timeZone);
        }

        String dateTimeString = sdf.format(dateToBeFormatted);
        if (dateTimeString != null && dateTimeString.length() > COLON_INDEX){
            String prefix = dateTimeString.substring(0, COLON_INDEX);
            String suffix = dateTimeString.substring(COLON_INDEX);
            dateTimeString = prefix + ':' + suffix;
        }

        return dateTimeString;
    }
}
