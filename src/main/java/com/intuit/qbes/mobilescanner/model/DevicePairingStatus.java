/*
 * Lists device pairing states with integer codes. Through SerializedName, Gson reads and writes
 * each constant as its code in string form. fromInt looks a code up in a SparseArray filled when
 * the enum initializes.
 */
package com.intuit.qbes.mobilescanner.model;

import android.util.SparseArray;

import com.google.gson.annotations.SerializedName;

public enum DevicePairingStatus {

    @SerializedName("1")
    OTP_GENERATED(1), @SerializedName("2")
    OTP_VERIFIED(2),
    @SerializedName("3")
    APPROVED(3), @SerializedName("4")
    REJECTED(4),
    @SerializedName("5")
    COMPLETE(5), @SerializedName("6")
    OTP_TIMEDOUT(6), @SerializedName("7")
    DELETED(7), ;
    int status;

    DevicePairingStatus(int val) {
        status = val;
    }

    public int getValue() {
        return status;
    }

    private static final SparseArray<DevicePairingStatus> intToStatusMap = new SparseArray<DevicePairingStatus>();

    static {
        for (DevicePairingStatus devicePairingStatus : DevicePairingStatus.values()) {
            intToStatusMap.put(devicePairingStatus.status, devicePairingStatus);
        }
    }

    /**
     * Returns null for codes outside 1 to 7; the boxing and unboxing leave i unchanged.
     */
    public static DevicePairingStatus fromInt(int i) {
        DevicePairingStatus devicePairingStatus = intToStatusMap.get(Integer
                .valueOf(i).intValue());
        return devicePairingStatus;
    }
}
