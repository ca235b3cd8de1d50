package com.intuit.mobilelib.imagecapture.ocr.common;

import androidx.annotation.Nullable;

import com.intuit.mobilelib.imagecapture.util.LogUtil;

import java.util.ArrayList;

import uk.ac.shef.wit.simmetrics.similaritymetrics.NeedlemanWunch;

public class SimilarityBasedStringMatcher {

    @Nullable
    public WeightedKey getBestMatch(String word, ArrayList<WeightedKey> keywords)
    {
        float max = 0.0f;
        WeightedKey bestMatchedKey = null;


        // Strict > keeps the first keyword on a score tie; an empty list yields null.
        for(WeightedKey keyword: keywords)
        {
            NeedlemanWunch needlemanWunch = new NeedlemanWunch();
            float perc = needlemanWunch.getSimilarity(word.toLowerCase(), keyword.key);

            if(perc > max) {
                max = perc;
                bestMatchedKey = keyword;
            }
        }

        // A distinguisher scoring above 0.8 but below 0.9 (say 0.85) is returned as a plain copy,
        // so this match does not settle the type and the shared key keeps its flag.
        if(max > 0.8)
        {
            if(bestMatchedKey.distinguisher)
            {
                LogUtil.d("VISION", "distinguisher match: " + word + " ==> " + bestMatchedKey.key);
                if(max < 0.9)
                    return new WeightedKey(bestMatchedKey.key, false);
            }
            return bestMatchedKey;
        }
        else
            return null;
    }
}
