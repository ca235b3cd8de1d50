/*
 * Runs the document camera screen. It inflates the preview layout, styles its bars and buttons
 * from the image capture config, and wires the shutter, flash, cancel and gallery buttons to a
 * ScanbotImageCaptureView, which calls back into this fragment for camera state, auto-snaps,
 * initialization and finished pictures. Nearly every camera step is guarded by useScanbot, which
 * is true only when the configured provider is "Scanbot" and the SDK license is active. A manual
 * or automatic capture runs through showCapturingUI and the shutter animation to onPictureTaken,
 * which hands an ImageData to the ImageCaptureListener; a picture picked from the gallery reaches
 * the same listener through onActivityResult, with EXIF rotation and metadata. The fragment's
 * Handler carries posted UI updates and the timed flash restore, force capture and camera reset,
 * and onPause clears it. setImageCaptureListener must be called before onActivityCreated, because
 * initFragment passes the listener to the capture view there.
 */
package com.intuit.mobilelib.imagecapture;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.feedbackloopsdk.FeedbackLoop;
import com.intuit.feedbackloopsdk.FeedbackLoopSession;
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.listeners.CameraStateListener;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.util.RealPathUtil;
import com.intuit.mobilelib.imagecapture.util.Utils;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.AutoCaptureListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.MultiFormDetectorListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.MultiFormDialogFragment;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotImageCaptureView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotInitializationListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDK;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PictureCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;

import java.io.IOException;

/**
 * Holder Fragment for camera components, implemented with the Scanbot SDK.
 */
public class ImageCaptureFragment extends Fragment implements
        CameraStateListener,
        AutoCaptureListener,
        ScanbotInitializationListener,
        PictureCallback {

    private static final String TAG = "ImageCaptureFragment";
	/**
	 * Matched case-insensitively against Build.MODEL in initFragment to force hasFlash to false.
	 */
	private static final String NEXUS_7 = "Nexus 7";
    /**
     * Request code given to startActivityForResult for the gallery picker and checked again in
     * onActivityResult; getPHOTO_GALLERY returns the same value.
     */
    public static final int PHOTO_GALLERY = 0;
    /**
     * Milliseconds after showCapturingUI before its watchdog resets the camera if the progress bar
     * is still visible; the force-capture attempt fires earlier, at 6000 ms.
     */
    public static final int CAMERA_RESET_TIMEOUT = 12000;
    /**
     * Counts how many times showCapturingUI has armed its timers; the test retryCount++ <= 2
     * passes for the values 0, 1 and 2, so the timers are armed on at most three calls per
     * fragment instance.
     */
    private int retryCount = 0;
    
    private ImageView photoLibBtn = null;
    private AnimatorSet rotationAnimator;
    private AnimatorSet fadeOut;
    private AnimatorSet fadeIn;
    private View flashButton = null;
    private View cancelButton = null;
    private ImageCaptureListener imageCaptureListener = null;
    private MultiFormDetectorListener multiFormDetectorListener = null;
    private ImageCaptureViewInterface baseImageCaptureView;
    private ScanbotImageCaptureView scanbotImageCaptureView;
    private ProgressBar capturingProgressBar = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. Every posted or delayed
     * runnable here (flash restore, force capture, camera reset, visibility changes) goes through
     * it, so removeCallbacksAndMessages(null) in onPause drops all of them at once.
     */
    private Handler handler = new Handler();
    /**
     * Kept so cancelOnPictureTakenTask can cancel a pending delivery from onPause or the cancel
     * button; a cancelled AsyncTask skips onPostExecute, so the listener is then not called.
     */
    private AsyncTask<Void, Void, Void> onPictureTakenTask = null;
    /**
     * Set by showCapturingUI; onResume reads it to undo a capturing UI that was still showing when
     * the fragment paused.
     */
    private boolean isPictureTaken = false;
    private boolean enableButtonAnimation = true;
    /**
     * Decided in onCreateView. When false, the capture view is never looked up and every call
     * guarded by this flag is skipped.
     */
    private boolean useScanbot = true;
    private FrameLayout cameraButtonLayout;
    private ShutterClickListener shutterClickListener;
    private PhotoLibButtonClickListener photoLibClickListener;
    /**
     * Hardware flash flag from the package manager, forced to false on the NEXUS_7 model. It
     * decides whether the flash button gets a listener in initFragment and in onStopCapturing.
     */
    private boolean hasFlash;
    /**
     * Kept across recreation by onSaveInstanceState and onCreate, so onResume can switch the flash
     * back on.
     */
    private boolean isFlashOn = false;
    /**
     * -1 means no rotation has been read yet, so the first orientation callback only records the
     * current rotation and never counts as a flip.
     */
    private int mOrientation = -1;
    private OrientationEventListener mOrientationEventListener;
    /**
     * Set when the gallery button is pressed and cleared in onResume. While it is true,
     * performCapture does nothing and onAutoSnapping blocks the edge-detection and instruction UI
     * instead of showing the capturing UI.
     */
    private boolean isAlbumBtnClicked = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The flag is read only when there is saved state; a fresh instance starts with the flash
        // off.
        if (savedInstanceState != null) {
            isFlashOn = savedInstanceState.getBoolean("isFlashOn");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isFlashOn",isFlashOn);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // report AB test if not reported yet
        if (!ImageCaptureInitializer.getImageCaptureConfig().getReportedABTestResponse()) {
            // This runs only until the config's reported flag is set just below, so later views
            // built against the same config skip it. The second argument is true when no A/B
            // response was received.
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logABTest(Integer.MAX_VALUE,
                    !ImageCaptureInitializer.getImageCaptureConfig().getReceivedABTestResponse(), false);
            ImageCaptureInitializer.getImageCaptureConfig().setReportedABTestResponse(true);
        }

        // send capture debug data to analytics
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logSDKVersions();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logAccessibilityEnabled();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logConfig(ImageCaptureConfigFactory
                .toJson(ImageCaptureInitializer.getImageCaptureConfig()));

        // A feedback session is started only when the config enables it, with the auth token,
        // analytics ID and app ID copied from the config.
        if (ImageCaptureInitializer.getImageCaptureConfig().isFeedbackLoopEnabled()) {
            ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
            FeedbackLoop.getInstance().setDebugEnabled(false);
            FeedbackLoopSession session = new FeedbackLoopSession();
            session.authToken = config.getAuthToken();
            session.analyticsID = config.getAnalyticsID();
            session.appID = config.getAppID();
            // For the "E2E" endpoint the session gets its own endpoint and debug output is turned
            // back on. For any other value the session keeps its default endpoint and debug stays
            // off.
            if ("E2E".equals(config.getEndPoint())) {
                session.endPoint = "https://feedback-e2e.example";
                FeedbackLoop.getInstance().setDebugEnabled(true);
            }
            FeedbackLoop.getInstance().startSession(session);
        }

        // Two conditions must hold: the provider string must equal "Scanbot" exactly, and a
        // ScanbotSDK built on the activity must report an active license. If either fails,
        // useScanbot stays false until the view is created again.
        useScanbot = "Scanbot".equals(ImageCaptureInitializer.getImageCaptureConfig().getImageCaptureProvider());
        if (useScanbot) {
            ScanbotSDK scanbotSDK = new ScanbotSDK(getActivity());
            useScanbot = scanbotSDK.isLicenseActive();
        }
        // The same layout is inflated on both paths; setupChrome and setupUIColorDrawable then
        // adjust it before it is returned.
        View captureView = inflater.inflate(R.layout.sc_imagecapture_scanbot_camera_preview, container, false);
        setupChrome(captureView);
        setupUIColorDrawable(captureView);
        return captureView;
    }

    /**
     * When the config turns camera view chrome off, the capture view's margins are zeroed. A
     * missing root view, capture view or layout params ends the method with no change.
     */
    private void setupChrome(View captureView){
        if(captureView == null){
            return;
        }

        View imageCaptureView = captureView.findViewById(R.id.sc_imagecapture_demo_image_capture_view_id);
        if(imageCaptureView == null){
            return;
        }

        boolean cameraViewChromeFlag = ImageCaptureInitializer.getImageCaptureConfig().isCameraViewChromeEnabled();
        if(!cameraViewChromeFlag){
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) imageCaptureView.getLayoutParams();
            if(layoutParams == null){
                return;
            }
            layoutParams.setMargins(0,0,0,0);
            imageCaptureView.setLayoutParams(layoutParams);        }
    }
    /**
    * Change UI using color #XXXXXX and drawable images
    */
    private void setupUIColorDrawable(View captureView) {

        boolean reset;

        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        ImageCaptureConfig defaultConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
        UIConfigValueParser parser = new UIConfigValueParser(getContext());

        // reset is true when chrome is on and selects the configured chrome-on value for each
        // element. When it is false, both bars become transparent and the ...ChromeOff image
        // variants are used.
        reset = imageCaptureConfig.isCameraViewChromeEnabled();

        // Change Top Bar Color
        String resultStr = reset? imageCaptureConfig.getCameraviewTopBarColor() : "@color/transparent";
        String defaultStr = defaultConfig.getCameraviewTopBarColor();
        LinearLayout topBar = captureView.findViewById(R.id.sc_imagecapture_camera_preview_top_bar);
        // When configViewBackground reports false for the configured string, the matching value
        // from a freshly built default config is applied instead. The same two-step fallback is
        // repeated for every element below.
        if (!parser.parse(resultStr).configViewBackground(topBar)) {
            parser.parse(defaultStr).configViewBackground(topBar);
        }


        // Change Bottom Bar Color
        resultStr = reset? imageCaptureConfig.getCameraviewBottomBarColor() : "@color/transparent";
        defaultStr = defaultConfig.getCameraviewBottomBarColor();
        LinearLayout bottomBar = captureView.findViewById(R.id.sc_imagecapture_camera_preview_bottom_bar);
        if (!parser.parse(resultStr).configViewBackground(bottomBar)) {
            parser.parse(defaultStr).configViewBackground(bottomBar);
        }

        // Change Close Button
        resultStr = reset?imageCaptureConfig.getCancelButtonImage():imageCaptureConfig.getCancelButtonImageChromeOff();
        // The defaults follow the same chrome-on/off choice, so a bad chrome-off image falls back
        // to the default chrome-off image, not to the chrome-on one.
        defaultStr = reset?defaultConfig.getCancelButtonImage():defaultConfig.getCancelButtonImageChromeOff();
        ImageButton closeBtn = captureView.findViewById(R.id.sc_imagecapture_close_button);

        if (!parser.parse(resultStr).configViewImage(closeBtn)) {
            parser.parse(defaultStr).configViewImage(closeBtn);
        }

        // Change Shutter Icon
        resultStr = reset?imageCaptureConfig.getCameraShutterButtonImage():imageCaptureConfig.getCameraShutterButtonImageChromeOff();
        defaultStr = reset?defaultConfig.getCameraShutterButtonImage():defaultConfig.getCameraShutterButtonImageChromeOff();
        ImageView shutterIcon = captureView.findViewById(R.id.cameraIcon);
        if (!parser.parse(resultStr).configViewImage(shutterIcon)) {
            parser.parse(defaultStr).configViewImage(shutterIcon);
        }

        //Change Flash button Image
        resultStr = reset?imageCaptureConfig.getFlashButtonImage():imageCaptureConfig.getFlashButtonImageChromeOff();
        defaultStr = reset?defaultConfig.getFlashButtonImage():defaultConfig.getFlashButtonImageChromeOff();
        ImageButton flashBtn = captureView.findViewById(R.id.sc_imagecapture_flash_button);
        // set the visibility property or we'll see nothing
        if (imageCaptureConfig.isFlashButtonEnabled()) {
            // This visibility can be overridden later: initFragment, which runs after the view is
            // created, makes the flash button INVISIBLE when the device has no usable flash.
            flashBtn.setVisibility(View.VISIBLE);
        	if(!parser.parse(resultStr).configViewImage(flashBtn)) {
    			parser.parse(defaultStr).configViewImage(flashBtn);
        	}
        }else{
            flashBtn.setVisibility(View.GONE);
        }

    	//Change PhotoLib button Image
        ImageView photoLib = captureView.findViewById(R.id.photoLibBtn);
        // set the visibility property or we'll see nothing
        if (imageCaptureConfig.isPhotoAlbumButtonEnabled()) {
            photoLib.setVisibility(View.VISIBLE);
        	// The image strings are chosen only when the button is enabled, so a disabled album
        	// button never has its image values parsed.
        	resultStr = reset?imageCaptureConfig.getPhotoAlbumButtonImage():imageCaptureConfig.getPhotoAlbumButtonImageChromeOff();
        	defaultStr = reset?defaultConfig.getPhotoAlbumButtonImage():defaultConfig.getPhotoAlbumButtonImageChromeOff();
        	if(!parser.parse(resultStr).configViewImage(photoLib)) {
    			parser.parse(defaultStr).configViewImage(photoLib);
        	}
        }else{
            photoLib.setVisibility(View.GONE);
        }

    	//Config 4 corner indicator color for Camera view
        ImageView[] cornerIndicatorIcons = { captureView.findViewById(R.id.sc_imagecapture_top_left_corner),
        									captureView.findViewById(R.id.sc_imagecapture_top_right_corner),
		        							captureView.findViewById(R.id.sc_imagecapture_bottom_left_corner),
		        							captureView.findViewById(R.id.sc_imagecapture_bottom_right_corner)};
        // set the visibility property or we'll see nothing
        if (imageCaptureConfig.isCameraCornerIndicatorEnabled()) {
        	// All four corners are shown or hidden together; there is no per-corner setting.
        	for (ImageView item : cornerIndicatorIcons) {
           	 item.setVisibility(View.VISIBLE);
           }
        }else{
        	for (ImageView item : cornerIndicatorIcons) {
           	 item.setVisibility(View.GONE);
           }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // initFragment runs here rather than in onCreateView because it calls getView(), which is
        // non-null only after onCreateView has returned.
        initFragment();
    }

    public void setImageCaptureListener(ImageCaptureListener imageCaptureListener) {
        this.imageCaptureListener = imageCaptureListener;
    }

    private void initFragment() {

        // The MFD listener must exist before it is handed to the capture view a few lines below.
        initMultiFormDetectorListener();

        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImplementationType(useScanbot);

        ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
        if (useScanbot) {
            // Looked up only on the camera-view path; on the other path scanbotImageCaptureView
            // stays null, so every later use is guarded by useScanbot.
            scanbotImageCaptureView = getView().findViewById(R.id.sc_imagecapture_demo_image_capture_view_id);
            scanbotImageCaptureView.setImageCaptureListener(imageCaptureListener);
            scanbotImageCaptureView.setMultiFormDetectorListener(multiFormDetectorListener);
            scanbotImageCaptureView.setCameraStateListener(this);
            scanbotImageCaptureView.addPictureCallback(this);
            scanbotImageCaptureView.setAutoCaptureListener(this);
            // The fragment registers itself for camera state, picture, auto-capture and
            // initialization callbacks. onScanbotInitialized is what later enables the shutter.
            scanbotImageCaptureView.setScanbotInitializationListener(this);
        }

        cameraButtonLayout = getView().findViewById(R.id.cameraButtonLayout);
        if (cameraButtonLayout != null) {

            // The ring's rotation animator starts at once and keeps running.
            // startAutoCaptureAnimation and hideAutoCaptureAnimation toggle only the ring's
            // visibility, not the animator.
            rotationAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.rotation);
            ImageView ring = getView().findViewById(R.id.ring);
            rotationAnimator.setTarget(ring);
            rotationAnimator.start();

            if (useScanbot) {
                scanbotImageCaptureView.cleanUpCallbacks();
            }
            // The shutter stays disabled until onScanbotInitialized enables it, so a disabled view
            // does not deliver clicks before the camera is ready.
            cameraButtonLayout.setEnabled(false);
            // The ring is shown only when the camera view is in use and auto-capture is enabled;
            // otherwise it is hidden.
            if (useScanbot ? imageCaptureConfig.isAutoCaptureEnabled() : false) {
                startAutoCaptureAnimation();
            } else {
                hideAutoCaptureAnimation();
            }

            shutterClickListener = new ShutterClickListener();
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, shutterClickListener);
        }
        photoLibBtn = getView().findViewById(R.id.photoLibBtn);
        if (photoLibBtn != null) {

            photoLibClickListener = new PhotoLibButtonClickListener();
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
        }

        // Checked after setupUIColorDrawable has set the button's visibility, so a device without
        // flash hides the button even when the config enables it.
        hasFlash = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

	    // Flash is disabled on Nexus 7
	    if (Build.MODEL.equalsIgnoreCase(NEXUS_7))
	    {
		    hasFlash = false;
	    }

        flashButton = getView().findViewById(R.id.sc_imagecapture_flash_button);
        if (flashButton != null) {
            if (hasFlash) {
                InstrumentationCallbacks.setOnClickListenerCalled(flashButton, new FlashButtonClickListener());
            } else {
                // INVISIBLE keeps the button's space in the layout, unlike the GONE used when the
                // config disables the button.
                flashButton.setVisibility(View.INVISIBLE);
            }
        }

        cancelButton = getView().findViewById(R.id.sc_imagecapture_close_button);
        if (cancelButton != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(cancelButton, new CancelButtonClickListener());
        }
        if (useScanbot) {
            capturingProgressBar = scanbotImageCaptureView.findViewById(R.id.sc_imagecapture_campera_preview_capturingProgressBar);
            UIConfigValueParser parser = new UIConfigValueParser(getContext());
            // The arc tint is applied only if the configured string parses as a color; otherwise
            // the progress bar's drawable is left as it is.
            if (parser.parse(ImageCaptureInitializer.getImageCaptureConfig().getCapturingArcColor()).isColor())
                capturingProgressBar.getIndeterminateDrawable().setColorFilter(parser.getColorID(), PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Initialize the MFD listener
     */
    private void initMultiFormDetectorListener() {

        // Each multi-form detection asks for the MFD dialog; showMFDDialog itself keeps a second
        // copy from opening.
        multiFormDetectorListener = new MultiFormDetectorListener() {

            @Override
            public void onMultiFormDetection() {
                showMFDDialog();
            }
        };
    }

    private void cleanUp() {

        if (cameraButtonLayout != null) {
            cameraButtonLayout.removeCallbacks(null);
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, null);
            shutterClickListener = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (useScanbot) {
            // Release all reference
            if (scanbotImageCaptureView != null) {
                scanbotImageCaptureView.removePictureCallback(this);
                scanbotImageCaptureView.setAutoCaptureListener(null);
                scanbotImageCaptureView.setImageCaptureListener(null);
                scanbotImageCaptureView.cleanUp();
            }
        }

        // Request a garbage collection
        System.gc();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both listeners are replaced with null while paused; onResume installs them again.
        if (cameraButtonLayout != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, null);
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, null);
        }
        if (useScanbot) {
            // Any picture still waiting to be delivered is cancelled before the camera view
            // pauses.
            cancelOnPictureTakenTask();
            scanbotImageCaptureView.onPause();
        }
        // The orientation listener is created in onResume, which always runs before onPause, so it
        // exists here.
        mOrientationEventListener.disable();
        // Drops the delayed flash restore and any pending force-capture, reset or posted UI
        // runnables, so none of them fire against a paused camera.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from the gallery picker clears the album flag, so captures are allowed
        // again.
        isAlbumBtnClicked = false;
        if (cameraButtonLayout != null) {
            // Reset capture button clickListener
            shutterClickListener = new ShutterClickListener();
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, shutterClickListener);
            // The shutter is disabled again on every resume; only onScanbotInitialized enables it.
            cameraButtonLayout.setEnabled(false);

            // Reset photo library button clickListener
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
        }

        if (useScanbot) {
            // Edge detection display follows the config, and the blocks set by a gallery press or
            // an auto-snap are lifted before the camera view resumes.
            scanbotImageCaptureView.showEdgeDetectionUI(ImageCaptureInitializer.getImageCaptureConfig().isEdgeDetectionEnabled());
            scanbotImageCaptureView.blockEdgeDetectionUI(false);
            scanbotImageCaptureView.blockInstructionUI(false);
            scanbotImageCaptureView.onResume();
            // Fades the shutter back in and hides the shutter-click animation left from any
            // earlier capture.
            resetCameraButton();
        }

        // If a capture was still in progress when the fragment paused, the capturing UI is torn
        // down and the ring is set to match the config.
        if (cameraButtonLayout != null && isPictureTaken) {
            showCapturingUI(false);
            if (useScanbot) {
                scanbotImageCaptureView.cleanUpCallbacks();
            }
            if (useScanbot ? ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled() : false) {
                startAutoCaptureAnimation();
            } else {
                hideAutoCaptureAnimation();
            }
        }

        if (mOrientationEventListener == null){

            // Created once and kept across pauses; it is enabled on each resume and disabled on
            // each pause.
            mOrientationEventListener = new OrientationEventListener(getActivity(),SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int i) {
                    // The callback's angle argument is ignored and the display rotation is read
                    // instead, so only changes of screen rotation count.
                    int lastOrientation = mOrientation;
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        mOrientation = getDisplayRotation(activity);
                        // Only a 180-degree flip restarts the view. For example, going from 90 to
                        // 270 pauses and resumes it, while going from 0 to 90 only updates
                        // mOrientation.
                        if (lastOrientation != mOrientation) {
                            // restart the camera when the display flips by 180 degrees
                            if ((lastOrientation == 90 && mOrientation == 270)
                                    || (lastOrientation == 270 && mOrientation == 90)
                                    || (lastOrientation == 180 && mOrientation == 0)
                                    || (lastOrientation == 0 && mOrientation == 180)
                                    ) {

                                LogUtil.d("onOrientationChanged::"+lastOrientation + "getDisplayRotation"+mOrientation);

                                if (useScanbot) {
                                    scanbotImageCaptureView.onPause();
                                    scanbotImageCaptureView.onResume();
                                }
                            }
                        }
                    }
                }

            };
        }

        mOrientationEventListener.enable();


        // The flash is turned back on after a 2000 ms delay through the handler. isFlashOn is
        // checked again in case the user toggled it off during the wait.
        if (useScanbot && isFlashOn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFlashOn) {
                        scanbotImageCaptureView.onFlashClick(true /* flashOn */);
                    }
                }
            }, 2000);
        }
    }


    /**
     * Returns the current display rotation in degrees.
     */
    public static int getDisplayRotation(Activity activity) {
        // Maps the Surface rotation constant to degrees; any value outside the four constants
        // gives 0, the same as ROTATION_0.
        int rotation = activity.getWindowManager().getDefaultDisplay()
                .getRotation();
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    public boolean onBackPressed() {
        // Logs the back press, resets the IQM counter to 0, and always returns false.
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBackButtonCapture();
        ImageCaptureInitializer.getImageCaptureConfig().setNumberOfIQMUIShownToUser(0);
        return false;
    }

    @Override
    public void onPictureTaken(final byte[] rawImageByteArray, final int imageOrientation) {

        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImageCapture();
        // Null bytes, or the camera-view path without its view, end the callback right after the
        // capture is logged, so nothing reaches the listener.
        if (rawImageByteArray == null || (useScanbot && scanbotImageCaptureView == null)) {
            return;
        }
        if (useScanbot) {
            // The camera view's callbacks are cleaned up before delivery starts.
            scanbotImageCaptureView.cleanUpCallbacks();
        }

        // The task does no background work. onPostExecute runs on the main thread, hides the
        // progress bar through the handler and builds the ImageData.
        onPictureTakenTask = new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {

                super.onPreExecute();
                // Nothing to do here for now
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Nothing to do here for now
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (capturingProgressBar != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            capturingProgressBar.setVisibility(View.GONE);
                        }
                    });
                }

                if (imageCaptureListener != null) {
                    // The same raw byte array is passed for both byte arguments of ImageData,
                    // together with the orientation the camera reported.
                    ImageData data = new ImageData(rawImageByteArray, rawImageByteArray, imageOrientation);
                    imageCaptureListener.onImageCaptureDone(data);
                }
            }
        };

        onPictureTakenTask.execute();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        ImageView ring = getView().findViewById(R.id.ring);
        ring.clearAnimation();
        if (rotationAnimator != null) {
            // Each animator is ended before it is cancelled; end() jumps to the final values, so
            // its target is left in the end state.
            rotationAnimator.end();
            rotationAnimator.cancel();
        }
        if (fadeIn != null) {
            fadeIn.end();
            fadeIn.cancel();
        }
        if (fadeOut != null) {
            fadeOut.end();
            fadeOut.cancel();
        }
    }

    @Override
    public void onCameraError() {
    }

    @Override
    public void onAutoCaptureStatusChange(final boolean status, final boolean userTriggered) {

        // Only changes the user triggers update the ring; status changes the camera view makes on
        // its own are ignored here.
        if (userTriggered == false) {
            return;
        }

        // Posted to the handler, so the visibility change runs on the handler's thread rather than
        // on the caller's.
        handler.post(new Runnable() {
            @Override
            public void run() {

                if (status) {
                    startAutoCaptureAnimation();
                } else {
                    hideAutoCaptureAnimation();
                }
            }
        });
    }

    @Override
    public boolean onAutoSnapping() {
        // Runs when the camera view auto-snaps. The detection scores are logged and the view's
        // callbacks and progress bar are cleared before the UI is changed.
        if (useScanbot) {
            scanbotImageCaptureView.cleanUpCallbacks();
            scanbotImageCaptureView.logDetectionScores();
            scanbotImageCaptureView.hideProgressBar();
        }
        // Normally the edge UI is hidden and blocked and the capturing UI and shutter animation
        // start, as in performCapture. After a gallery button press, the camera UI is blocked and
        // hidden instead and no capturing UI appears.
        if (!isAlbumBtnClicked) {
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
            }
            showCapturingUI(true);
            startShutterAnimation();
        } else {
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.hideAllInstructions();
                scanbotImageCaptureView.hideProgressBar();
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
                scanbotImageCaptureView.blockInstructionUI(true);
            }
        }
        return false;
    }

    public void hideAutoCaptureAnimation() {
        View view = getView();
        // Without a view, before onCreateView or after onDestroyView, these calls do nothing.
        if (view != null) {
            ImageView ring = view.findViewById(R.id.ring);
            ring.setVisibility(View.INVISIBLE);
        }
    }

    public void startAutoCaptureAnimation() {
        View view = getView();
        if (view != null) {
            ImageView ring = view.findViewById(R.id.ring);
            ring.setVisibility(View.VISIBLE);
        }
    }

    // restart animation again
    private void resetCameraButton() {
        View view = getView();
        if (view != null) {
            // Undoes startShutterAnimation by restoring the gallery listener and shutter
            // clickability, fading the shutter back in and hiding the shutter-click animation.
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
            // This line uses the field; the local cameraButtonLayout looked up just below reads
            // the same view id and is what the fade animates.
            cameraButtonLayout.setClickable(true);
            ImageView shutterAnim = view.findViewById(R.id.shutterAnimatedView);
            FrameLayout cameraButtonLayout = view.findViewById(R.id.cameraButtonLayout);
            // The ring is hidden when auto-capture is off but is not shown here when it is on;
            // that is left to startAutoCaptureAnimation.
            if (!ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled()) {
                hideAutoCaptureAnimation();
            }
            // A new fade-in AnimatorSet replaces the field each time, so onDestroyView only ends
            // the latest one.
            fadeIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_in);
            fadeIn.setTarget(cameraButtonLayout);
            fadeIn.start();
            cameraButtonLayout.setVisibility(View.VISIBLE);
            shutterAnim.setVisibility(View.INVISIBLE);
        }
    }

    public void startShutterAnimation() {
        View view = getView();
        if (view != null) {
            ImageView shutterAnim = view.findViewById(R.id.shutterAnimatedView);
            FrameLayout cameraButtonLayout = view.findViewById(R.id.cameraButtonLayout);
            // A new fade-out replaces the field each time, which onDestroyView later ends.
            fadeOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.fade_out);
            fadeOut.setTarget(cameraButtonLayout);
            fadeOut.start();
            shutterAnim.setVisibility(View.VISIBLE);

            // The animated shutter drawable is created anew for each capture and started at once.
            AnimatedVectorDrawableCompat animatedVectorDrawableCompat = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.animated_shutter_click);
            shutterAnim.setImageDrawable(animatedVectorDrawableCompat);
            animatedVectorDrawableCompat.start();

            // Clickability, not the enabled state, is turned off here; resetCameraButton turns it
            // back on.
            cameraButtonLayout.setClickable(false);
        }
    }

    public void showCapturingUI(final boolean shown) {
        final boolean _shown = shown;
        // isPictureTaken changes at once, while the view changes are posted to the handler and run
        // later.
        isPictureTaken = _shown;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (_shown) {
                    if (useScanbot) {
                        scanbotImageCaptureView.showCapturingUI();
                    }
                } else {
                    if (useScanbot) {
                        scanbotImageCaptureView.hideCapturingUI();
                    }
                }
                if (capturingProgressBar != null) {
                    capturingProgressBar.setVisibility(_shown ? View.VISIBLE : View.GONE);
                }
            }
        });

        // Timers are armed only when force capture is enabled and retryCount, tested before it is
        // incremented, is at most 2. That allows at most three calls, counting calls with shown
        // false. When force capture is off, the increment is skipped.
        if ( ImageCaptureInitializer.getImageCaptureConfig().isForceCaptureEnabled() && retryCount++ <= 2) {
            // Both timers check the progress bar first, so they do nothing if the picture arrived
            // and the bar was hidden. For example, if a capture starts at 0 s and the bar is still
            // up at 6 s, a picture is forced; if it is still up at 12 s, the capturing UI is
            // hidden, the shutter reset and the camera reset.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                      LogUtil.d("Capture is taking too long, Reset Camera");
                       if (useScanbot) {
                           // Calling showCapturingUI(false) here hides the bar and, if retries
                           // remain, arms another pair of timers. With the bar hidden, those
                           // timers find nothing to do.
                           showCapturingUI(false);
                           resetCameraButton();
                           // resume preview to allow clicking picture again after sometime
                           scanbotImageCaptureView.resetCamera();
                           InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
                        }
                    }
                }
            }, CAMERA_RESET_TIMEOUT);

            // Fires at 6000 ms, half of CAMERA_RESET_TIMEOUT, so a forced picture is tried before
            // the camera is reset.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                      LogUtil.d("Capture is taking too long, enable force capture");
                       if (useScanbot) {
                            // The view's state is set to IDLE before takePicture is called with
                            // shouldAutoFocus false.
                            scanbotImageCaptureView.setState(ScanbotCameraView.State.IDLE);
                            takePicture(false);
                        }
                    }
                }
            }, 6000);
        }
    }

    private void cancelOnPictureTakenTask() {
        // Does nothing when no task is pending. A task that was already cancelled is only dropped,
        // and a live one is cancelled with interruption.
        if (onPictureTakenTask != null) {
            if (!onPictureTakenTask.isCancelled()) {
                onPictureTakenTask.cancel(true);
            }
            onPictureTakenTask = null;
        }
    }

    private class ShutterClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v) {
            // Logs a manual capture and a shutter press before performCapture, which still ignores
            // the press after a gallery button press.
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logManualCapture(true);
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logShutterButton();
            performCapture();
        }
    }

    private class PhotoLibButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            cameraButtonLayout.setClickable(false);
            // isAlbumBtnClicked makes performCapture return early and changes onAutoSnapping until
            // onResume clears it.
            isAlbumBtnClicked = true;
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.hideAllInstructions();
                scanbotImageCaptureView.hideProgressBar();
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
                scanbotImageCaptureView.blockInstructionUI(true);
            }
            if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                capturingProgressBar.setVisibility(View.INVISIBLE);
            }
            resetCameraButton();
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logPhotoGalleryButton();
            // Builds an ACTION_PICK chooser for local images; the result returns to
            // onActivityResult with request code PHOTO_GALLERY.
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(intent, "Select Picture"), PHOTO_GALLERY);
        }
    }

    private class CancelButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // The pending delivery is cancelled first, so a picture that finishes during the
            // cancel does not reach the listener.
            cancelOnPictureTakenTask();
            ImageCaptureInitializer.getImageCaptureConfig().setNumberOfIQMUIShownToUser(0);
            if(useScanbot){
                scanbotImageCaptureView.close();

            }
        }
    }

    private class FlashButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Toggles the flag that is saved across recreation, passes it to the camera view, and
            // updates the content description so accessibility services announce the new state.
            isFlashOn = !isFlashOn;
            if (useScanbot) {
                scanbotImageCaptureView.onFlashClick(isFlashOn);
            }

            if (isFlashOn) {
                flashButton.setContentDescription(getString(R.string.capture_flash_on_description));
            } else {
                flashButton.setContentDescription(getString(R.string.capture_flash_off_description));
            }

        }
    }

    public int getPHOTO_GALLERY() {

        return PHOTO_GALLERY;
    }

    // Perform Image Capture
    public void performCapture() {

        LogUtil.d( "performCapture");
        // After a gallery button press, manual capture is ignored until onResume clears the flag.
        if (isAlbumBtnClicked) {
            return;
        }
        if (useScanbot) {
            if (scanbotImageCaptureView != null) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
            }
        }

        // The gallery listener is detached for the length of the capture; resetCameraButton
        // attaches it again.
        InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, null);
        // The order is the capturing UI (with its force-capture timers) first, then the picture
        // request with autofocus, then the shutter animation.
        showCapturingUI(true);
        takePicture(true);
        startShutterAnimation();
    }

    public void takePicture(boolean shouldAutoFocus) {

        // Without the camera view this does nothing.
        if (useScanbot) {
            scanbotImageCaptureView.takePicture(shouldAutoFocus);
        }
    }

    /**
     * Show MFD Dialog
     **/
    public void showMFDDialog() {

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // If a fragment tagged "dialog" already exists, the method returns and the transaction
        // begun above is never committed, so only one MFD dialog is shown at a time.
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            return;
        }

        // Added to the back stack, so popping it removes the dialog.
        ft.addToBackStack(null);
        // Create and show the dialog
        MultiFormDialogFragment dialogFragment = MultiFormDialogFragment.newInstance();
        dialogFragment.show(ft, "dialog");
    }

    @Override
    public void onStartCapturing() {

        // While capturing, the flash, cancel and gallery buttons are dimmed to half alpha and made
        // unclickable, with their listeners replaced by null; onStopCapturing reverses this.
        InstrumentationCallbacks.setOnClickListenerCalled((ImageButton) flashButton, null);
        flashButton.setClickable(false);
        flashButton.setAlpha(0.5f);
        InstrumentationCallbacks.setOnClickListenerCalled((ImageButton) cancelButton, null);
        cancelButton.setClickable(false);
        cancelButton.setAlpha(0.5f);
        InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, null);
        photoLibBtn.setClickable(false);
        photoLibBtn.setAlpha(0.5f);
    }

    @Override
    public void onStopCapturing() {

        // The flash button is restored only when the device has flash, as in initFragment. New
        // listener instances replace the earlier ones here, while the photoLibClickListener field
        // keeps its old instance.
        if (hasFlash) {
            flashButton.setAlpha(1.0f);
            InstrumentationCallbacks.setOnClickListenerCalled(flashButton, new FlashButtonClickListener());
            flashButton.setClickable(true);
        }

        InstrumentationCallbacks.setOnClickListenerCalled((ImageButton) cancelButton, new CancelButtonClickListener());
        cancelButton.setClickable(true);
        cancelButton.setAlpha(1.0f);
        InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, new PhotoLibButtonClickListener());
        photoLibBtn.setClickable(true);
        photoLibBtn.setAlpha(1.0f);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The shutter becomes clickable again for any gallery result, including a cancelled pick.
        if(requestCode == PHOTO_GALLERY)
            cameraButtonLayout.setClickable(true);

        // Only a successful pick is processed. The ImageData is built from the Uri, and a file
        // path is resolved so EXIF data can be read.
        if (resultCode == Activity.RESULT_OK && requestCode == PHOTO_GALLERY) {

            Uri uri = data.getData();
            final ImageData imageData = new ImageData(uri);
            String path = RealPathUtil.getRealPath(getContext(), uri);

            // Only paths ending in .jpg, .png, .jpeg or .bmp are accepted. Any other path, or no
            // resolvable path, shows the format error, and nothing reaches the listener.
            if (path != null && (path.endsWith(".jpg") || path.endsWith(".png") || path.endsWith(".jpeg") || path.endsWith(".bmp"))) {
                int rotation = 0;
                try {
                    // An IOException while reading EXIF is printed and skipped; the image is still
                    // delivered with whatever rotation was found, or 0 if none was.
                    ExifInterface exif = new ExifInterface(path);
                    String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                    if (orientString != null && !orientString.isEmpty()) {
                        try{
                            int orientation = Integer.parseInt(orientString);
                            // EXIF orientation maps to negative degrees: ROTATE_90 gives -270,
                            // ROTATE_180 gives -180 and ROTATE_270 gives -90. NORMAL, any other
                            // value, a missing tag or an unparsable tag gives 0.
                            if (orientation == ExifInterface.ORIENTATION_NORMAL) {
                                rotation = 0;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                                rotation = -270;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                                rotation = -180;
                            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                                rotation = -90;
                            } else {
                                rotation = 0;
                            }
                        } catch(Exception e) {
                            rotation = 0;
                        }
                    }

                    // Original height and width are added only when their tags exist, under the
                    // keys orig_height and orig_width.
                    String origHight = exif.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
                    String origWidth = exif.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
                    if (origHight != null) {
                        imageData.addExifData("orig_height", origHight);
                    }
                    if (origWidth != null) {
                        imageData.addExifData("orig_width", origWidth);
                    }

                    float latlong[] = new float[2];
                    // getLatLong fills the array and returns true only when the file has GPS data;
                    // the coordinates are stored as decimal strings under lat and long.
                    if (exif.getLatLong(latlong)) {
                        String lat = String.valueOf(latlong[0]);
                        String lon = String.valueOf(latlong[1]);
                        imageData.addExifData("lat", lat);
                        imageData.addExifData("long", lon);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The rotation is set after the EXIF block whether or not reading succeeded.
                imageData.setImageRotation(rotation);
                if (imageCaptureListener != null) {
                    imageCaptureListener.onImageCaptureDone(imageData);
                }
            } else {
                showImageFormatError();
            }
        }
    }

    private void showImageFormatError() {

        // The dialog is built on the UI thread and cannot be dismissed by back or an outside
        // touch; its ok button only closes it.
        Utils.runOnUIThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.sc_imagecapture_camera_preview_image_format_not_supported)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                Utils.keepDialogOrientation(alert);
            }
        });
    }

    @Override
    public void onScanbotInitialized() {

        // Enables the shutter that initFragment and onResume leave disabled; this is the only
        // place in this class that enables it.
        if (cameraButtonLayout != null) {
            cameraButtonLayout.setEnabled(true);
        }
    }
}
