// Stand-in for the Zebra EMDK barcode scanner (a device; its SDK is served by no registry), in the
// place of the app's EMDK adapter that BarcodeFactory creates on Zebra and Motorola devices: it
// keeps the registered receivers; it reads no scans.
package com.intuit.qbes.mobilescanner.barcode;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMDKDevice implements BarcodeScannerDevice {

    private final List<ScanDataReceiver> receivers = new CopyOnWriteArrayList<>();

    @Override
    public Boolean initializeLibraryResource(Context context) {
        return true;
    }

    @Override
    public void registerForCallback(ScanDataReceiver dlistener) {
        receivers.add(dlistener);
    }

    @Override
    public void unRegisterDeviceFromCallback(ScanDataReceiver dlistener) {
        receivers.remove(dlistener);
    }

    @Override
    public String getVersion() {
        return "EMDK stand-in";
    }

    @Override
    public void releaseDevice() {
        receivers.clear();
    }
}
