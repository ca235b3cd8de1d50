/*
 * Classifies OCR text by fuzzy-matching each recognized line against the registered keyword
 * dictionaries. lookupDictionaries clears every dictionary's matched list and then sends each
 * qualifying line to SimilarityBasedStringMatcher once per dictionary, recording each accepted key
 * on that dictionary and in a running total. A settling key, or a list that grows past the
 * threshold, makes that dictionary the result; otherwise the dictionary with the most matches
 * wins. Dictionaries must be registered before lookup.
 */
package com.intuit.mobilelib.imagecapture.ocr.common;

import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.google.android.gms.vision.text.Line;
import com.google.android.gms.vision.text.TextBlock;
import com.intuit.mobilelib.imagecapture.util.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentTypeDetector {

    private int totalMatchCount;
    SimilarityBasedStringMatcher matcher = null;

    ArrayList<DocumentClassification> dictionaries = new ArrayList<>();

    public DocumentTypeDetector()
    {
        matcher= new SimilarityBasedStringMatcher();
    }

    @NonNull
    public DocumentClassification lookupDictionaries(SparseArray<TextBlock> textBlocks, int threshold) {

        totalMatchCount = 0;

        for (DocumentClassification d : dictionaries) {
            d.setMatchedKeywords(new ArrayList<>());
        }

        DocumentClassification mostMatched = null;

        long start = System.currentTimeMillis();

        if (textBlocks != null) {
            // Lines are compared only when there are eleven or more blocks; with fewer, every
            // matched list stays empty and the fallback leaves the result null.
            if (textBlocks.size() > 10) {

                String allValue = "";
                boolean flag = true;
                for (int i = 0; i < textBlocks.size(); i++) {
                    TextBlock block = textBlocks.valueAt(i);
                    List<Line> lines = (List<Line>) block.getComponents();

                    for (int j = 0; j < lines.size(); j++) {
                        Line line = lines.get(j);
                        String str = line.getValue();
                        // Only lines longer than four characters that are not purely numeric once
                        // spaces are removed are compared: "12 345" becomes "12345" and is
                        // skipped, "12.50" is skipped too, and "total due" goes on.
                        if (str.length() > 4 && !str.replaceAll(" ", "").matches("[0-9]+.?[0-9]+")) {
                            allValue += str + ",";

                            for(DocumentClassification d: dictionaries)
                            {
                                if(flag)
                                {
                                    d.setMatchedKeywords(new ArrayList<>());
                                }

                                WeightedKey key = matcher.getBestMatch(str, d.getKeywords());

                                if(key != null)
                                {
                                    totalMatchCount++;
                                    d.getMatchedKeywords().add(key);

                                    // With threshold 3, a dictionary is chosen on its fourth
                                    // match. The break leaves only this line's dictionary loop, so
                                    // later lines are still scanned, and a later deciding match
                                    // replaces mostMatched.
                                    if(key.distinguisher ||  d.getMatchedKeywords().size() > threshold)
                                    {
                                        mostMatched = d;
                                        break;
                                    }
                                }

                            }

                            flag = false;
                        }
                    }
                }
            }
        }


        if(mostMatched == null)
        {
            int max = 0;
            for(int i=0; i< dictionaries.size(); i++)
            {
                DocumentClassification d = dictionaries.get(i);
                int size = d.getMatchedKeywords().size();
                // Strict > keeps the earliest registered dictionary on ties, so when two lists
                // each hold 2 matches the first one is returned.
                if(size > max)
                {
                    max = size;
                    mostMatched =  d;
                }
            }
        }

        long end = System.currentTimeMillis();

        LogUtil.d("VISIONPERF", "TimeTaken: (" + (end - start) + " ms).");
        return mostMatched;
    }

    public void registerDictionary(DocumentClassification dictionary)
    {
        dictionaries.add(dictionary);
    }

    public int getTotalMatchCount()
    {
        return totalMatchCount;
    }
}
