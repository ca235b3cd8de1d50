/*
 * Reads receipt lines to spot total, subtotal and sales-tax labels, and pulls an amount out of a
 * line as a count of cents. Each is...Candidate method returns an index into its pattern table,
 * and the matching get... method takes that index back to return the label text. getCurrency keeps
 * a counter across calls on the same instance, so the order in which lines are fed in can change
 * how later amounts are read.
 */
package com.intuit.mobilelib.imagecapture.receipt.parser;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CurrencyParser extends BaseParser {

	private static final String RECEIPT_CAPTURE_TAG = "ReceiptCapture";

	/**
	 * Loose pattern for the word TOTAL that also accepts digits, bars and dots that OCR often
	 * reads in place of its letters.
	 */
	private static final String TOTAL_COMMON = "(I|L|T|'\\|\\.'|1)? *(O|0) *(T|'\\|\\.') *A *(L|\\||\\.|1)* *";
	private static final Pattern WORD = Pattern.compile("([A-Z]|\\)||\\(|\\!|\\|)+", Pattern.CASE_INSENSITIVE);

	private static final Pattern[] TOTAL_PATTERNS = { Pattern.compile("\\b" + TOTAL_COMMON + " *tender", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bBASE", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bPD", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bA[M|N|H]OUNT(:|z|Z|i|I)?", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bAM[A-Z]{2,3}NT(:|z|Z|i|I)?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bAM(O|0)UN.(:|z|Z|i|I):?", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bGAS " + TOTAL_COMMON, Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bFUEL S(A|R)LE:?", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bFUEL " + TOTAL_COMMON, Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\bB(A|R)L(A|R)NCE DUE:?", Pattern.CASE_INSENSITIVE), Pattern.compile("\\b" + TOTAL_COMMON + " S(A|R)LE:?", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON, Pattern.CASE_INSENSITIVE) };

	/**
	 * A line matching any of these is never a grand total, even though the generic TOTAL pattern
	 * would also match it.
	 */
	private static final Pattern[] TOTAL_NEGATIVE_PATTERNS = { Pattern.compile("\\b" + TOTAL_COMMON + " SAVINGS*", Pattern.CASE_INSENSITIVE), // "TOTAL YOUR SAVINGS:"
			Pattern.compile("\\b" + TOTAL_COMMON + " REWARDS*", Pattern.CASE_INSENSITIVE), Pattern.compile("\\b" + TOTAL_COMMON + " SATISFACTION", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " FUEL", Pattern.CASE_INSENSITIVE), Pattern.compile("\\b" + TOTAL_COMMON + " ITEMS*", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " NUMBERS*", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bSUB *-*" + TOTAL_COMMON, Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " *TAX", Pattern.CASE_INSENSITIVE), Pattern.compile("\\bTAX", Pattern.CASE_INSENSITIVE)

	};

	// before grand total.
	private static final Pattern[] SUB_TOTAL_PATTERNS = { Pattern.compile("\\bSUB *" + TOTAL_COMMON, Pattern.CASE_INSENSITIVE) };

	private static final Pattern[] SALES_TAX_PATTERNS = { Pattern.compile("TAX", Pattern.CASE_INSENSITIVE), Pattern.compile("^TAX", Pattern.CASE_INSENSITIVE),
			Pattern.compile("\\b" + TOTAL_COMMON + " *TAX", Pattern.CASE_INSENSITIVE) };

	/**
	 * Anchored with $ so only an amount at the end of the trimmed line is taken. It accepts
	 * letters and symbols that OCR confuses with digits, some of which replaceNoiseCharacter later
	 * maps to digits.
	 */
	static String AMOUNT_NUMBER = "-?(!|L|I|B|Z|\\||\\)|[0-9]|O|,| |_)(!|L|I|B|Z|\\||\\)|[0-9]|O|,| |_)*(\\\\.)?(!|L|I|B|Z|\\||\\)|[0-9]|O| |_|\\.|,)*$";

	static Pattern AMOUNT_NUMBER_PATTERN = Pattern.compile(AMOUNT_NUMBER, Pattern.CASE_INSENSITIVE);

	/**
	 * Shared across getCurrency calls: usDollarCount counts amounts containing a point until it
	 * reaches three, which sets isUSDollar for good.
	 */
	boolean isUSDollar = false;
	int usDollarCount = 0;

	public int isTotalCandidate(String text) {
		// Negative matches are checked first, otherwise the generic total patterns would match them too
		for (Pattern pattern : TOTAL_NEGATIVE_PATTERNS) {
			if (match(pattern, text) != null) {
				return -1;
			}
		}

		// The first match wins, so earlier entries take priority; the returned index is what
		// getTotalText expects.
		for (int i = 0; i < TOTAL_PATTERNS.length; i++) {
			if (match(TOTAL_PATTERNS[i], text) != null) {
				return i;
			}
		}

		return -1;
	}

	public int isSubTotalCandidate(String text) {
		for (int i = SUB_TOTAL_PATTERNS.length - 1; i >= 0; i--) {
			if (match(SUB_TOTAL_PATTERNS[i], text) != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * check for the tax
	 */
	public int isSalesTaxCandidate(String text) {
		// Scanned from the last entry down, so the TOTAL...TAX pattern is tried before the bare
		// TAX ones; the index is what getSalesTaxText expects.
		for (int i = SALES_TAX_PATTERNS.length - 1; i >= 0; i--) {
			if (match(SALES_TAX_PATTERNS[i], text) != null) {
				return i;
			}
		}
		return -1;
	}

	public String getTotalText(String text, int index) {
		return match(TOTAL_PATTERNS[index], text);
	}

	public String getSalesTaxText(String text, int index) {
		return match(SALES_TAX_PATTERNS[index], text);
	}

	/**
	 * before grand total
	 */
	public String getSubTotal(String text, int index) {
		return match(SUB_TOTAL_PATTERNS[index], text);
	}

	public String getCurrency(String text) {
		text = text.trim();
		Matcher amountPattern = AMOUNT_NUMBER_PATTERN.matcher(text);
		Matcher words = WORD.matcher(text);
		// Spans of word-like runs; an amount lying wholly inside one of them is skipped.
		ArrayList<Pair<Integer, Integer>> wordIdx = new ArrayList<Pair<Integer, Integer>>();

		while (words.find()) {
			wordIdx.add(new Pair<Integer, Integer>(words.start(), words.end()));
		}

		// Sentinel meaning no amount was parsed; the largest value seen wins.
		Long maxLong = Long.MIN_VALUE;

		while (amountPattern.find()) {
			boolean isWordEmbeded = false;

			for (Pair<Integer, Integer> i : wordIdx) {
				amountPattern.start();

				amountPattern.end();

				if (amountPattern.start() < i.first || amountPattern.end() > i.second) {
					// do nothing
				}
				else {
					isWordEmbeded = true;
					break;
				}

			}

			if (!isWordEmbeded) {

				String matchedText = amountPattern.group(0).trim();

				// An amount that trims to nothing ends the whole call with null.
				if (matchedText.isEmpty()) {
					return null;
				}
				if (!isUSDollar) {
					// Counted before noise replacement, so a comma alone does not count as a
					// decimal point.
					if (matchedText.contains(".")) {
						usDollarCount++;
					}
					if (usDollarCount >= 3) {
						isUSDollar = true;
					}
				}
				else {
					/*
					 * If matchedText contains neither a dot nor a comma and has exactly one space,
					 * the text after the space is taken as cents,
					 * e.g. 10 20 would be read as 10.20
					 */

					if (!matchedText.contains(".") && !matchedText.contains(",") && numOfSpace(matchedText) == 1) {
						matchedText = matchedText.replace(" ", ".");

					}
				}

				matchedText = replaceNoiseCharacter(matchedText);

				// From here the text is turned into whole cents: "12" and "12." become "1200",
				// "12.3" becomes "1230", and "12.345" is cut to "1234".
				int decimalIndex = matchedText.indexOf('.');

				// Text that starts with a point, such as ".50", yields null.
				if (decimalIndex == 0) {
					return null;
				}

				if (decimalIndex == -1) {
					matchedText += "00";
				}
				else if (decimalIndex == matchedText.length() - 1) {
					matchedText = matchedText.substring(0, decimalIndex) + "00";
				}
				else if (decimalIndex == matchedText.length() - 2) {
					matchedText = matchedText.substring(0, decimalIndex) + matchedText.substring(decimalIndex + 1, Math.min(matchedText.length(), decimalIndex + 3));
					matchedText += "0";
				}
				else {
					matchedText = matchedText.substring(0, decimalIndex) + matchedText.substring(decimalIndex + 1, Math.min(matchedText.length(), decimalIndex + 3));
				}

				try {
					// Failures, including values too long for a long, are skipped rather than
					// ending the loop.
					Long value = Long.parseLong(matchedText);
					if (value > maxLong) {
						maxLong = value;
					}

				}
				catch (Exception e) {
					// not a number, skip it
				}
			}

		}

		if (maxLong == Long.MIN_VALUE) {
			return null;
		}

		return maxLong + "";

	}

	/**
	 * Counts only plain space characters; getCurrency uses it to accept exactly one space as a
	 * decimal separator.
	 */
	int numOfSpace(String matchedText) {
		int count = 0;
		char mainchar[] = matchedText.toCharArray();
		for (char c : mainchar) {
			if (c == ' ') {
				count++;
			}
		}

		return count;

	}
}
