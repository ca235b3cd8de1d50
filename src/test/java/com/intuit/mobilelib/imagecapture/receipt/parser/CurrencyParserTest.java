/*
 * Checks CurrencyParser's keyword tests and its amount reading. Each candidate method returns -1
 * for a rejected line and a non-negative int otherwise: 0 for SUB TOTAL and 2 for TOTAL TAX here.
 * getCurrency turns the amount in a line into a string of cents, or null when the line has none.
 * The parser keeps state between calls: after three dotted amounts it reads a space as the decimal
 * point.
 */
package com.intuit.mobilelib.imagecapture.receipt.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CurrencyParserTest {

    @Test
    public void totalLinesAreFoundAndNegativeLinesRejected() {
        CurrencyParser parser = new CurrencyParser();
        assertTrue(parser.isTotalCandidate("TOTAL 12.50") >= 0);
        assertEquals(-1, parser.isTotalCandidate("SUBTOTAL 10.00"));
        assertEquals(-1, parser.isTotalCandidate("TOTAL SAVINGS 2.00"));
        assertEquals(0, parser.isSubTotalCandidate("SUB TOTAL 10.00"));
        assertEquals(2, parser.isSalesTaxCandidate("TOTAL TAX 1.10"));
    }

    @Test
    public void amountsAreReadAsCents() {
        CurrencyParser parser = new CurrencyParser();
        // The cents are the amount times 100, written as digits: 12.5 gives 1250, 12 gives 1200,
        // and 12.345 keeps only two decimals and gives 1234.
        assertEquals("1250", parser.getCurrency("Amount: 12.5"));
        assertEquals("1200", parser.getCurrency("Amount: 12"));
        assertEquals("1234", parser.getCurrency("Amount: 12.345"));
        assertNull(parser.getCurrency("Amount:"));
    }

    @Test
    public void amountEndingInAPointIsReadAsWholeDollars() {
        assertEquals("1200", new CurrencyParser().getCurrency("Amount: 12."));
    }

    @Test
    public void afterThreeDottedAmountsASpaceIsTheDecimalPoint() {
        CurrencyParser parser = new CurrencyParser();
        // These three calls each read a dotted amount. After them, "10 20" is read as 10.20 and
        // gives 1020.
        assertEquals("1020", parser.getCurrency("10.20"));
        parser.getCurrency("1.00");
        parser.getCurrency("2.00");
        assertEquals("1020", parser.getCurrency("10 20"));
    }
}
