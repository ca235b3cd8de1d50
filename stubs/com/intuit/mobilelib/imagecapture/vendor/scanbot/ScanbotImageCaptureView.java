// Stand-in for the capture library's camera view around the Scanbot camera (the proprietary Scanbot
// SDK, which no registry serves, and the device's camera): a frame in the capture layout with the
// outline overlay inside it. It keeps the listeners, callbacks and settings it is given and reports
// the states that were set; there is no camera behind it, so no preview frame, picture or auto snap
// ever comes, and taking a picture reports a camera error. Closing it cancels the capture.
package com.intuit.mobilelib.imagecapture.vendor.scanbot;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.intuit.mobilelib.imagecapture.ImageCaptureListener;
import com.intuit.mobilelib.imagecapture.listeners.CameraStateListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.AutoSnappingController;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PictureCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ui.PolygonView;

import java.util.ArrayList;
import java.util.List;

public class ScanbotImageCaptureView extends FrameLayout {

    public interface OnInstructionListener {
        void hideAllInstructions();

        void hideCurrentInstruction();

        void showCapturingUI();

        void showInstruction(int instruction);
    }

    private static final String TAG = "ScanbotImageCaptureView";

    public long lastSpokenMillis;

    private final PolygonView polygonView;
    private final ContourDetectorFrameHandler contourDetectorFrameHandler = new ContourDetectorFrameHandler();
    private final AutoSnappingController autoSnappingController = new AutoSnappingController();
    private final List<PictureCallback> pictureCallbacks = new ArrayList<>();
    private ImageCaptureListener imageCaptureListener;
    private CameraStateListener cameraStateListener;
    private AutoCaptureListener autoCaptureListener;
    private ScanbotInitializationListener scanbotInitializationListener;
    private OnInstructionListener onInstructionListener;
    private ScanbotCameraView.State state = ScanbotCameraView.State.IDLE;
    private boolean edgeDetectionEnabled;
    private boolean contourDetectFrameHandlersAdded;
    private boolean flashOn;
    private boolean capturing;
    private boolean edgeDetectionUIBlocked;
    private boolean instructionUIBlocked;
    private int currentInstructionId;

    public ScanbotImageCaptureView(Context context) {
        this(context, null);
    }

    public ScanbotImageCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        polygonView = new PolygonView(context);
        addView(polygonView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setImageCaptureListener(ImageCaptureListener imageCaptureListener) {
        this.imageCaptureListener = imageCaptureListener;
    }

    public void setCameraStateListener(CameraStateListener cameraStateListener) {
        this.cameraStateListener = cameraStateListener;
    }

    public void addPictureCallback(PictureCallback pictureCallback) {
        pictureCallbacks.add(pictureCallback);
    }

    public void removePictureCallback(PictureCallback pictureCallback) {
        pictureCallbacks.remove(pictureCallback);
    }

    public void setAutoCaptureListener(AutoCaptureListener autoCaptureListener) {
        this.autoCaptureListener = autoCaptureListener;
    }

    public void setScanbotInitializationListener(ScanbotInitializationListener listener) {
        this.scanbotInitializationListener = listener;
    }

    public void setOnInstructionListener(OnInstructionListener onInstructionListener) {
        this.onInstructionListener = onInstructionListener;
    }

    /**
     * Stops the detection callbacks, so no auto snap follows a picture already taken.
     */
    public void cleanUpCallbacks() {
        removeContourDetectFrameHandlers();
    }

    public void cleanUp() {
        cleanUpCallbacks();
        pictureCallbacks.clear();
        imageCaptureListener = null;
        cameraStateListener = null;
        autoCaptureListener = null;
        scanbotInitializationListener = null;
        onInstructionListener = null;
    }

    /**
     * There is no camera to release.
     */
    public void onPause() {
    }

    /**
     * There is no camera to open, so the camera never reports ready.
     */
    public void onResume() {
    }

    /**
     * In this stub the manualCapture flag is ignored and no PictureCallback is ever called, unlike
     * the camera-backed view, which hands the taken picture's bytes to its picture callbacks.
     */
    public void takePicture(boolean manualCapture) {
        if (cameraStateListener != null) {
            cameraStateListener.onCameraError();
        }
    }

    /**
     * The stub only records the choice; with no camera behind it, no flash is switched on or off.
     */
    public void onFlashClick(boolean flashOn) {
        this.flashOn = flashOn;
    }

    public void close() {
        if (imageCaptureListener != null) {
            imageCaptureListener.onImageCaptureCancel();
        }
    }

    public void resetCamera() {
        state = ScanbotCameraView.State.IDLE;
        capturing = false;
    }

    public void setState(ScanbotCameraView.State state) {
        this.state = state;
    }

    public void showEdgeDetectionUI(boolean show) {
        polygonView.setVisibility(show && !edgeDetectionUIBlocked ? View.VISIBLE : View.INVISIBLE);
    }

    public void blockEdgeDetectionUI(boolean block) {
        edgeDetectionUIBlocked = block;
    }

    public void blockInstructionUI(boolean block) {
        instructionUIBlocked = block;
    }

    public void hideAllInstructions() {
        if (onInstructionListener != null) {
            onInstructionListener.hideAllInstructions();
        }
    }

    /**
     * The view shows no progress bar of its own.
     */
    public void hideProgressBar() {
    }

    public void showCapturingUI() {
        capturing = true;
        if (onInstructionListener != null && !instructionUIBlocked) {
            onInstructionListener.showCapturingUI();
        }
    }

    public void hideCapturingUI() {
        capturing = false;
        hideAllInstructions();
    }

    public void logDetectionScores() {
        Log.d(TAG, "detection scores: " + ScanbotHelpers.getInstance().getDetectScores());
    }

    public void enableEdgeDetection(boolean enabled) {
        edgeDetectionEnabled = enabled;
    }

    public void autoCaptureEnabled(boolean enabled) {
        autoSnappingController.setEnabled(enabled);
    }

    /**
     * The stub only flips a flag; no handler is attached, since no preview frames exist to feed
     * one.
     */
    public void addContourDetectFrameHandlers() {
        contourDetectFrameHandlersAdded = true;
    }

    public void removeContourDetectFrameHandlers() {
        contourDetectFrameHandlersAdded = false;
    }

    public ContourDetectorFrameHandler getContourDetectorFrameHandler() {
        return contourDetectorFrameHandler;
    }

    public int getCurrentInstructionId() {
        return currentInstructionId;
    }

    public void setCurrentInstructionId(int currentInstructionId) {
        this.currentInstructionId = currentInstructionId;
    }

    public boolean isCapturing() {
        return capturing;
    }

    public AutoSnappingController getAutoSnappingController() {
        return autoSnappingController;
    }

    public PolygonView getPolygonView() {
        return polygonView;
    }

    public boolean isEdgeDetectionUIBlocked() {
        return edgeDetectionUIBlocked;
    }

    public boolean isInstructionUIBlocked() {
        return instructionUIBlocked;
    }
}
