package com.google.android.gms.vision.text;

import android.util.SparseArray;

import com.google.android.gms.internal.vision.zzac;
import com.google.android.gms.internal.vision.zzaj;
import com.google.android.gms.internal.vision.zzw;

/**
 * Makes a TextBlock the way Mobile Vision's text recognizer does: from the recognized lines, each
 * with its text and its box. TextBlock has no public constructor, hence this package.
 */
public final class TextBlocks {

    private TextBlocks() {
    }

    /** A block of one line, its box left/top/height in pixels, about 12 pixels a character wide. */
    public static TextBlock line(int left, int top, int height, String text) {
        zzw box = new zzw(left, top, text.length() * 12, height, 0f);
        SparseArray<zzac> lines = new SparseArray<>();
        lines.append(0, new zzac(new zzaj[0], box, box, box, text, 1f, "en", 0, false, 0, 0));
        return new TextBlock(lines);
    }

    /** The blocks keyed 0, 1, 2... in the given order, as a detector hands them on. */
    public static SparseArray<TextBlock> detected(TextBlock... blocks) {
        SparseArray<TextBlock> detected = new SparseArray<>();
        for (int i = 0; i < blocks.length; i++) {
            detected.append(i, blocks[i]);
        }
        return detected;
    }
}
