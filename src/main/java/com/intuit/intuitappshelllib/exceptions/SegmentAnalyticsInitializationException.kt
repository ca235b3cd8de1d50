/*
 * Checked I/O exception type reporting a failure to set up Segment analytics.
 */
package com.intuit.intuitappshelllib.exceptions

import java.io.IOException

class SegmentAnalyticsInitializationException(msg: String?) : IOException(msg)
