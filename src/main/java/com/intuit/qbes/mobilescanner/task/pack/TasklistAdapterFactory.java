/*
 * Picks a concrete TasklistAdapter for a task type and passes the same user id, realm, device id
 * and callback to each constructor.
 */
package com.intuit.qbes.mobilescanner.task.pack;

import com.intuit.qbes.mobilescanner.model.TASKTYPE;
import com.intuit.qbes.mobilescanner.task.cyclecount.CyclecountAdapter;
import com.intuit.qbes.mobilescanner.task.expresspack.ExpressPacklistAdapter;

public class TasklistAdapterFactory {

  public static TasklistAdapter getInstance(TASKTYPE taskType, String userId, long realm,
                                            String deviceId, TasklistAdapter.Callback callback) {

    // RECEIVE is tested explicitly but, like a null or unlisted type, gets no adapter, so callers
    // must handle a null result.
    if (taskType == TASKTYPE.RECEIVE) {
      return null;
    } else if (taskType == TASKTYPE.PACK) {
      return new PacklistAdapter(userId, realm, deviceId, callback);
    } else if (taskType == TASKTYPE.CYCLECOUNT) {
      return new CyclecountAdapter(userId, realm, deviceId, callback);
    } else if (taskType == TASKTYPE.EXPRESSPACK) {
      return new ExpressPacklistAdapter(userId, realm, deviceId, callback);
    }
    return null;
  }
}
