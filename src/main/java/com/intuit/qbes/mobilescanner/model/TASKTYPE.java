/*
 * Lists the task kinds with their int codes and turns a code back into its constant.
 */
package com.intuit.qbes.mobilescanner.model;

import android.util.SparseArray;

public enum TASKTYPE
{

    PICK(1),
    RECEIVE(2),
    CYCLECOUNT(3),
    PACK(4),
    EXPRESSPACK(5)
    ;

    /**
     * Built once when the class loads from each constant's code at that moment.
     */
    private static final SparseArray<TASKTYPE> intToTaskTypeMap = new SparseArray<>();
    private int code;

    static {
        for (TASKTYPE t : TASKTYPE.values()) {
            intToTaskTypeMap.put(t.code, t);
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    TASKTYPE(int val)
  {
    code = val;
  }

  public static TASKTYPE fromInt(int code){
      // Codes run 1 to 5, so fromInt(4) gives PACK while fromInt(0) or any unknown code gives
      // null.
      return intToTaskTypeMap.get(code);
  }
}
