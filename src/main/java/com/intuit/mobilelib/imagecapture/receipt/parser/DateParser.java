package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a date on a receipt line and gives it as MM/DD/YYYY. Numeric dates are read month first,
 * as on US receipts, and day first only when the first number cannot be a month.
 */
public class DateParser extends BaseParser {

	/** A digit, or a letter OCR mistakes for one. */
	private static final String DIGIT = "[0-9OIL|SZB]";

	private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };
	private static final String MONTH_NAME = "(JAN|FEB|MAR|APR|MAY|JUN|JUL|AUG|SEP|OCT|NOV|DEC)[A-Z]*\\.?";

	// 01/31/2019, 1-31-19, 01.31.2019
	private static final Pattern NUMERIC_DATE = Pattern.compile("(?<![0-9A-Z])(" + DIGIT + "{1,2}) *([/.-]) *(" + DIGIT + "{1,2}) *\\2 *(" + DIGIT + "{4}|" + DIGIT + "{2})(?![0-9])", Pattern.CASE_INSENSITIVE);
	// 2019-01-31
	private static final Pattern YEAR_FIRST_DATE = Pattern.compile("(?<![0-9])([0-9]{4})([/.-])([0-9]{1,2})\\2([0-9]{1,2})(?![0-9])");
	// JAN 31, 2019
	private static final Pattern MONTH_NAME_FIRST_DATE = Pattern.compile("\\b" + MONTH_NAME + " *([0-9]{1,2}) *,? *([0-9]{4}|[0-9]{2})(?![0-9])", Pattern.CASE_INSENSITIVE);
	// 31 JAN 2019
	private static final Pattern DAY_FIRST_NAME_DATE = Pattern.compile("(?<![0-9])([0-9]{1,2}) *-? *" + MONTH_NAME + " *-? *,? *([0-9]{4}|[0-9]{2})(?![0-9])", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the first valid date on the line, or null.
	 */
	public String getDate(String text) {
		Matcher matcher = NUMERIC_DATE.matcher(text);
		while (matcher.find()) {
			String date = toDate(matcher.group(1), matcher.group(3), matcher.group(4));
			if (date == null) {
				date = toDate(matcher.group(3), matcher.group(1), matcher.group(4));
			}
			if (date != null) {
				return date;
			}
		}

		matcher = YEAR_FIRST_DATE.matcher(text);
		while (matcher.find()) {
			String date = toDate(matcher.group(3), matcher.group(4), matcher.group(1));
			if (date != null) {
				return date;
			}
		}

		matcher = MONTH_NAME_FIRST_DATE.matcher(text);
		while (matcher.find()) {
			String date = toDate(monthOf(matcher.group(1)), matcher.group(2), matcher.group(3));
			if (date != null) {
				return date;
			}
		}

		matcher = DAY_FIRST_NAME_DATE.matcher(text);
		while (matcher.find()) {
			String date = toDate(monthOf(matcher.group(2)), matcher.group(1), matcher.group(3));
			if (date != null) {
				return date;
			}
		}

		return null;
	}

	private String monthOf(String name) {
		String prefix = name.toUpperCase();
		for (int i = 0; i < MONTHS.length; i++) {
			if (MONTHS[i].equals(prefix)) {
				return String.valueOf(i + 1);
			}
		}
		return null;
	}

	/**
	 * Checks each part's range; a two-digit year is taken as 20YY.
	 */
	private String toDate(String month, String day, String year) {
		String mm = checkRangeAndGetNum(month, 1, 12);
		String dd = checkRangeAndGetNum(day, 1, 31);
		if (mm == null || dd == null || year == null) {
			return null;
		}
		String yyyy = year.trim().length() == 2 ? checkRangeAndGetNum(year, 0, 99) : checkRangeAndGetNum(year, 1900, 2099);
		if (yyyy == null) {
			return null;
		}
		if (yyyy.length() == 2) {
			yyyy = "20" + yyyy;
		}
		return mm + "/" + dd + "/" + yyyy;
	}
}
