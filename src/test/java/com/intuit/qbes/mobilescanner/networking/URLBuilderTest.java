/*
 * Checks that URLBuilder joins the base URL, company id, resource type and extra path segments
 * with slashes. It then appends task type, modified-since, size and cursor as query parameters, in
 * that order.
 */
package com.intuit.qbes.mobilescanner.networking;

import static org.junit.Assert.assertEquals;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class URLBuilderTest {

    @Test
    public void buildsCompanyResourceUrlWithTheQueryTheSyncSends() {
        String url = new URLBuilder().baseURL("https://warehouse.example/api")
                .companyId("123").resourceType("tasks").paths(Arrays.asList("7", "items"))
                .tasktype(TASKTYPE.values()[0]).lastSynctime("2020-01-01").size("50").cursor("c1")
                .build();
        // The parameter names come from NetworkHeaders and the values from the builder calls
        // above, joined with ampersands after the question mark.
        assertEquals("https://warehouse.example/api/123/tasks/7/items?" + NetworkHeaders.TASK_TYPE + "="
                + TASKTYPE.values()[0].getCode() + "&" + NetworkHeaders.MODIFIED_SINCE + "=2020-01-01&"
                + NetworkHeaders.SIZE + "=50&" + NetworkHeaders.CURSOR + "=c1", url);
    }
}
