/*
 * Checks that extra data logged with one event is not carried into the next: the test empties
 * Mint's private static event list through reflection, logs two events through SplunkMint, and
 * inspects the recorded strings in order.
 */
package com.intuit.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.splunk.mint.Mint;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/** Extra data given with one event goes with that event only. */
public class SplunkMintTest {

    @Test
    public void extraDataIsNotSentWithLaterEvents() throws Exception {
        Field field = Mint.class.getDeclaredField("events");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<String> events = (List<String>) field.get(null);
        // Clearing first makes indices 0 and 1 the two events logged below, whatever earlier tests
        // recorded.
        events.clear();

        SplunkMint.logInfoEvent("Receipt saved", Collections.singletonMap("receiptId", "r-17"));
        SplunkMint.logWarnEvent("Sync slow", Collections.emptyMap());

        assertTrue(events.get(0).contains("receiptId=r-17"));
        assertFalse(events.get(1).contains("receiptId"));
    }
}
