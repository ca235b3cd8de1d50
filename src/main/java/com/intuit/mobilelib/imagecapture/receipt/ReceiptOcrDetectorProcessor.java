/*
 * Bridges the vision text detector to the receipt parser. Each batch of detected text blocks is
 * parsed on an AsyncTask background thread into a Receipt using the shared ReceiptParser, and the
 * Receipt goes to the completion listener if one is set.
 */
package com.intuit.mobilelib.imagecapture.receipt;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;

public class ReceiptOcrDetectorProcessor implements Detector.Processor<TextBlock> {

    private OnReceiptProcessingCompleteListener onProcessingCompleteListener;
    private Context context;

    public ReceiptOcrDetectorProcessor(Context c) {
        this.context = c;
    }

    public void setOnProcessingCompleteListener(
            OnReceiptProcessingCompleteListener onProcessingCompleteListener) {
        this.onProcessingCompleteListener = onProcessingCompleteListener;
    }

    @Override
    public void release() {

    }

    @Override
    public void receiveDetections(final Detector.Detections<TextBlock> detections) {
        // Parsing runs off the detector's callback thread, so the listener is also called on a
        // background thread and any UI work in it has to be posted to the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                SparseArray<TextBlock> textBlockSparseArray = detections.getDetectedItems();
                ReceiptParser receiptParser = ReceiptParser.getReceiptParser(context);
                Receipt receipt = receiptParser.parse(textBlockSparseArray);
                // The listener field is read when the task runs, so a listener set or cleared
                // after detection still takes effect.
                if (onProcessingCompleteListener != null) {
                    onProcessingCompleteListener.onProcessingComplete(receipt);
                }
            }
        });
    }
}
