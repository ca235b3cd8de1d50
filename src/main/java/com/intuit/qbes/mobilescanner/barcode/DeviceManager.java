package com.intuit.qbes.mobilescanner.barcode;

import android.content.Context;

/**
 * The one hardware barcode scanner of the device, shared by the screens that read scans. On a
 * device without a supported scanner (see BarcodeFactory) getDevice gives a manager without one,
 * whose calls do nothing, as some callers use it unchecked. freeDeviceResource releases the
 * scanner; the next getDevice opens it again.
 */
public class DeviceManager {

    private static DeviceManager sInstance;

    private final BarcodeScannerDevice mDevice;

    private DeviceManager(BarcodeScannerDevice device) {
        mDevice = device;
    }

    public static synchronized DeviceManager getDevice(Context context) {
        if (sInstance == null) {
            BarcodeScannerDevice device = new BarcodeFactory().getDevice();
            if (device == null || !device.initializeLibraryResource(context.getApplicationContext())) {
                return new DeviceManager(null);
            }
            sInstance = new DeviceManager(device);
        }
        return sInstance;
    }

    public void registerForCallback(BarcodeScannerDevice.ScanDataReceiver receiver) {
        if (mDevice != null) {
            mDevice.registerForCallback(receiver);
        }
    }

    public void unRegisterDeviceFromCallback(BarcodeScannerDevice.ScanDataReceiver receiver) {
        if (mDevice != null) {
            mDevice.unRegisterDeviceFromCallback(receiver);
        }
    }

    public void freeDeviceResource() {
        synchronized (DeviceManager.class) {
            if (mDevice != null) {
                mDevice.releaseDevice();
            }
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
