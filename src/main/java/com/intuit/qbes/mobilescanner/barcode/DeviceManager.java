package com.intuit.qbes.mobilescanner.barcode;

import android.content.Context;

/**
 * The one hardware barcode scanner of the device, shared by the screens that read scans. getDevice
 * returns null on a device without a supported scanner (see BarcodeFactory). freeDeviceResource
 * releases the scanner; the next getDevice opens it again.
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
                return null;
            }
            sInstance = new DeviceManager(device);
        }
        return sInstance;
    }

    public void registerForCallback(BarcodeScannerDevice.ScanDataReceiver receiver) {
        mDevice.registerForCallback(receiver);
    }

    public void unRegisterDeviceFromCallback(BarcodeScannerDevice.ScanDataReceiver receiver) {
        mDevice.unRegisterDeviceFromCallback(receiver);
    }

    public void freeDeviceResource() {
        synchronized (DeviceManager.class) {
            mDevice.releaseDevice();
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }
}
