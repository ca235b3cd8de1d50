package com.intuit.qbes.mobilescanner.model;

import android.util.SparseArray;

/**
 * Status of a task or a line item. The code is what the database stores; JSON carries the name.
 */
public enum Status
{
    Open(0),
    NotPicked(1),
    PartiallyPicked(2),
    Picked(3),
    SentforPick(4),
    NotReceived(5),
    PartiallyReceived(6),
    Received(7),
    SentforReceive(8),
    NotPacked(9),
    PartiallyPacked(10),
    Packed(11),
    SentForPack(12),
    SentForExpressPack(13),
    ExpressPackInProgress(14),
    CountInProgress(15),
    Counted(16),
    CountedPendingReview(17),
    Complete(18)
    ;

    private static final SparseArray<Status> intToStatusMap = new SparseArray<>();
    private final int code;

    static {
        for (Status s : Status.values()) {
            intToStatusMap.put(s.code, s);
        }
    }

    Status(int val)
    {
        code = val;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns null for an unknown code.
     */
    public static Status fromInt(int code) {
        return intToStatusMap.get(code);
    }
}
