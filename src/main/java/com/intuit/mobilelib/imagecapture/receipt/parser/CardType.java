package com.intuit.mobilelib.imagecapture.receipt.parser;

/**
 * A card named on a receipt line: cardIndex is the card's index for CreditCardParser.getCardType,
 * and a lower priority means a surer reading (a full card name beats an abbreviation).
 */
public class CardType {

	public int cardIndex;
	public int priority;

	public CardType(int cardIndex, int priority) {
		this.cardIndex = cardIndex;
		this.priority = priority;
	}
}
