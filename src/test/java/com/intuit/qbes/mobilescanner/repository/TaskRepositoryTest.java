/*
 * Stores two cycle-count tasks for assignee 7 at two sites through Task.updateDevice. It then
 * checks that TaskRepository filters them by site, maps site ids to site names and counts them for
 * the device.
 */
package com.intuit.qbes.mobilescanner.repository;

import static org.junit.Assert.assertEquals;

import com.intuit.qbes.mobilescanner.Constants;
import com.intuit.qbes.mobilescanner.model.SyncType;
import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.model.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskRepositoryTest {

    @Test
    public void allSitesListsEveryCycleCountAndASiteOnlyItsOwn() {
        // Saves the two parsed tasks for device 9130 under the cycle-count sync type, where the
        // repository queries below read them back.
        Task.updateDevice("9130", Task.tasksFromJSON("[" +
                "{\"id\":1,\"name\":\"CC-1\",\"taskType\":3,\"assigneeId\":7,\"status\":\"Open\",\"siteId\":1,\"siteName\":\"East\"}," +
                "{\"id\":2,\"name\":\"CC-2\",\"taskType\":3,\"assigneeId\":7,\"status\":\"Open\",\"siteId\":2,\"siteName\":\"West\"}]"),
                RuntimeEnvironment.getApplication(), null, SyncType.CycleCountTasks);
        TaskRepository repository = new TaskRepository();

        // The all-sites value matches both tasks; a site name keeps only the task at that site.
        assertEquals(2, repository.getCycleCountTasks(null, 7, Constants.ALL_SITES).size());
        assertEquals("CC-2", repository.getCycleCountTasks(null, 7, "West").get(0).getName());
        // Looked up with 2, the site id of CC-2, the result must be that task's site name.
        assertEquals("West", repository.getSitesForAssignee(7, TASKTYPE.CYCLECOUNT).get(2));
        // Both tasks count for device 9130 and assignee 7.
        assertEquals(2, repository.getCountOfTasklist(TASKTYPE.CYCLECOUNT, "9130", 7));
    }
}
