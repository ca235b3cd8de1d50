/*
 * Adds three experiments to the client that IXPClientFactory returns, two under "sbseg" and one
 * under "payroll", then builds an IXPABTestingDelegate with "sbseg" among its arguments and brings
 * it online before any lookup. Single lookups of experiment 7 across twenty user ids must be
 * sticky per user and must cover both treatments between them. A batch lookup for "sbseg" returns
 * that namespace's two experiments in order, its first entry agreeing with the single lookup, and
 * an experiment that was never added raises ABTestingAssignmentException.
 */
package com.intuit.intuitappshelllib.eventBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intuit.appshellwidgetinterface.abtestdelegate.ABTestingAssignmentException;
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentID;
import com.intuit.appshellwidgetinterface.abtestdelegate.AssignmentResult;
import com.intuit.appshellwidgetinterface.abtestdelegate.FilterCriteria;
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentBatchFilter;
import com.intuit.appshellwidgetinterface.abtestdelegate.IXPExperimentIdFilter;
import com.intuit.appshellwidgetinterface.abtestdelegate.RemoteOptions;
import com.intuit.appshellwidgetinterface.appshellerror.AppShellError;
import com.intuit.appshellwidgetinterface.callbacks.ICompletionCallback;
import com.intuit.identity.exptplatform.android.client.IXPClientFactory;
import com.intuit.identity.exptplatform.assignment.entities.Treatment;
import com.intuit.intuitappshelllib.AppSandbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The README example: the experiments are given to the experiment-platform stand-in, and the
 * delegate, on the sandbox of the shell the app starts, goes online and asks for assignments.
 */
@RunWith(RobolectricTestRunner.class)
public class IXPABTestingDelegateTest {

    @Test
    public void eachUserKeepsOneTreatmentPerExperiment() throws Exception {
        // Experiment 7 ("scan-button") has two treatments, "control" and "blue", and only the
        // second carries a JSON payload.
        IXPClientFactory.getIXPClient().addExperiment("sbseg", Arrays.asList(
                new Treatment(7, "scan-button", 1, 70, "control", null),
                new Treatment(7, "scan-button", 1, 71, "blue", "{\"color\":\"blue\"}")));
        IXPClientFactory.getIXPClient().addExperiment("sbseg", Arrays.asList(
                new Treatment(8, "batch-pdf", 2, 80, "off", null),
                new Treatment(8, "batch-pdf", 2, 81, "on", null)));
        // Experiment 9 sits under "payroll", so the "sbseg" batch below must leave it out, as its
        // size of 2 shows.
        IXPClientFactory.getIXPClient().addExperiment("payroll", Collections.singletonList(
                new Treatment(9, "pay-run", 1, 90, "control", null)));
        IXPABTestingDelegate delegate = new IXPABTestingDelegate(false, Arrays.asList("mobilescanner"),
                Arrays.asList("sbseg"), Arrays.asList("US"), new AppSandbox(), null);
        final CountDownLatch online = new CountDownLatch(1);
        // goOnline reports through a callback, and the latch lets the test block until onSuccess
        // arrives.
        delegate.goOnline(new ICompletionCallback<String>() {
            @Override
            public void onSuccess(String message) {
                online.countDown();
            }

            @Override
            public void onFailure(AppShellError error) {
                fail(error.toString());
            }
        });
        // await returns false after ten seconds without onSuccess, which fails the test here.
        assertTrue(online.await(10, TimeUnit.SECONDS));

        IXPExperimentIdFilter<AssignmentResult> experiment7 =
                new IXPExperimentIdFilter<>(7, Collections.<String, Object>emptyMap(), new RemoteOptions());
        Set<String> treatments = new HashSet<>();
        // The set check after the loop needs both "control" and "blue" to turn up among these
        // twenty users.
        for (int i = 0; i < 20; i++) {
            // Each call builds a new AssignmentID, so equal treatment ids show that stickiness
            // follows the id string, not the object.
            AssignmentResult first = delegate.getAssignment(user("user-" + i), experiment7);
            AssignmentResult again = delegate.getAssignment(user("user-" + i), experiment7);
            assertEquals(7, first.getExperimentId());
            assertEquals("scan-button", first.getExperimentName());
            assertEquals(first.getTreatmentId(), again.getTreatmentId());
            treatments.add(first.getTreatmentName());
        }
        assertEquals(new HashSet<>(Arrays.asList("control", "blue")), treatments);

        List<AssignmentResult> batch = delegate.getAssignments(user("user-3"), new IXPExperimentBatchFilter<AssignmentResult>(
                "sbseg", Collections.<String, Object>emptyMap(), new FilterCriteria(), new RemoteOptions()));
        assertEquals(2, batch.size());
        // Compares the batch's first entry with a new single lookup for the same user, so the
        // batch and single paths must agree.
        assertEquals(delegate.getAssignment(user("user-3"), experiment7).getTreatmentId(), batch.get(0).getTreatmentId());
        assertEquals(8, batch.get(1).getExperimentId());

        try {
            delegate.getAssignment(user("user-3"), new IXPExperimentIdFilter<AssignmentResult>(
                    99, Collections.<String, Object>emptyMap(), new RemoteOptions()));
            fail("experiment 99 is not held");
        } catch (ABTestingAssignmentException expected) {
            // The message is also passed as the assertion text, so a failure shows what the
            // delegate actually reported.
            assertTrue(expected.getMessage(), expected.getMessage().contains("No experiment 99"));
        }
    }

    /**
     * Builds an AssignmentID whose id is held in a field that setId can replace.
     */
    private static AssignmentID user(final String id) {
        return new AssignmentID() {
            private String userId = id;

            @Override
            public String getId() {
                return userId;
            }

            @Override
            public void setId(String value) {
                userId = value;
            }
        };
    }
}
