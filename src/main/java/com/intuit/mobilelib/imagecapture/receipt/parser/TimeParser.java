package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a time of day on a receipt line and gives it in 24-hour form, HH:MM or HH:MM:SS.
 */
public class TimeParser extends BaseParser {

	/** A digit, or a letter OCR mistakes for one. */
	private static final String DIGIT = "[0-9OIL|SZB]";

	// 14:35, 2:35 PM, 02:35:07pm, 2:35 P.M.
	private static final Pattern TIME = Pattern.compile("(?<![0-9A-Z:])(" + DIGIT + "{1,2}):(" + DIGIT + "{2})(?::(" + DIGIT + "{2}))?(?![0-9])(?: *([AP])\\.? *M\\b\\.?)?", Pattern.CASE_INSENSITIVE);

	/**
	 * Returns the first valid time on the line, or null.
	 */
	public String getTime(String text) {
		Matcher matcher = TIME.matcher(text);
		while (matcher.find()) {
			String meridiem = matcher.group(4);
			int hour = meridiem == null ? checkRangeAndGetNum2(matcher.group(1), 0, 23) : checkRangeAndGetNum2(matcher.group(1), 1, 12);
			String minutes = checkRangeAndGetNum(matcher.group(2), 0, 59);
			String seconds = matcher.group(3) == null ? null : checkRangeAndGetNum(matcher.group(3), 0, 59);
			if (hour == -1 || minutes == null || (matcher.group(3) != null && seconds == null)) {
				continue;
			}
			if (meridiem != null) {
				hour = hour % 12 + (meridiem.equalsIgnoreCase("P") ? 12 : 0);
			}
			String time = (hour < 10 ? "0" : "") + hour + ":" + minutes;
			return seconds == null ? time : time + ":" + seconds;
		}
		return null;
	}
}
