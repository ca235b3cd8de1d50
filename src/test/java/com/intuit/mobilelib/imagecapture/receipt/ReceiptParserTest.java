package com.intuit.mobilelib.imagecapture.receipt;

import static com.google.android.gms.vision.text.TextBlocks.detected;
import static com.google.android.gms.vision.text.TextBlocks.line;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.text.TextBlock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Receipt OCR: the lines of a detection frame become the receipt's amounts, date, time and card. */
@RunWith(RobolectricTestRunner.class)
public class ReceiptParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Keywords at the left, their amounts at the right of the same row, as OCR splits them. */
    @Test
    public void detectorProcessorReportsTheReceiptOfATypicalFrame() throws Exception {
        ReceiptOcrDetectorProcessor processor = new ReceiptOcrDetectorProcessor(context);
        final BlockingQueue<Receipt> parsed = new ArrayBlockingQueue<>(1);
        processor.setOnProcessingCompleteListener(new OnReceiptProcessingCompleteListener() {
            @Override
            public void onProcessingComplete(Receipt receipt) {
                parsed.add(receipt);
            }
        });

        processor.receiveDetections(new Detector.Detections<>(detected(
                line(10, 0, 30, "GROCERY MART"),
                line(10, 40, 30, "01/15/2019 2:35 PM"),
                line(10, 80, 30, "MILK"), line(300, 80, 30, "3.49"),
                line(10, 120, 30, "BREAD"), line(300, 120, 30, "2.50"),
                line(10, 160, 30, "SUBTOTAL"), line(300, 160, 30, "5.99"),
                line(10, 200, 30, "TAX"), line(300, 200, 30, "0.48"),
                line(10, 240, 30, "TOTAL"), line(300, 240, 30, "6.47"),
                line(10, 280, 30, "VISA"), line(300, 280, 30, "6.47"),
                line(10, 320, 30, "XXXXXXXXXXXX4821")), new Frame.Metadata(), true));

        Receipt receipt = parsed.poll(10, TimeUnit.SECONDS);
        assertEquals("647", receipt.getTotal());
        assertEquals("48", receipt.getSalesTax());
        assertEquals("599", receipt.getSubtotal());
        assertEquals("01/15/2019", receipt.getTransactionDate());
        assertEquals("14:35", receipt.getTransactionTime());
        assertEquals("VISA", receipt.getCardType());
        assertEquals("4821", receipt.getCreditCardLast4Digit());
        assertTrue(receipt.getRawData().startsWith("GROCERY MART\n01/15/2019 2:35 PM\n"));
    }

    /**
     * A full card name beats an earlier bare "DEBIT"; digits printed on a line of their own below
     * the card are paired with it; a total on one line and a date written out are read too.
     */
    @Test
    public void cardNamedInFullWinsAndItsDigitsBelowArePaired() {
        Receipt receipt = ReceiptParser.getReceiptParser(context).parse(detected(
                line(10, 0, 30, "Jan 5, 2020 09:12:44"),
                line(10, 40, 30, "Amount: $23.10"),
                line(10, 80, 30, "DEBIT"),
                line(10, 120, 30, "Mastercard"),
                line(10, 160, 30, "ACCT 5566"),
                line(10, 200, 30, "THANK YOU")));

        assertEquals("MASTERCARD", receipt.getCardType());
        assertEquals("5566", receipt.getCreditCardLast4Digit());
        assertEquals("2310", receipt.getTotal());
        assertEquals("01/05/2020", receipt.getTransactionDate());
        assertEquals("09:12:44", receipt.getTransactionTime());
    }
}
