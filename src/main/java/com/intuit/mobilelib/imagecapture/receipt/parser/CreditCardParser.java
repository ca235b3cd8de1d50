package com.intuit.mobilelib.imagecapture.receipt.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CreditCardParser extends BaseParser {

	private static final String[] CARD_TYPES = { "VISA", "MASTERCARD", "AMEX", "DISCOVER", "DINERS CLUB", "JCB", "DEBIT" };

	/**
	 * Each row is { pattern, card index, priority }. Full card names come first with priority 0,
	 * abbreviations 1, a bare debit card 2.
	 */
	private static final Object[][] CARD_PATTERNS = {
			{ Pattern.compile("\\bV(I|1|L|\\|)SA\\b", Pattern.CASE_INSENSITIVE), 0, 0 },
			{ Pattern.compile("\\bMASTER *C(A|R)RD\\b", Pattern.CASE_INSENSITIVE), 1, 0 },
			{ Pattern.compile("\\bAMERICAN *EXPRESS\\b|\\bAMEX\\b", Pattern.CASE_INSENSITIVE), 2, 0 },
			{ Pattern.compile("\\bD(I|1|L)SC(O|0)VER\\b", Pattern.CASE_INSENSITIVE), 3, 0 },
			{ Pattern.compile("\\bDINERS\\b", Pattern.CASE_INSENSITIVE), 4, 0 },
			{ Pattern.compile("\\bJCB\\b", Pattern.CASE_INSENSITIVE), 5, 0 },
			{ Pattern.compile("\\bM */ *C\\b", Pattern.CASE_INSENSITIVE), 1, 1 },
			{ Pattern.compile("\\bAX\\b", Pattern.CASE_INSENSITIVE), 2, 1 },
			{ Pattern.compile("\\bDISC\\b", Pattern.CASE_INSENSITIVE), 3, 1 },
			{ Pattern.compile("\\bDEBIT\\b", Pattern.CASE_INSENSITIVE), 6, 2 } };

	/**
	 * A card number masked by at least four X, * or # characters (spaces and dashes between them
	 * allowed), then its last four digits, e.g. "XXXXXXXXXXXX1234" or "**** **** **** 1234".
	 */
	private static final Pattern MASKED_CARD_NUMBER = Pattern.compile("(?:[X*#•] *-? *){4,}([0-9OIL]{4})(?![0-9])", Pattern.CASE_INSENSITIVE);

	/**
	 * Four digits standing alone, not part of an amount, a date or a time: the card line's digits
	 * printed apart from it, e.g. "ACCOUNT 1234".
	 */
	private static final Pattern FOUR_DIGITS = Pattern.compile("(?<![0-9.,:/$-])([0-9]{4})(?![0-9.,:/-])");

	/**
	 * Returns the best-priority card named on the line, or null when it names none.
	 */
	public CardType isCardCandidate(String text) {
		CardType best = null;
		for (Object[] row : CARD_PATTERNS) {
			if (match((Pattern) row[0], text) != null) {
				int priority = (Integer) row[2];
				if (best == null || priority < best.priority) {
					best = new CardType((Integer) row[1], priority);
				}
			}
		}
		return best;
	}

	public String getCardType(int cardIndex) {
		if (cardIndex < 0 || cardIndex >= CARD_TYPES.length) {
			return null;
		}
		return CARD_TYPES[cardIndex];
	}

	/**
	 * The last four digits of a masked card number on the line, or null.
	 */
	public String getCreditCardLast4(String text) {
		Matcher matcher = MASKED_CARD_NUMBER.matcher(text);
		if (matcher.find()) {
			return replaceNoiseCharacter(matcher.group(1));
		}
		return null;
	}

	public boolean isLast4DigitCandidate(String text) {
		return FOUR_DIGITS.matcher(text).find();
	}

	/**
	 * The last group of four digits standing alone on the line, or null.
	 */
	public String extract4Digit(String text) {
		String last = null;
		Matcher matcher = FOUR_DIGITS.matcher(text);
		while (matcher.find()) {
			last = matcher.group(1);
		}
		return last;
	}
}
