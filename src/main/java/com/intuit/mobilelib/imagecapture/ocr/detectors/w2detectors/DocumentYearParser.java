/*
 * Picks a tax-form year out of OCR text blocks by comparing heights: numeric blocks that read 2000
 * to 2019 become year candidates, and every other numeric block feeds an average block height. A
 * year is returned only when exactly one candidate is taller than that average. In every other
 * case the result is null: 10 or fewer blocks, no other numeric blocks, or zero or several tall
 * candidates. Callers get the shared instance from getDocumentYearParser, and destroy drops it so
 * the next call builds a new one.
 */
package com.intuit.mobilelib.imagecapture.ocr.detectors.w2detectors;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.text.Text;
import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class DocumentYearParser {
    private static DocumentYearParser documentYearParser;
    private static Context context;

    private DocumentYearParser() {

    }

    /**
     * Creates the shared instance on first use; each call replaces the stored context with the one
     * passed in.
     */
    public static DocumentYearParser getDocumentYearParser(Context context) {
        if (documentYearParser == null) {
            documentYearParser = new DocumentYearParser();
        }
        DocumentYearParser.context = context;
        return documentYearParser;
    }

    public String parse(SparseArray<TextBlock> textBlockSparseArray) {
        if (textBlockSparseArray != null && textBlockSparseArray.size() > 10) {

            String dateString = null;
            ArrayList<TextBlock> yearBlocks = new ArrayList<>();

            TextBlock textBlock;
            //scan for expected fields
            //numeric blocks that look like a year are collected, the other numeric blocks give the average height

            int numOfTextBlocks = 0;
            float textBlocksHeight = 0;
            for (int i = 0; i < textBlockSparseArray.size(); i++) {
                textBlock = textBlockSparseArray.valueAt(i);
                List<Text> textComponents = (List<Text>) textBlock.getComponents();
                // The body reads the whole block rather than component j, so a block with n lines
                // is counted n times, both as a year candidate and in the height average.
                for (int j = 0; j < textComponents.size(); j++) {
                    String val = textBlock.getValue().replaceAll(" ", "");
                    LogUtil.d("VISION", "All values: " + val);
                    // The pattern needs at least two digits with at most one character of any kind
                    // between them, so "12.50" and "2015" pass but "7" does not.
                    if (val.replaceAll(" ", "").matches("[0-9]+.?[0-9]+")) {
                        // Only 2000 to 2019 count as years; other four-digit numbers such as 1999
                        // feed the height average instead.
                        if (val.length() == 4 && val.matches("20[0-1][0-9]")) {
                            yearBlocks.add(textBlock);
                            LogUtil.d("VISION", "Year found : " + val);
                        } else {
                            numOfTextBlocks++;
                            int textBlockHeight = textBlock.getBoundingBox().bottom - textBlock.getBoundingBox().top;
                            textBlocksHeight += textBlockHeight;
                            LogUtil.d("VISION", numOfTextBlocks + " : " + val + " + height = " + textBlockHeight);
                        }
                    }
                }
            }
            if (numOfTextBlocks > 0) {

                // The float sum is cast to int before the division, so this is integer division:
                // heights 20, 25 and 30 give 75 / 3 = 25, and a year block must then be at least
                // 26 tall.
                int average = (int) textBlocksHeight / numOfTextBlocks;
                int numOfValidYearTextBlocks = 0;
                TextBlock validYearBlock = null;
                for (TextBlock tb : yearBlocks) {
                    int tbHeight = tb.getBoundingBox().bottom - tb.getBoundingBox().top;
                    if (tbHeight > average) {
                        numOfValidYearTextBlocks++;
                        validYearBlock = tb;
                    }
                }
                // Several tall year blocks are treated as more than one form on the page, so no
                // year is returned.
                if (numOfValidYearTextBlocks == 1) {
                    dateString = validYearBlock.getValue().replaceAll(" ", "");
                } else if (numOfValidYearTextBlocks > 1) {
                    LogUtil.d("VISION", "Multi form detected!!");
                }
            }

            return dateString;

        }

        return null;
    }

    public void destroy() {
        documentYearParser = null;
    }
}
