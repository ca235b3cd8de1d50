/*
 * Turns OCR text blocks into a Receipt. It flattens the blocks into lines, sorts them by top edge
 * and walks them once. Keyword lines for total, tax and subtotal open a TotalCandidate that later
 * amount lines try to pair with. When a new keyword of the same kind appears, the previous
 * candidate is kept if it beats the best so far. Card type, date, time and last-4 digits are found
 * in the same pass. After the loop the last open candidates go through the same check, and each
 * winner's paired line is parsed for an amount. A single shared instance is handed out by
 * getReceiptParser.
 */
package com.intuit.mobilelib.imagecapture.receipt;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseArray;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.receipt.parser.CardType;
import com.intuit.mobilelib.imagecapture.receipt.parser.CreditCardParser;
import com.intuit.mobilelib.imagecapture.receipt.parser.CurrencyParser;
import com.intuit.mobilelib.imagecapture.receipt.parser.DateParser;
import com.intuit.mobilelib.imagecapture.receipt.parser.TimeParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Scans the recognized lines from top to bottom.
 *
 * card type      -- the match with the best priority wins, the first one on equal priority.
 * date, time     -- the first match from the top.
 * total, tax, subtotal, last4digit -- a keyword line is paired with the closest matching line in vertical axis.
 */
public class ReceiptParser {

    private static final String RECEIPT_CAPTURE_TAG = "ReceiptCapture";
    /**
     * Largest vertical gap between the top edges of two lines, in bounding-box units, that still
     * lets a card line pair with a last-4 line.
     */
    private static final int CREDIT_CARD_MAX_RANGE = 200;
    private static final int KEY_PAIR_Y_MAX_DIFF = 4;
    private static ReceiptParser receiptParser;
    private static Context context;


    private TimeParser timeParser = new TimeParser();
    private DateParser dateParser = new DateParser();
    private CurrencyParser currencyParser = new CurrencyParser();
    private CreditCardParser creditCardParser = new CreditCardParser();

    private static final int NO_MATCH_INDEX = Integer.MAX_VALUE;

    private ReceiptParser() {

    }

    /**
     * Creates the shared instance on first use; each call replaces the stored context with the one
     * passed in.
     */
    public static ReceiptParser getReceiptParser(Context context) {
        if (receiptParser == null) {
            receiptParser = new ReceiptParser();
        }
        ReceiptParser.context = context;
        return receiptParser;
    }


    /**
     * Gathers the line components of every block into one list. Unlike DocumentYearParser, a null
     * array is not checked and fails on size().
     */
    public Receipt parse(SparseArray<TextBlock> textBlockSparseArray) {
        ImageCaptureInitializer.getImageCaptureConfig().isDebug();

        List<Text> textComponentsList = new ArrayList<>();
        for (int i = 0; i < textBlockSparseArray.size(); i++) {
            textComponentsList.addAll(textBlockSparseArray.valueAt(i).getComponents());
        }
        return process(textComponentsList);
    }

    private Receipt process(List<Text> textComponentsList) {
        Receipt model = new Receipt();
        // Orders lines by top edge, top to bottom; Collections.sort is stable, so lines with the
        // same top keep the block order.
        Collections.sort(textComponentsList,
                new Comparator<Text>() {
                    @Override
                    public int compare(Text o1, Text o2) {
                        Rect r1 = o1.getBoundingBox();
                        Rect r2 = o2.getBoundingBox();
                        return r1.top - r2.top;
                    }
                }
        );

        String currency = null, date = null, time, creditCardLast4Digit;
        TotalCandidate totalCandidate = null;

        long startTime = System.nanoTime();
        boolean isDateFound = false, isTimeFound = false;
        TotalCandidate maxMatchTotalCandidate = null, subTotalCandidate = null, maxMatchSubTotalCandidate = null
                , taxCandidate = null, maxMatchTaxCandidate = null;
        CreditCardCandidate last4DigitCandidate = null, maxMatchLast4DigitCandidate = null;
        boolean isLast4DigitFound = false;
        CardType cardTypeCandidate = null;
        // Most recent line holding a currency amount. A new keyword line is first paired with it,
        // since that amount lies above or level with the keyword.
        Text lastAmountText = null;
        Text last4Text = null;

        StringBuffer debugBuffer = new StringBuffer();

        for (Text text : textComponentsList) {

            debugBuffer.append(text.getValue());
            debugBuffer.append("\n");
            String textValue = text.getValue();

            // A result of -1 means no match; any other value is the rank that
            // TotalCandidate.compareTo uses, where a higher rank wins.
            int total = currencyParser.isTotalCandidate(textValue);
            if (total > -1) {
                String amountPrefix = currencyParser.getTotalText(textValue, total);
                // Removes the keyword from the line, so the date, time, card and amount checks
                // below see only the rest of the line.
                textValue = textValue.replace(amountPrefix, "");
                // A candidate that found a partner is kept if it beats the best so far. compareTo
                // above 0 means the new one is better: a best of rank 1 against a new rank 2 gives
                // 2 - 1 = 1, so the new one replaces it.
                if (totalCandidate != null && totalCandidate.isFoundClosest()
                        && (maxMatchTotalCandidate == null || maxMatchTotalCandidate.compareTo(totalCandidate) > 0)) {
                    maxMatchTotalCandidate = totalCandidate;
                }
                totalCandidate = new TotalCandidate("total candidate", text, amountPrefix, total);
                if (lastAmountText != null) {
                    totalCandidate.updateClosestDistance(lastAmountText);
                }
            } else {
                // The else chain makes a line count as at most one of total, tax or subtotal,
                // checked in that order.
                int salesTax = currencyParser.isSalesTaxCandidate(textValue);
                if (salesTax > -1) {
                    String amountPrefix = currencyParser.getSalesTaxText(textValue, salesTax);
                    textValue = textValue.replace(amountPrefix, "");
                    if (taxCandidate != null && taxCandidate.isFoundClosest()
                            && (maxMatchTaxCandidate == null || maxMatchTaxCandidate.compareTo(taxCandidate) > 0)) {
                        maxMatchTaxCandidate = taxCandidate;
                    }
                    taxCandidate = new TotalCandidate("tax candidate", text, amountPrefix, salesTax);
                    if (lastAmountText != null) {
                        taxCandidate.updateClosestDistance(lastAmountText);
                    }
                } else {
                    int subTotal = currencyParser.isSubTotalCandidate(textValue);
                    if (subTotal > -1) {
                        String amountPrefix = currencyParser.getSubTotal(textValue, subTotal);
                        textValue = textValue.replace(amountPrefix, "");
                        if (subTotalCandidate != null && subTotalCandidate.isFoundClosest()
                                && (maxMatchSubTotalCandidate == null || maxMatchSubTotalCandidate.compareTo(subTotalCandidate) > 0)) {
                            maxMatchSubTotalCandidate = subTotalCandidate;
                        }
                        subTotalCandidate = new TotalCandidate("sub candidate", text, amountPrefix, subTotal);
                        if (lastAmountText != null) {
                            subTotalCandidate.updateClosestDistance(lastAmountText);
                        }
                    }
                }
            }

            // An amount line updates all three open candidates. This includes a keyword line that
            // holds its own amount, which then pairs with itself at a vertical distance of 0.
            if (currencyParser.getCurrency(textValue) != null) {
                lastAmountText = text;
                if (taxCandidate != null) taxCandidate.updateClosestDistance(text);
                if (subTotalCandidate != null)
                    subTotalCandidate.updateClosestDistance(text);
                if (totalCandidate != null)
                    totalCandidate.updateClosestDistance(text);
            }

            // Only the first date from the top is kept; later lines are not checked once one is
            // found.
            if (!isDateFound) {
                date = dateParser.getDate(textValue);
                if (date != null && !date.trim().isEmpty()) {
                    isDateFound = true;
                    model.setTransactionDate(date);
                }
            }

            if (!isTimeFound) {
                time = timeParser.getTime(textValue);
                if (time != null && !time.trim().isEmpty()) {
                    isTimeFound = true;
                    model.setTransactionTime(time);
                }
            }

            // A lower priority value wins, and the strict comparison keeps the earlier line when
            // priorities are equal.
            CardType tempCandidate = creditCardParser.isCardCandidate(textValue);
            if (tempCandidate != null && tempCandidate.cardIndex > -1) {
                if (cardTypeCandidate == null || cardTypeCandidate.priority > tempCandidate.priority) {
                    cardTypeCandidate = tempCandidate;
                }
            }

            // A last-4 read directly from a line ends the search; otherwise the value is found by
            // pairing lines near a card-type line.
            if (!isLast4DigitFound) {
                creditCardLast4Digit = creditCardParser.getCreditCardLast4(textValue);
                if (creditCardLast4Digit != null && !creditCardLast4Digit.trim().isEmpty()) {
                    isLast4DigitFound = true;
                    model.setCreditCardLast4Digit(creditCardLast4Digit);
                } else {
                    // A line that looks like a last-4 value updates the anchor opened by an
                    // earlier line and is remembered for the next anchor.
                    if (creditCardParser.isLast4DigitCandidate(textValue)) {
                        if (last4DigitCandidate != null) {
                            last4DigitCandidate.updateClosestDistance(text);
                        }
                        last4Text = text;
                    }
                    // Once a card type has been seen, every later line without a direct last-4
                    // becomes a new anchor, and the previous anchor goes through the same
                    // best-so-far check as the totals.
                    if (cardTypeCandidate != null) {
                        if (last4DigitCandidate != null && last4DigitCandidate.isFoundClosest()
                                && (maxMatchLast4DigitCandidate == null || maxMatchLast4DigitCandidate.compareTo(last4DigitCandidate) > 0)) {
                            maxMatchLast4DigitCandidate = last4DigitCandidate;
                        }
                        last4DigitCandidate = new CreditCardCandidate(text);
                        if (last4Text != null) {
                            last4DigitCandidate.updateClosestDistance(last4Text);
                        }
                    }
                }
            }
        }

        // The priority winner's index is mapped to the card type stored on the model.
        if (cardTypeCandidate != null) {
            model.setCardType(creditCardParser.getCardType(cardTypeCandidate.cardIndex));
        }

        // The last anchor is checked once more, because no later line closed it inside the loop.
        if (!isLast4DigitFound) {
            if (last4DigitCandidate != null && last4DigitCandidate.isFoundClosest() && (maxMatchLast4DigitCandidate == null || maxMatchLast4DigitCandidate.compareTo(last4DigitCandidate) > 0)) {
                maxMatchLast4DigitCandidate = last4DigitCandidate;

            }
            if (maxMatchLast4DigitCandidate != null) {
                String val = maxMatchLast4DigitCandidate.getClosestText().getValue();
                String candidate = creditCardParser.extract4Digit(val);
                if (candidate != null) {
                    model.setCreditCardLast4Digit(candidate);
                }
            }
        }

        // The last total candidate never met a following keyword, so it is checked here before
        // choosing the winner.
        if (totalCandidate != null && totalCandidate.isFoundClosest()
                && (maxMatchTotalCandidate == null || maxMatchTotalCandidate.compareTo(totalCandidate) > 0)) {
            maxMatchTotalCandidate = totalCandidate;
        }
        if (maxMatchTotalCandidate != null) {
            String val = maxMatchTotalCandidate.getClosestText().getValue();
            // Removes the keyword from the paired line. "TOTAL 12.34" paired with itself leaves "
            // 12.34" for the currency parser.
            val = val.replace(maxMatchTotalCandidate.getTextValue(), "");
            currency = currencyParser.getCurrency(val);
            if (currency != null) {
                model.setTotal(currency);
            }
        }

        if (taxCandidate != null && taxCandidate.isFoundClosest()
                && (maxMatchTaxCandidate == null || maxMatchTaxCandidate.compareTo(taxCandidate) > 0)) {
            maxMatchTaxCandidate = taxCandidate;
        }
        if (maxMatchTaxCandidate != null) {
            String val = maxMatchTaxCandidate.getClosestText().getValue();
            val = val.replace(maxMatchTaxCandidate.getTextValue(), "");
            currency = currencyParser.getCurrency(val);
            if (currency != null) {
                model.setSalesTax(currency);
            }
        }

        if (subTotalCandidate != null && subTotalCandidate.isFoundClosest()
                && (maxMatchSubTotalCandidate == null || maxMatchSubTotalCandidate.compareTo(subTotalCandidate) > 0)) {
            maxMatchSubTotalCandidate = subTotalCandidate;
        }
        if (maxMatchSubTotalCandidate != null) {
            String val = maxMatchSubTotalCandidate.getClosestText().getValue();
            val = val.replace(maxMatchSubTotalCandidate.getTextValue(), "");
            currency = currencyParser.getCurrency(val);
            if (currency != null) {
                model.setSubtotal(currency);
            }
        }

        long endTime = System.nanoTime();
        long diff = endTime - startTime;
        // Raw data holds every line value in sorted order, one per line.
        model.setRawData(debugBuffer.toString());

        return model;
    }

    public void destroy() {
        receiptParser = null;
    }

    /**
     * Pairs an anchor line with its nearest partner line. A vertical distance of Integer.MAX_VALUE
     * means no partner yet, and the horizontal distance breaks ties in TotalCandidate.
     */
    private class KeyValuePair {
        Text text;
        Text closestText;
        int closestYDistance = Integer.MAX_VALUE;
        int farestXDistance = Integer.MIN_VALUE;

        public boolean isFoundClosest() {
            return closestYDistance != Integer.MAX_VALUE;
        }

        public Text getText() {
            return text;
        }

        public Text getClosestText() {
            return closestText;
        }

    }

    /**
     * Ranks last-4 anchors by the vertical gap to their partner; a smaller gap compares lower and
     * so wins in the max-match checks.
     */
    private class CreditCardCandidate extends KeyValuePair implements Comparable<CreditCardCandidate> {

        public CreditCardCandidate(Text text) {
            this.text = text;
        }

        /**
         * Accepts a line only if it is strictly closer than the current partner and within
         * CREDIT_CARD_MAX_RANGE. Anchor top 500 with target top 650 gives 150 and is accepted;
         * target top 720 gives 220 and is rejected.
         */
        public void updateClosestDistance(Text targetText) {
            if (targetText == null) return;
            int targetYDistance = Math.abs(text.getBoundingBox().top - targetText.getBoundingBox().top);

            if (targetYDistance < closestYDistance) {
                if (targetYDistance < CREDIT_CARD_MAX_RANGE) {
                    closestYDistance = targetYDistance;
                    closestText = targetText;
                }
            }
        }

        @Override
        public int compareTo(CreditCardCandidate another) {
            return this.closestYDistance - another.closestYDistance;
        }
    }


    /**
     * A total, tax or subtotal keyword line together with the amount line paired to it. textValue
     * is the keyword text removed from the partner before parsing, and rank comes from the
     * currency parser.
     */
    private class TotalCandidate extends KeyValuePair implements Comparable<TotalCandidate> {
        int rank;
        String textValue;
        String tag;

        public TotalCandidate(String tag, Text text, String textValue, int rank) {
            this.text = text;
            this.rank = rank;
            this.textValue = textValue;
            this.tag = tag;
        }

        /**
         * Callers ignore the boolean result; only the updated partner fields matter.
         */
        public boolean updateClosestDistance(Text targetText) {
            if (targetText == null) return false;

            String textValue = text.getValue();

            String closestTextValue = "";
            if (closestText != null) {
                closestTextValue = closestText.getValue();
            }

            String val = targetText.getValue();
            int targetXDistance = text.getBoundingBox().left - targetText.getBoundingBox().left;

            // Only the anchor itself or a line whose left edge is at or right of the anchor's left
            // edge can pair, so amounts to the left are ignored.
            boolean isSameRowCandidate = (text == targetText || targetXDistance <= 0);
            int targetYDistance = Math.abs(text.getBoundingBox().top - targetText.getBoundingBox().top);
            targetXDistance = Math.abs(targetXDistance);

            // A smaller vertical gap wins; on an equal gap the line farther right wins. Anchor
            // left 50 and top 300: a target at left 400, top 305 gives gap 5 and x 350, and one at
            // left 600, top 305 then replaces it because 550 > 350.
            if (isSameRowCandidate &&
                    (targetYDistance < closestYDistance || (targetYDistance == closestYDistance && targetXDistance > farestXDistance))) {
                closestText = targetText;
                closestYDistance = targetYDistance;
                farestXDistance = targetXDistance;
                return true;
            }

            return false;
        }

        public String getTextValue() {
            return textValue;
        }

        /**
         * Orders by rank first, with higher rank lower; then, on equal vertical gap, by larger
         * horizontal distance; otherwise by smaller vertical gap. The lower value is the better
         * candidate.
         */
        @Override
        public int compareTo(TotalCandidate another) {
            if (another.rank != this.rank) {
                return another.rank - this.rank;
            } else if (this.closestYDistance == another.closestYDistance) {
                return another.farestXDistance - this.farestXDistance;
            } else {
                return this.closestYDistance - another.closestYDistance;
            }
        }
    }
}
