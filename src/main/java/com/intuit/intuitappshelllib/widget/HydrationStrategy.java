package com.intuit.intuitappshelllib.widget;

/**
 * How a web session gets its signed-in cookies: not at all, from the IUS hydration URL, or from
 * the QBO one.
 */
public enum HydrationStrategy {
    none,
    ius,
    qbo
}
