/*
 * Feeds hand-built OCR pages to the document type parser and the year parser. Each line call
 * places one text line at an x, y position with a height, and detected gathers the lines into the
 * SparseArray that the parsers read. The first test lays out a W-2's lettered and numbered box
 * labels and expects the W-2 type and the year 2019. The second checks that a height-40 year wins
 * over a shorter 2018 placed above it. The third parses two pages on one parser instance, so
 * whatever the first parse leaves behind is in place when the second decides.
 */
package com.intuit.mobilelib.imagecapture.ocr.detectors.documenttype;

import static com.google.android.gms.vision.text.TextBlocks.detected;
import static com.google.android.gms.vision.text.TextBlocks.line;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.ocr.detectors.w2detectors.DocumentYearParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Document OCR: a W-2's box labels name the form, and its tall year printed once gives the year. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTypeParserTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void w2PageIsClassifiedAsW2AndItsYearRead() {
        // Labels a to d sit in the left column and boxes 1 to 8 in two columns at x = 400 and x =
        // 700, with amounts 30 below their label. 2019 is the only line of height 40.
        SparseArray<TextBlock> page = detected(
                line(10, 0, 20, "a Employee's social security number"),
                line(10, 40, 20, "b Employer identification number (EIN)"),
                line(10, 80, 20, "c Employer's name, address, and ZIP code"),
                line(10, 120, 20, "d Control number"),
                line(400, 0, 20, "1 Wages, tips, other compensation"),
                line(400, 30, 20, "52000.00"),
                line(700, 0, 20, "2 Federal income tax withheld"),
                line(700, 30, 20, "6100.00"),
                line(400, 60, 20, "3 Social security wages"),
                line(400, 90, 20, "52000.00"),
                line(700, 60, 20, "4 Social security tax withheld"),
                line(700, 90, 20, "3224.00"),
                line(400, 120, 20, "5 Medicare wages and tips"),
                line(700, 120, 20, "6 Medicare tax withheld"),
                line(400, 160, 20, "7 Social security tips"),
                line(700, 160, 20, "8 Allocated tips"),
                line(300, 400, 40, "2019"),
                line(10, 400, 20, "Form W-2 Wage and Tax Statement"));

        // The factory takes a context, and the type of the parse result is compared with the
        // parser's own constant.
        assertEquals(DocumentTypeParser.FORM_W_2,
                DocumentTypeParser.getDocumentTypeParser(context).parse(page).getType());
        // The year parser reads the same page independently of the type result.
        assertEquals("2019", DocumentYearParser.getDocumentYearParser(context).parse(page));
    }

    @Test
    public void yearIsTheTallYearNotASmallerYearBeforeIt() {
        // This page has no box labels, only amounts and the form title. 2018 at height 20 comes
        // before 2019 at height 40 both in list order and in y, so taking the first year found
        // would give 2018.
        SparseArray<TextBlock> page = detected(
                line(400, 0, 20, "1 Wages, tips, other compensation"),
                line(400, 30, 20, "52000.00"),
                line(700, 30, 20, "6100.00"),
                line(400, 90, 20, "52000.00"),
                line(700, 90, 20, "3224.00"),
                line(400, 150, 20, "1200.00"),
                line(700, 150, 20, "850.00"),
                line(400, 210, 20, "410.00"),
                line(700, 210, 20, "95.00"),
                line(10, 360, 20, "2018"),
                line(300, 400, 40, "2019"),
                line(10, 400, 20, "Form W-2 Wage and Tax Statement"));

        assertEquals("2019", DocumentYearParser.getDocumentYearParser(context).parse(page));
    }

    @Test
    public void weakDistinguisherMatchLeavesALaterExactOneSettlingTheType() {
        // The same instance parses both pages, so anything kept from the first parse carries into
        // the second.
        DocumentTypeParser parser = DocumentTypeParser.getDocumentTypeParser(context);
        // "receipts" scores 0.875 against the distinguisher "receipt"; the amounts are skipped.
        parser.parse(detected(line(10, 0, 20, "Receipts"), line(10, 40, 20, "12.00"),
                line(10, 80, 20, "13.00"), line(10, 120, 20, "14.00"), line(10, 160, 20, "15.00"),
                line(10, 200, 20, "16.00"), line(10, 240, 20, "17.00"), line(10, 280, 20, "18.00"),
                line(10, 320, 20, "19.00"), line(10, 360, 20, "20.00"), line(10, 400, 20, "21.00")));

        // Two plain W-2 matches would win the count, but the exact "receipt" settles it.
        SparseArray<TextBlock> page = detected(line(10, 0, 20, "Receipt"),
                line(10, 40, 20, "2 Federal income tax withheld"), line(10, 80, 20, "6 Medicare tax withheld"),
                line(10, 120, 20, "14.00"), line(10, 160, 20, "15.00"), line(10, 200, 20, "16.00"),
                line(10, 240, 20, "17.00"), line(10, 280, 20, "18.00"), line(10, 320, 20, "19.00"),
                line(10, 360, 20, "20.00"), line(10, 400, 20, "21.00"));
        assertEquals(DocumentTypeParser.RECEIPTS, parser.parse(page).getType());
    }
}
