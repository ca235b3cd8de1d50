/*
 * Stand-in for SimMetrics' NeedlemanWunch similarity (uk.ac.shef.wit:simmetrics, which no registry
 * here serves), with the one member the capture library calls (ocr/common/SimilarityBasedStringMatcher).
 * Own code: a Needleman-Wunsch global alignment of the two strings, scored as a cost.
 */
package uk.ac.shef.wit.simmetrics.similaritymetrics;

public class NeedlemanWunch {

    /** Cost of a character aligned to a gap. */
    private static final float GAP_COST = 2f;
    /** Cost of two different characters aligned together; equal characters cost nothing. */
    private static final float MISMATCH_COST = 1f;

    /**
     * 1 for equal strings down to 0: one less the cheapest alignment's cost over the dearest one
     * two strings of these lengths can need (every character of the longer gapped).
     */
    public float getSimilarity(String first, String second) {
        int n = first.length();
        int m = second.length();
        if (n == 0 && m == 0) {
            return 1f;
        }
        float[] previous = new float[m + 1];
        float[] current = new float[m + 1];
        for (int j = 0; j <= m; j++) {
            previous[j] = j * GAP_COST;
        }
        for (int i = 1; i <= n; i++) {
            current[0] = i * GAP_COST;
            for (int j = 1; j <= m; j++) {
                float pair = previous[j - 1] + (first.charAt(i - 1) == second.charAt(j - 1) ? 0f : MISMATCH_COST);
                current[j] = Math.min(pair, Math.min(previous[j], current[j - 1]) + GAP_COST);
            }
            float[] swap = previous;
            previous = current;
            current = swap;
        }
        return 1f - previous[m] / (Math.max(n, m) * GAP_COST);
    }
}
