/*
 * Normalizes OCR-read text into numbers for receipt parsers. replaceNoiseCharacter swaps
 * characters that look like digits using a shared lookup table, and the two range checkers build
 * on it: they parse a field and reject values outside the given bounds. Subclasses use match to
 * pull the first regex hit out of a line.
 */
package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BaseParser {
	/**
	 * Keys are upper-case because replaceNoiseCharacter upper-cases each character before the
	 * lookup; a space maps to an empty string, so spaces are dropped.
	 */
	HashMap<Character, String> hashMap = new HashMap<Character, String>();

	public BaseParser() {

		Character S = 'S';
		Character I = 'I';
		Character L = 'L';
		Character Z = 'Z';
		Character O = 'O';
		Character B = 'B';
		Character V = '|';
		Character E = ',';
		Character NULL = ' ';

		hashMap.put(S, "5");
		hashMap.put(I, "1");
		hashMap.put(V, "1");
		hashMap.put(L, "1");
		hashMap.put(Z, "2");
		hashMap.put(O, "0");
		hashMap.put(B, "8");
		hashMap.put(E, ".");
		hashMap.put(NULL, "");
	}

	protected String match(Pattern pattern, String s) {
		Matcher matcher = pattern.matcher(s);

		if (matcher.find()) {
			return matcher.group(0);
		}

		return null;
	}

	protected String replaceNoiseCharacter(String str) {

		StringBuilder str1 = new StringBuilder();
		char[] ch = str.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			char chr = Character.toUpperCase(ch[i]);
			if (hashMap.containsKey(chr))
				str1.append(hashMap.get(chr));
			else
				str1.append(chr);

		}

		return str1.toString();
	}

	/**
	 * Returns null for null, unparsable or out-of-range input. Otherwise it returns the value as
	 * text, zero-padded when it is 0 to 9 ("7" becomes "07"); negatives are never padded.
	 */
	String checkRangeAndGetNum(String dateString, int startDate, int endDate) {
		if (dateString != null) {

			dateString = dateString.trim();
			dateString = replaceNoiseCharacter(dateString);
			try {
				int date = Integer.parseInt(dateString);
				if (date > endDate || date < startDate) {
					return null;
				}
				int result = date;
				if (result < 10 && result >= 0) {
					dateString = "0" + result;

				}
				return dateString;
			} catch (Exception e) {
				return null;
			}

		}

		return null;

	}

	/**
	 * Runs the same checks as checkRangeAndGetNum but returns the int, with -1 for null,
	 * unparsable or out-of-range input.
	 */
	int checkRangeAndGetNum2(String dateString, int startDate, int endDate) {
		if (dateString != null) {

			dateString = dateString.trim();
			dateString = replaceNoiseCharacter(dateString);
			try {
				int date = Integer.parseInt(dateString);
				if (date > endDate || date < startDate) {
					return -1;
				}
				return date;
			} catch (Exception e) {
				return -1;
			}

		}

		return -1;

	}

}
