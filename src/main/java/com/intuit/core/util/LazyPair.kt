package com.intuit.core.util

import android.util.Pair

/**
 * Mutable container to ease passing around a tuple of two objects whose
 * values can be set after construction. Both values are null until set.
 *
 * @param <F> Type of val first
 * @param <S> Type of val second
 */
class LazyPair<F, S> {

    var first: F? = null
    var second: S? = null

    /**
     * Checks the two objects for equality by delegating to their respective
     * [Object.equals]...
     */
    override fun equals(other: Any?): Boolean {
        // A LazyPair or an android.util.Pair with equal first and second values matches.
        if (other is LazyPair<*, *>) return other.first == first && other.second == second
        val p = other as? Pair<*, *> ?: return false
        return p.first == first && p.second == second
    }

    override fun hashCode(): Int {
        val thisFirst = first?.hashCode() ?: 0

        val thisSecond = second?.hashCode() ?: 0

        // Null values hash as 0. Because of XOR, swapping first and second gives the same hash.
        return thisSecond xor thisFirst
    }

    override fun toString(): String {
        return "Pair{${first} ${second}}"
    }

}
