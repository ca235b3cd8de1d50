package com.intuit.mobilelib.imagecapture.common

import android.graphics.PointF

import kotlin.math.pow

class PolygonCompareHelper {
    /**
     * 3² × 0.1⁴ = 9 × 0.0001 = 0.0009, i.e. each point may drift under 0.03.
     */
    private val MAX_DRIFT_SQUARE_DISTANCE = 3.0.pow(2.0) * 0.1.pow(4.0)    // each point's squared drift should stay under this threshold

    private val SIMILARITY_THRESHOLD = 0.3    // at least 30% of results should be similar
    private val MINIMUM_RESULT_SIZE = 3    // at least 3 results for analyse

    fun evaluateIfStable(similarityList: List<Boolean>): Boolean {
        // Fewer than 3 results never count as stable.
        if (similarityList.size < MINIMUM_RESULT_SIZE) {
            return false
        }
        val totalSize = similarityList.size
        val similarSize = similarityList.filter { it }.size
        // E.g. 1 similar of 3 gives 0.33 and is stable; 1 of 4 gives 0.25 and is not.
        val rate = similarSize.toFloat() / totalSize
        return rate >= SIMILARITY_THRESHOLD
    }

    /**
     * Compare 2 polygons.
     * @return true if 2 polygons have same amount of points.
     * Every point sum of distance square should be smaller than threshold.
     */
    fun isPolygonSimilar(polygon1: List<PointF>, polygon2: List<PointF>): Boolean {
        if (polygon1.size != polygon2.size || polygon1.isEmpty() || polygon2.isEmpty()) {
            return false
        }
        // Points are paired by index, so the same shape with a different start vertex or winding
        // is not similar.
        for (i in polygon1.indices) {
            val point1 = polygon1[i]
            val point2 = polygon2[i]
            if (((point1.x - point2.x).pow(2) + (point1.y - point2.y).pow(2)) > MAX_DRIFT_SQUARE_DISTANCE) {
                return false
            }
        }
        return true
    }
}
