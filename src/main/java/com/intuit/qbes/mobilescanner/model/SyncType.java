/*
 * Names the task groups that can be synced and turns their int codes back into constants.
 */
package com.intuit.qbes.mobilescanner.model;

import android.util.SparseArray;

public enum SyncType
    {

    PickPackReceiveTasks(0),
    CycleCountTasks(3)
    ;

    /**
     * Keyed by code rather than position because the codes are 0 and 3, not consecutive.
     */
    private static final SparseArray<SyncType> intToSyncTypeMap = new SparseArray<>();
    private int code;

    static {
        for (SyncType t : SyncType.values()) {
            intToSyncTypeMap.put(t.code, t);
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    SyncType(int val)
  {
    code = val;
  }

  public static SyncType fromInt(int code){
      // SparseArray.get returns null for a code with no entry, so fromInt(1) or fromInt(2) gives
      // null and fromInt(3) gives CycleCountTasks.
      return intToSyncTypeMap.get(code);
  }
}
