/*
 * Holds the fields read from one receipt as plain strings, each null until its setter is called.
 * Nothing here checks a value's form, so the setters keep whatever text they are given.
 */
package com.intuit.mobilelib.imagecapture.receipt;

/**
 * What ReceiptParser reads from one receipt. Amounts are in cents ("1250" for 12.50), as
 * CurrencyParser gives them; rawData is the recognized text, one line each, from the top down.
 */
public class Receipt {

    private String transactionDate;
    private String transactionTime;
    /**
     * Four characters as text, so leading zeros stay, as in "0042".
     */
    private String creditCardLast4Digit;
    /**
     * A name such as "VISA" or "DEBIT", the form CreditCardParser.getCardType returns; that method
     * gives null for an index outside its list.
     */
    private String cardType;
    /**
     * Cents as a string: 12.50 is kept as "1250", so turning it into money means dividing by 100.
     */
    private String total;
    private String salesTax;
    private String subtotal;
    private String rawData;

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getCreditCardLast4Digit() {
        return creditCardLast4Digit;
    }

    public void setCreditCardLast4Digit(String creditCardLast4Digit) {
        this.creditCardLast4Digit = creditCardLast4Digit;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getSalesTax() {
        return salesTax;
    }

    public void setSalesTax(String salesTax) {
        this.salesTax = salesTax;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }
}
