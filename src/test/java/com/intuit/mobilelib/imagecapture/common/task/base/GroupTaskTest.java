/*
 * Checks that an exception thrown inside a GroupTask child's work reaches the default
 * uncaught-exception handler instead of leaving the group waiting. The test installs a handler
 * that stores the error and opens a latch. It then starts the group asynchronously, waits up to
 * five seconds for the latch, and puts back the previous handler in finally.
 */
package com.intuit.mobilelib.imagecapture.common.task.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupTaskTest {

    @Test
    public void childWorkThatThrowsIsReportedNotLeftWaiting() throws Exception {
        AtomicReference<Throwable> reported = new AtomicReference<>();
        CountDownLatch latch = new CountDownLatch(1);
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            reported.set(error);
            latch.countDown();
        });
        try {
            GroupTask group = new GroupTask();
            group.add(new Task("failing", task -> {
                throw new IllegalStateException("boom");
            }));
            group.startAsync();

            assertTrue(latch.await(5, TimeUnit.SECONDS));
            Throwable error = reported.get();
            // The reported error may wrap the original one, so causes are followed until one
            // carries the message "boom" or the chain ends.
            while (error.getCause() != null && !"boom".equals(error.getMessage())) {
                error = error.getCause();
            }
            assertEquals("boom", error.getMessage());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
