package com.intuit.mobilelib.imagecapture.receipt;

/**
 * Told by ReceiptOcrDetectorProcessor of the Receipt parsed from each detection frame.
 */
public interface OnReceiptProcessingCompleteListener {

    void onProcessingComplete(Receipt receipt);
}
