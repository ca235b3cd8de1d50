package com.intuit.qbes.mobilescanner.barcode;

import android.os.Build;

public class BarcodeFactory {
    public String LOG_STR = "BarcodeFactory";
    public BarcodeFactory(){

    }

    /**
     * Determines the underlying manufactures
     * @return BarcodeScannerDevice
     */
    public BarcodeScannerDevice getDevice() {
        // Only these two manufacturer substrings select the EMDK device. Callers must handle the
        // null returned on any other device.
        if (Build.MANUFACTURER.contains("Zebra Technologies") || Build.MANUFACTURER.contains("Motorola Solutions"))
        {
            return new EMDKDevice();
        } else {
            // no supported barcode scanner on this device
            return null;
        }
    } // end getDevice
}
