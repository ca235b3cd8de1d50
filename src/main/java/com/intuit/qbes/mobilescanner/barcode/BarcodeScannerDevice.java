package com.intuit.qbes.mobilescanner.barcode;

import android.content.Context;

/**
 * Instances come from BarcodeFactory.getDevice, which returns null when no supported scanner is
 * present.
 */
public interface BarcodeScannerDevice {

    /**
     * initializes a device if necessary
     * @param context
     */
    Boolean initializeLibraryResource(Context context);

    /**
     * Registers device for callback
     * @param dlistener
     */
    void registerForCallback(ScanDataReceiver dlistener);

    /**
     * UnRegister callback
     */
    void unRegisterDeviceFromCallback(ScanDataReceiver dlistener);

    /**
     * Accept incoming scan data
     */
    public interface ScanDataReceiver {
        /**
         * Called with each scan's data as a String.
         */
        void scanDataReceived(String barcodeScanData);
    }

    /**
     * Return the version of the library
     * @return
     */
    String getVersion();
        /**
         * Release resource
         */
    void releaseDevice();

}
