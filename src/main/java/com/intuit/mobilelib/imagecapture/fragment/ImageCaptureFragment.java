/*
 * Runs the document camera screen. It inflates a single-shot or batch preview layout, styles the
 * controls from ImageCaptureConfig, connects them to a ScanbotImageCaptureView and reports results
 * through an ImageCaptureListener. The fragment callbacks run in this order: onCreate, then
 * onCreateView (picks the layout and decides useScanbot), then onActivityCreated (initFragment
 * binds views and listeners), then onStart (registers for batch save updates), then onResume
 * (restarts the camera and reapplies state). In single mode a captured image goes straight to the
 * listener. In batch mode the image is cropped, thumbnailed and stored through
 * ReadWriteBatchImagesUseCase, while a background thread writes the final output. One Handler
 * carries posted UI work and the timed reset and forced-capture fallbacks, and onPause empties it.
 */
package com.intuit.mobilelib.imagecapture.fragment;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Display;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.intuit.feedbackloopsdk.FeedbackLoop;
import com.intuit.feedbackloopsdk.FeedbackLoopSession;
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer;
import com.intuit.mobilelib.imagecapture.ImageCaptureListener;
import com.intuit.mobilelib.imagecapture.ImageCaptureViewInterface;
import com.intuit.mobilelib.imagecapture.ImageData;
import com.intuit.mobilelib.imagecapture.R;
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger;
import com.intuit.mobilelib.imagecapture.batch.BatchFlowManagerUseCase;
import com.intuit.mobilelib.imagecapture.batch.BatchImageView;
import com.intuit.mobilelib.imagecapture.batch.BatchSelectedFromGalleryUseCase;
import com.intuit.mobilelib.imagecapture.batch.PictureItem;
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchImagesUseCase;
import com.intuit.mobilelib.imagecapture.common.Constants;
import com.intuit.mobilelib.imagecapture.common.ContextUtils;
import com.intuit.mobilelib.imagecapture.common.CropPointHelper;
import com.intuit.mobilelib.imagecapture.common.DialogHelper;
import com.intuit.mobilelib.imagecapture.common.SelectedFromGalleryHandler;
import com.intuit.mobilelib.imagecapture.common.Utils;
import com.intuit.mobilelib.imagecapture.config.ImageCaptureConfigFactory;
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser;
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig;
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF;
import com.intuit.mobilelib.imagecapture.listeners.CameraStateListener;
import com.intuit.mobilelib.imagecapture.util.LogUtil;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.AutoCaptureListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotImageCaptureView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotInitializationListener;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDK;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.AutoSnappingController;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.PictureCallback;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ScanbotCameraView;
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ui.PolygonView;

import java.util.List;

import kotlin.Pair;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the callback target for the Scanbot view (pictures, auto snapping, initialization,
 * camera state, instructions) and for both gallery handlers, so most of its public methods are
 * driven by those components rather than by its own code.
 */
public class ImageCaptureFragment extends BaseFragment implements PictureCallback,
        AutoCaptureListener,
        ScanbotInitializationListener,
        CameraStateListener,
        ScanbotImageCaptureView.OnInstructionListener,
        SelectedFromGalleryHandler.Listener, BatchSelectedFromGalleryUseCase.Listener {

    /**
     * Delay in milliseconds (12 × 1000 = 12000) before resetCameraRunnable resets the camera if
     * the capturing spinner is still visible. It is only scheduled when force capture is enabled.
     */
    public static final int CAMERA_RESET_TIMEOUT = 12 * 1000;

    /**
     * Request code for gallery intent
     */
    public static final int PHOTO_GALLERY = 0;

    /**
     * Converts the default display's Surface rotation constant to degrees, for example
     * ROTATION_270 gives 270. Any unrecognised value falls back to 0. The orientation listener
     * compares successive results of this method to detect 180-degree flips.
     */
    public static int getDisplayRotation(Activity activity) {
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();
        switch (defaultDisplay.getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Must be called before results are delivered. The listener receives captures, review requests
     * and cancellation. The Boolean is unboxed in the batch save thread to pick the PDF target
     * resolution and is passed to the batch gallery handler, so it must not be null.
     */
    public void setImageCaptureListener(final ImageCaptureListener imageCaptureListener, Boolean isMultiPageDocument) {
        this.imageCaptureListener = imageCaptureListener;
        this.isMultiPageDocument = isMultiPageDocument;
    }

    /**
     * A handler for running delayed tasks on the main thread
     */
    Handler handler = new android.os.Handler();
    //Scanbot Camera View
    private ScanbotImageCaptureView scanbotImageCaptureView;
    //Generic Camera View
    private ImageCaptureViewInterface baseImageCaptureView;
    /**
     * Close button. onStartCapturing detaches and dims it, and onStopCapturing restores it.
     */
    private View cancelButton = null;
    /**
     * Receives finished captures, review requests and cancellation. Several paths check it for
     * null before use.
     */
    private ImageCaptureListener imageCaptureListener = null;
    /**
     * Defaults to single-page output until setImageCaptureListener says otherwise.
     */
    private Boolean isMultiPageDocument = false;
    // reference to the task that hands the captured image to the listener, so it
    // can be cancelled
    private AsyncTask<Void, Void, Void> onPictureTakenTask = null;
    /**
     * Set by showCapturingUI(boolean). onResume reads it to hide capturing UI left over from
     * before a pause and to restore the auto-capture ring.
     */
    private boolean isPictureTaken = false;
    // set a single property for our camera implementation
    private boolean useScanbot = true;
    /**
     * Flash state. The flash button toggles it, onSaveInstanceState saves it under "isFlashOn",
     * onCreate restores it and onResume re-applies it after a delay.
     */
    private boolean isFlashOn = false;
    private View flashButton = null;
    /**
     * Set in initFragment from the FEATURE_CAMERA_FLASH system feature and forced to false for one
     * device model. onStopCapturing only re-enables the flash button when this is true.
     */
    private boolean hasFlash;
    /**
     * Last display rotation in degrees seen by the orientation listener. -1 means nothing has been
     * seen yet, so the first reading never counts as a flip.
     */
    private int mOrientation = -1;
    /**
     * Set by the gallery and review buttons when the user is leaving the camera. While it is true,
     * performCapture does nothing and onAutoSnapping only hides the detection UI. onResume clears
     * it.
     */
    private boolean isAlbumBtnClicked = false;
    //Shutter Button Animated icons
    private FrameLayout cameraButtonLayout;
    /**
     * Looping ring animation started in initFragment. onDestroyView ends and cancels it, together
     * with the two fade sets below.
     */
    private AnimatorSet rotationAnimator;
    /**
     * fadeIn brings the shutter back in resetCameraButton and fadeOut hides it in
     * startShutterAnimation. Each is re-inflated on every use.
     */
    private AnimatorSet fadeIn;
    private AnimatorSet fadeOut;
    private ImageView photoLibBtn = null;
    /**
     * Created lazily in onResume, enabled there and disabled in onPause. onPause relies on
     * onResume having created it.
     */
    private OrientationEventListener mOrientationEventListener;
    /**
     * The same listener objects are kept so that resetCameraButton, onResume and
     * resetCameraRunnable can reattach them after other paths clear them.
     */
    private PhotoLibButtonClickListener photoLibClickListener;
    private ShutterClickListener shutterClickListener;
    /**
     * Instruction overlay found in onCreateView. Every instruction and capturing-label lookup
     * searches its children by id.
     */
    private View instructionView;
    /**
     * Counts showCapturingUI calls in single mode so that the reset and forced-capture timers are
     * scheduled at most three times.
     */
    private int retryCount = 0;
    /**
     * Read once when the fragment object is built, so batch mode is fixed for the fragment's
     * lifetime. It picks the layout, the capture pipeline and the gallery handler.
     */
    private boolean isBatch = ImageCaptureInitializer.getImageCaptureConfig().isBatchCaptureEnabled();
    //Mobile Components
    private volatile BatchFlowManagerUseCase batchFlowManagerUseCase;
    /**
     * Assigned only in initFragment when batch mode is on, so single mode never touches it.
     */
    volatile ReadWriteBatchImagesUseCase readWriteBatchImagesUseCase;
    /**
     * dialogHelper, contextUtils and utils are private and are assigned only in
     * syncBatchCaptureInit, so code that uses them depends on that method having run.
     */
    private volatile DialogHelper dialogHelper;
    private volatile ContextUtils contextUtils;
    private volatile Utils utils;
    /**
     * Registered in onStart and removed in onStop. It refreshes the helper references on whichever
     * thread reports the change, then posts updateBatchUI to the handler so that the views are
     * changed on the handler's thread.
     */
    volatile BatchFlowManagerUseCase.OnImageCapturedStatusChanged batchFlowmanagerListner = new BatchFlowManagerUseCase.OnImageCapturedStatusChanged() {
        @Override
        public void imageChangeUpdated() {
            syncBatchCaptureInit();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateBatchUI();
                }
            });
        }
    };
    /**
     * Full-size preview of a newly captured batch image, which shrinks into the stack. It is found
     * only for the batch layout, so it stays null in single mode.
     */
    BatchImageView batchPreviewImage;
    /**
     * Semi-transparent overlay shown while a batch image is being saved. It is found in
     * initFragment.
     */
    RelativeLayout blockingView;
    /**
     * The top and bottom cards form the thumbnail stack next to the shutter. Both also open review
     * when tapped.
     */
    CardView batchStackTopView;
    /**
     * Found only when useScanbot is true. Its visibility is the "still capturing" signal that both
     * timed fallbacks check.
     */
    ProgressBar capturingProgressBar = null;
    private RelativeLayout reviewButton;
    private TextView batchImageCount;
    private CardView batchStackBottomView;

    /**
     * Freezes the screen behind a modal dialog. It hides the capturing label and, with the Scanbot
     * view, blocks and hides edge detection and turns off auto capture. Unlike stopDetectingImage
     * it leaves the contour frame handlers attached. startCapturing or resetState undoes it.
     */
    private void blockingCapturing() {
        instructionView.findViewById(R.id.sc_imagecapture_capturing).setVisibility(View.GONE);
        if (useScanbot) {
            scanbotImageCaptureView.blockEdgeDetectionUI(true);
            scanbotImageCaptureView.blockInstructionUI(true);
            scanbotImageCaptureView.showEdgeDetectionUI(false);
            scanbotImageCaptureView.enableEdgeDetection(false);
            scanbotImageCaptureView.autoCaptureEnabled(false);
        }
    }

    /**
     * Cancels the pending single-mode delivery task and drops the reference. A cancelled AsyncTask
     * skips onPostExecute, so the listener never receives that image. Called from onPause and from
     * the close button.
     */
    private void cancelOnPictureTakenTask() {
        if (onPictureTakenTask != null) {
            if (!onPictureTakenTask.isCancelled()) {
                onPictureTakenTask.cancel(true);
            }
            onPictureTakenTask = null;
        }
    }


    /**
     * When free storage is below Constants.LOW_STORAGE_LIMIT_IN_MB, blocks capture, shows the
     * warning and returns true. Otherwise it returns false and changes nothing. The
     * ShutterClickListener uses the true result to skip taking a picture. Needs utils, so
     * syncBatchCaptureInit must already have run.
     */
    private boolean checkLowStorageAndShowAlert() {
        if (utils.getRemainingStorageInMB() < Constants.LOW_STORAGE_LIMIT_IN_MB) {
            blockingCapturing();
            dialogHelper.showLowStorageWarning(new Runnable() {
                @Override
                public void run() {
                    // The first dialog action gives up on capturing altogether by reporting
                    // cancellation to the listener.
                    imageCaptureListener.onImageCaptureCancel();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // The settings screen opens on top, and detection is restarted straight away
                    // so it is live again when the user comes back.
                    startActivity(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS));
                    startCapturing();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Full teardown. It detaches the shutter listener, drops all queued handler work, unhooks this
     * fragment from the Scanbot view's picture, auto-capture and listener callbacks so the view
     * can release itself, then requests a garbage collection.
     */
    private void cleanUp() {
        if (cameraButtonLayout != null) {
            cameraButtonLayout.removeCallbacks(null);
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, null);
            this.shutterClickListener = null;
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (useScanbot && scanbotImageCaptureView != null) {
            scanbotImageCaptureView.removePictureCallback(this);
            scanbotImageCaptureView.setAutoCaptureListener(null);
            scanbotImageCaptureView.setImageCaptureListener(null);
            scanbotImageCaptureView.cleanUp();
        }

        System.gc();
    }

    /**
     * Enables or disables both the shutter icon and its surrounding layout. Does nothing before
     * the view exists or after it has been destroyed.
     */
    private void enableCameraButton(boolean enabled) {
        if(getView()==null){
            return;
        }
        ImageView cameraButton = (ImageView) getView().findViewById(R.id.cameraIcon);
        if (cameraButton != null) {
            cameraButton.setEnabled(enabled);
        }

        if (cameraButtonLayout != null) {
            cameraButtonLayout.setEnabled(enabled);
        }
    }


    /**
     * Used when the stored batch has reached its configured maximum. Capture is blocked, any
     * pending preview animation is dropped, and the dialog's action opens review by clicking the
     * review button, which passes control to the listener.
     */
    final void enterBatchCacheFullMode() {
        blockingCapturing();
        resetBatch();
        dialogHelper.showBatchCaptureCameraCacheFull(new Runnable() {
            @Override
            public void run() {
                reviewButton.callOnClick();
            }
        });
    }

    /**
     * Runs from onActivityCreated, after onCreateView, so getView() is non-null and useScanbot is
     * already decided. It binds the Scanbot view's callbacks to this fragment and prepares the
     * shutter with its ring and click listener. It then sets up the gallery, flash and close
     * buttons and tints the capturing spinner. In batch mode it also loads the saved images and
     * rebuilds the review button and thumbnail stack.
     */
    private void initFragment() {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImplementationType(useScanbot);
        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
        if (useScanbot) {
            scanbotImageCaptureView = (ScanbotImageCaptureView) getView()
                    .findViewById(R.id.sc_imagecapture_demo_image_capture_view_id);
            scanbotImageCaptureView.getContourDetectorFrameHandler().setContourFrameProcessingPipeline(this.getCompositionRoot().getContourFrameProcessingPipeline());
            scanbotImageCaptureView.setImageCaptureListener(imageCaptureListener);
            scanbotImageCaptureView.setCameraStateListener(this);
            scanbotImageCaptureView.addPictureCallback(this);
            scanbotImageCaptureView.setAutoCaptureListener(this);
            scanbotImageCaptureView.setScanbotInitializationListener(this);
            scanbotImageCaptureView.setOnInstructionListener(this);
        }

        cameraButtonLayout = (FrameLayout) getView().findViewById(R.id.cameraButtonLayout);
        if (cameraButtonLayout != null) {
            rotationAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.rotation);

            ImageView ring = getView().findViewById(R.id.ring);
            rotationAnimator.setTarget(ring);
            rotationAnimator.start();
            if (useScanbot) {
                scanbotImageCaptureView.cleanUpCallbacks();
            }
            // The shutter starts disabled. onScanbotInitialized, resetCameraButton or
            // leaveBatchCacheFullMode enable it later.
            enableCameraButton(false);
            // The ring is shown only when the Scanbot view is in use and the config enables auto
            // capture. In every other case it is hidden.
            boolean enableAutoCapture = false;
            if (useScanbot) {
                enableAutoCapture = config.isAutoCaptureEnabled();
            }
            if (enableAutoCapture) {
                startAutoCaptureAnimation();
            } else {
                hideAutoCaptureAnimation();
            }


            shutterClickListener = new ShutterClickListener();
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, shutterClickListener);
        }

        photoLibBtn = (ImageView) getView().findViewById(R.id.photoLibBtn);
        if (photoLibBtn != null) {
            photoLibClickListener = new PhotoLibButtonClickListener();
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
        }

        // setup hw dependent ui elements
        hasFlash = getActivity().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

        // @workaround
        if (Build.MODEL.equalsIgnoreCase(NEXUS_7)) {
            // Flash is treated as absent when Build.MODEL equals NEXUS_7, ignoring case. The flash
            // button is then made invisible below.
            hasFlash = false;
        }

        flashButton = getView().findViewById(R.id.sc_imagecapture_flash_button);
        if (flashButton != null) {
            // The click listener is attached only when flash exists. Otherwise the button becomes
            // INVISIBLE, which keeps its space in the layout.
            if (hasFlash) {
                InstrumentationCallbacks.setOnClickListenerCalled(flashButton, new FlashButtonClickListener());
            } else {
                flashButton.setVisibility(View.INVISIBLE);
            }
        }

        // get cancel button and setup
        cancelButton = getView().findViewById(R.id.sc_imagecapture_close_button);
        if (cancelButton != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(cancelButton,new CancelButtonClickListener());
        }


        if (useScanbot) {
            // The spinner's indeterminate drawable is tinted with the configured arc color only if
            // that string parses as a color. Otherwise the layout's own tint stays.
            capturingProgressBar = (ProgressBar) getView()
                    .findViewById(R.id.sc_imagecapture_campera_preview_capturingProgressBar);
            UIConfigValueParser colorParser = new UIConfigValueParser(getContext());
            String cameraViewColor = ImageCaptureInitializer.getImageCaptureConfig().getCapturingArcColor();
            colorParser.parse(cameraViewColor);
            //To change the indeterminate progress bar color
            if (colorParser.isColor()) {
                capturingProgressBar.getIndeterminateDrawable().setColorFilter(colorParser.getColorID(), PorterDuff.Mode.SRC_IN);
            }
        }

        if (isBatch) {
            // readWriteBatchImagesUseCase has to be assigned before syncBatchCaptureInit, which
            // reads its list. That call also supplies the utils used below to rotate the
            // thumbnail.
            readWriteBatchImagesUseCase = getCompositionRoot().getReadWriteBatchImagesUseCase();
            readWriteBatchImagesUseCase.loadSavedImages();
            syncBatchCaptureInit();
            List<PictureItem> batchList = readWriteBatchImagesUseCase.getImageList();
            reviewButton = (RelativeLayout) getView().findViewById(R.id.batchReviewButton);
            if (reviewButton != null) {
                batchImageCount = (TextView) reviewButton.findViewById(R.id.batchImageCount);
                ImageCaptureConfig configOptions = ImageCaptureInitializer.getImageCaptureConfig();
                UIConfigValueParser colorParser = new UIConfigValueParser(getContext());
                String batchConfirmBtnColor = configOptions.getPreviewViewConfirmationButtonColor();
                colorParser.parse(batchConfirmBtnColor);
                if (colorParser.isColor()) {
                    // SRC_ATOP tints the review button's background with the confirmation color.
                    // The string is parsed a second time to get the color id.
                    reviewButton.getBackground().setColorFilter(colorParser.parse(configOptions.getPreviewViewConfirmationButtonColor()).getColorID(), PorterDuff.Mode.SRC_ATOP);
                }
                InstrumentationCallbacks.setOnClickListenerCalled(reviewButton, new ReviewButtonClickListener());
            }
            int batchSize = batchList.size();
            updateReviewButton(batchSize);
            batchStackTopView = (CardView) getView().findViewById(R.id.batchStackTopView);
            // Both stack cards open review just like the review button. ReviewButtonClickListener
            // tells the composition root to start from the first image only when the review button
            // itself was tapped.
            if (batchStackTopView != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(batchStackTopView, new ReviewButtonClickListener());
            }
            batchStackBottomView = (CardView) getView().findViewById(R.id.batchStackBottomView);
            if (batchStackBottomView != null) {
                InstrumentationCallbacks.setOnClickListenerCalled(batchStackBottomView, new ReviewButtonClickListener());
            }
            Bitmap thumbnail = null;
            // The stack shows the newest image, which is the last list entry's stored thumbnail
            // rotated by its saved rotation. The empty check avoids index -1. A missing thumbnail
            // leaves null, and updateStackViewButton then hides both cards.
            int thumbnailIndex = batchList.size() - 1;
            if (!batchList.isEmpty()) {
                PictureItem lastItem = batchList.get(thumbnailIndex);
                thumbnail = readWriteBatchImagesUseCase.getThumbnailBitmap(lastItem.getKey());
                if (thumbnail != null) {
                    thumbnail = utils.rotateBitmap(thumbnail, lastItem.getRotation());
                }
            }
            updateStackViewButton(batchSize, thumbnail);
            blockingView = (RelativeLayout) getView().findViewById(R.id.blockingView);
        }
    }

    /**
     * True once the saved list has reached the configured maximum. For example, with a maximum of
     * 10, the tenth saved image makes it full, and the next shutter press opens the cache-full
     * dialog instead of capturing.
     */
    final boolean isBatchCacheFull() {
        return readWriteBatchImagesUseCase.getImageList().size() >= ImageCaptureInitializer.getImageCaptureConfig().getBatchCaptureMaximumCacheImages();
    }

    /**
     * Reverses the cache-full lock. It restarts detection and auto capture according to the
     * config, shows the ring and re-enables the shutter.
     */
    final void leaveBatchCacheFullMode() {
        startCapturing();
        startAutoCaptureAnimation();
        enableCameraButton(true);
    }

    /**
     * Hides the saving overlay and clears the preview. Removing the size listener stops a pending
     * shrink animation from starting on a later layout pass.
     */
    private void resetBatch() {
        blockingView.setVisibility(View.GONE);
        batchPreviewImage.setOnImageViewSizeChanged(null);
        batchPreviewImage.setImageDrawable(null);
    }

    /**
     * Restores the shutter after startShutterAnimation. It reattaches the kept gallery listener,
     * makes the shutter clickable, fades it back in, hides the animated shutter view and enables
     * the button. Here the ring is only ever hidden, never shown. Does nothing when there is no
     * view.
     */
    private void resetCameraButton() {
        View view = getView();
        if (view != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
            cameraButtonLayout.setClickable(true);
            ImageView shutterAnimatedView = (ImageView) view.findViewById(R.id.shutterAnimatedView);
            FrameLayout onImageCaptureBtn = (FrameLayout) view.findViewById(R.id.cameraButtonLayout);
            boolean autoCaptureEnabled = ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled();
            if (!autoCaptureEnabled) {
                hideAutoCaptureAnimation();
            }

            fadeIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.fade_in);
            fadeIn.setTarget(onImageCaptureBtn);
            fadeIn.start();
            onImageCaptureBtn.setVisibility(View.VISIBLE);
            shutterAnimatedView.setVisibility(View.INVISIBLE);
            this.enableCameraButton(true);
        }
    }

    /**
     * Puts the Scanbot view back into idle live detection after a batch update finds no images. It
     * unblocks and shows the edge UI, clears instructions, progress and capturing UI, then
     * restores the shutter.
     */
    final void resetState() {
        scanbotImageCaptureView.blockEdgeDetectionUI(false);
        scanbotImageCaptureView.blockInstructionUI(false);
        scanbotImageCaptureView.showEdgeDetectionUI(true);
        scanbotImageCaptureView.hideAllInstructions();
        scanbotImageCaptureView.hideProgressBar();
        scanbotImageCaptureView.hideCapturingUI();
        resetCameraButton();
    }

    /**
     * Leaves the preview's margins alone when chrome is enabled. When the config turns chrome off,
     * the camera view's margins are zeroed so the preview fills its parent. Returns early if the
     * root or camera view is missing.
     */
    private void setupChrome(View rootView) {
        if (rootView == null) {
            return;
        }

        View cameraView = rootView.findViewById(R.id.sc_imagecapture_demo_image_capture_view_id);
        if (cameraView == null) {
            return;
        }

        // do/while(false) acts as a block that break can leave early. Both breaks skip the margin
        // change.
        do {
            ImageCaptureConfig imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig();
            if (imageCaptureConfig.isCameraViewChromeEnabled()) {
                break;
            }

            final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cameraView.getLayoutParams();
            if (layoutParams == null) {
                break;
            }

            layoutParams.setMargins(0, 0, 0, 0);
            cameraView.setLayoutParams(layoutParams);
        } while (false);
    }

    /**
     * Applies the configured colors and images to the camera preview controls,
     * falling back to the default configuration.
     *
     * @param view the inflated camera preview layout
     */
    private void setupUIColorDrawable(View view) {
        // Every control uses the same pattern. The configured key is parsed and applied. If
        // configViewBackground or configViewImage returns false, the matching value from a freshly
        // built default config is applied instead. Chrome on or off decides which pair of keys is
        // read.
        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
        ImageCaptureConfig defaultConfig = ImageCaptureConfigFactory.createDefaultImageCaptureConfig();
        UIConfigValueParser colorParser = new UIConfigValueParser(getContext());


        {
            boolean cameraChromeEnabled = config.isCameraViewChromeEnabled();
            // With chrome off, both bars use the transparent color resource whatever the config
            // says. The default bar color is used only when that value cannot be applied.
            String topBarColorString = "@color/transparent";
            String bottomBarColorString = "@color/transparent";
            LinearLayout previewViewTopBar;
            if (cameraChromeEnabled) {
                topBarColorString = config.getCameraviewTopBarColor();
            }
            String defaultTopBarColor = defaultConfig.getCameraviewTopBarColor();

            previewViewTopBar = (LinearLayout) view
                    .findViewById(R.id.sc_imagecapture_camera_preview_top_bar);
            if (!colorParser.parse(topBarColorString).configViewBackground(previewViewTopBar)) {
                colorParser.parse(defaultTopBarColor).configViewBackground(previewViewTopBar);
            }

            if (cameraChromeEnabled) {
                bottomBarColorString = config.getCameraviewBottomBarColor();
            }
            String defaultBottomBarColor = defaultConfig.getCameraviewBottomBarColor();
            LinearLayout previewViewBottomBar;
            previewViewBottomBar = (LinearLayout) view
                    .findViewById(R.id.sc_imagecapture_camera_preview_bottom_bar);
            if (!colorParser.parse(bottomBarColorString).configViewBackground(previewViewBottomBar)) {
                colorParser.parse(defaultBottomBarColor).configViewBackground(previewViewBottomBar);
            }


            String cancelButtonImageKey;
            if (cameraChromeEnabled) {
                cancelButtonImageKey = config.getCancelButtonImage();
            } else {
                cancelButtonImageKey = config.getCameraPreviewCancelButtonImageChromeOff();
            }

            String cancelDefaultButtonImageKey;
            if (cameraChromeEnabled) {
                cancelDefaultButtonImageKey = defaultConfig.getCancelButtonImage();
            } else {
                cancelDefaultButtonImageKey = defaultConfig.getCameraPreviewCancelButtonImageChromeOff();
            }
            ImageButton cancelButton = (ImageButton) view.findViewById(R.id.sc_imagecapture_close_button);
            if (!colorParser.parse(cancelButtonImageKey).configViewImage(cancelButton)) {
                colorParser.parse(cancelDefaultButtonImageKey).configViewImage(cancelButton);
            }


            String shutterButtonImageKey;
            if (cameraChromeEnabled) {
                shutterButtonImageKey = config.getCameraShutterButtonImage();
            } else {
                shutterButtonImageKey = config.getCameraShutterButtonImageChromeOff();
            }

            String previewViewDefaultShutterButtonImageKey;
            if (cameraChromeEnabled) {
                previewViewDefaultShutterButtonImageKey = defaultConfig.getCameraShutterButtonImage();
            } else {
                previewViewDefaultShutterButtonImageKey = defaultConfig.getCameraShutterButtonImageChromeOff();
            }
            ImageView takePictureButton = (ImageView) view.findViewById(R.id.cameraIcon);
            if (!colorParser.parse(shutterButtonImageKey).configViewImage(takePictureButton)) {
                colorParser.parse(previewViewDefaultShutterButtonImageKey).configViewImage(takePictureButton);
            }


            String flashButtonImageKey;
            if (cameraChromeEnabled) {
                flashButtonImageKey = config.getFlashButtonImage();
            } else {
                flashButtonImageKey = config.getFlashButtonImageChromeOff();
            }

            String flashButtonDefaultImageKey;
            if (cameraChromeEnabled) {
                flashButtonDefaultImageKey = defaultConfig.getFlashButtonImage();
            } else {
                flashButtonDefaultImageKey = defaultConfig.getFlashButtonImageChromeOff();
            }
            ImageButton flashButton = (ImageButton) view.findViewById(R.id.sc_imagecapture_flash_button);
            // Visibility here comes from the config alone. initFragment runs later and makes the
            // button invisible again if the device reports no flash.
            if (config.isFlashButtonEnabled()) {
                flashButton.setVisibility(View.VISIBLE);
                if (!colorParser.parse(flashButtonImageKey).configViewImage(flashButton)) {
                    colorParser.parse(flashButtonDefaultImageKey).configViewImage(flashButton);
                }
            } else {
                flashButton.setVisibility(View.GONE);
            }

            ImageView albumButton = (ImageView) view.findViewById(R.id.photoLibBtn);
            if (config.isPhotoAlbumButtonEnabled()) {
                albumButton.setVisibility(View.VISIBLE);
                String albumButtonImageKey;
                if (cameraChromeEnabled) {
                    albumButtonImageKey = config.getPhotoAlbumButtonImage();
                } else {
                    albumButtonImageKey = config.getPhotoAlbumButtonImageChromeOff();
                }

                String albumButtonImageDefaultKey;
                if (cameraChromeEnabled) {
                    albumButtonImageDefaultKey = defaultConfig.getPhotoAlbumButtonImage();
                } else {
                    albumButtonImageDefaultKey = defaultConfig.getPhotoAlbumButtonImageChromeOff();
                }

                if (!colorParser.parse(albumButtonImageKey).configViewImage(albumButton)) {
                    colorParser.parse(albumButtonImageDefaultKey).configViewImage(albumButton);
                }
            } else {
                albumButton.setVisibility(View.GONE);
            }


            // Either all four corner markers are shown or all four are removed, according to the
            // corner-indicator flag.
            boolean showCornerIndicator = false;
            ImageView[] corners = new ImageView[4];
            corners[0] = (ImageView) view.findViewById(R.id.sc_imagecapture_top_left_corner);
            corners[1] = (ImageView) view.findViewById(R.id.sc_imagecapture_top_right_corner);
            corners[2] = (ImageView) view.findViewById(R.id.sc_imagecapture_bottom_left_corner);
            corners[3] = (ImageView) view.findViewById(R.id.sc_imagecapture_bottom_right_corner);
            showCornerIndicator = config.isCameraCornerIndicatorEnabled();
            if (showCornerIndicator) {
                for (ImageView view1 : corners) {
                    view1.setVisibility(View.VISIBLE);
                }
            } else {
                for (ImageView view1 : corners) {
                    view1.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Plays the capture-to-stack animation for a new batch image. A one-shot size listener waits
     * until the preview has been laid out with a non-zero size. It then animates scale and
     * position so the preview lands on the bottom stack card. When the animation ends, the preview
     * is hidden and reset, and the stack and review button are refreshed from the current list
     * size.
     */
    private void showBatchAnimation(Bitmap RotateThumbnail) {
        // Once the new picture is laid out, it shrinks into the stack card, then the stack shows it.
        batchPreviewImage.setOnImageViewSizeChanged(new BatchImageView.OnImageViewSizeChanged() {
            @Override
            public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
                // A zero width or height would make the scale factors below divide by zero, so
                // such passes are skipped and the listener stays attached.
                if (width == 0 || height == 0) {
                    return;
                }
                // Detached first so that size changes during the animation do not start it a
                // second time.
                batchPreviewImage.setOnImageViewSizeChanged(null);
                View target = batchStackBottomView;
                // Scaling happens around the view's centre, so the unscaled left edge is placed
                // (width − targetWidth) / 2 to the left of the card. For example, an 800×1200
                // preview moving onto a 200×300 card at x = 40 scales by 0.25, and x becomes 40 −
                // 300 = −260. Its scaled left edge then sits at 40.
                batchPreviewImage.animate()
                        .scaleX((float) target.getWidth() / width)
                        .scaleY((float) target.getHeight() / height)
                        .x(target.getX() - (width - target.getWidth()) / 2f)
                        .y(target.getY() - (height - target.getHeight()) / 2f)
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                // Scale and translation are reset so the next animation starts
                                // from the normal layout position.
                                batchPreviewImage.setVisibility(View.INVISIBLE);
                                batchPreviewImage.setScaleX(1f);
                                batchPreviewImage.setScaleY(1f);
                                batchPreviewImage.setTranslationX(0f);
                                batchPreviewImage.setTranslationY(0f);
                                int batchSize = readWriteBatchImagesUseCase.getImageList().size();
                                updateStackViewButton(batchSize, RotateThumbnail);
                                updateReviewButton(batchSize);
                            }
                        });
            }
        });
        if (batchPreviewImage != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The preview is given at least 80% of the screen size, for example 1600 px on
                    // a 2000 px tall screen. It is then shown with the thumbnail, and the size
                    // callback above waits for the resulting layout.
                    batchPreviewImage.setMinimumHeight((int) (utils.getScreenHeight() * 0.8));
                    batchPreviewImage.setMinimumWidth((int) (utils.getScreenWidth() * 0.8));
                    batchPreviewImage.setVisibility(View.VISIBLE);
                    batchPreviewImage.setImageBitmap(RotateThumbnail);
                }
            });
        }
    }

    /**
     * Posted to the handler. True shows the overlay and fades it to 70% opacity over 700 ms. False
     * hides it at once.
     */
    final void showBlockingView(final boolean showBlokingView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (showBlokingView) {
                    blockingView.setVisibility(View.VISIBLE);
                    blockingView.animate().alpha(0.7F).setDuration(700);
                } else {
                    blockingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Shows a non-cancelable alert with the given string resource on the UI thread. Its only
     * button simply dismisses it, and keepDialogOrientation is applied after it is shown.
     */
    private void showImageError(final int resId) {
        com.intuit.mobilelib.imagecapture.util.Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(resId)
                        .setCancelable(false)
                        .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // do nothing
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                com.intuit.mobilelib.imagecapture.util.Utils.keepDialogOrientation(alert);
            }
        });
    }

    /**
     * Reverses both blockingCapturing and stopDetectingImage. It unblocks the UI, sets edge
     * detection and auto capture from the config and re-adds the contour frame handlers. Does
     * nothing without the Scanbot view.
     */
    private void startCapturing() {
        if (!useScanbot) {
            return;
        }
        scanbotImageCaptureView.blockEdgeDetectionUI(false);
        scanbotImageCaptureView.blockInstructionUI(false);
        scanbotImageCaptureView.showEdgeDetectionUI(true);
        scanbotImageCaptureView.enableEdgeDetection(ImageCaptureInitializer.getImageCaptureConfig().isEdgeDetectionEnabled());
        scanbotImageCaptureView.autoCaptureEnabled(ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled());
        scanbotImageCaptureView.addContourDetectFrameHandlers();
    }

    /**
     * Does the same as blockingCapturing's Scanbot steps and also removes the contour frame
     * handlers, so no frames are analysed while a batch image is saved. startCapturing adds them
     * back.
     */
    private void stopDetectingImage() {
        scanbotImageCaptureView.blockEdgeDetectionUI(true);
        scanbotImageCaptureView.blockInstructionUI(true);
        scanbotImageCaptureView.showEdgeDetectionUI(false);
        scanbotImageCaptureView.enableEdgeDetection(false);
        scanbotImageCaptureView.autoCaptureEnabled(false);
        scanbotImageCaptureView.removeContourDetectFrameHandlers();
    }

    /**
     * Fetches fresh helper references from the composition root. It reads the image list first, so
     * readWriteBatchImagesUseCase must already be set.
     */
    private void syncBatchCaptureInit() {
        readWriteBatchImagesUseCase.getImageList();
        this.utils = this.getCompositionRoot().getUtils();
        this.contextUtils = this.getCompositionRoot().getContextUtil();
        dialogHelper = getCompositionRoot().getDialogHelper();
    }

    /**
     * Runs on the handler after a batch save update. If images exist, it hides the overlay and
     * posts the fly-in animation for the newest image's rotated thumbnail, or for null when that
     * item has no thumbnail key. If the list is empty, it hides the overlay and resets to live
     * detection. The list read and bitmap work are synchronized on the fragment.
     */
    private void updateBatchUI() {
        Bitmap finalThumbnailBitmap;
        synchronized (this) {
            List<PictureItem> list = readWriteBatchImagesUseCase.getImageList();
            if (list.size() > 0) {
                showBlockingView(false);
                {
                    int lastIndex = list.size() - 1;
                    PictureItem last = list.get(lastIndex);

                    Bitmap thumbnailBitmap = null;
                    if (last.getThumbnailImageKey() != null) {
                        thumbnailBitmap = readWriteBatchImagesUseCase.getThumbnailBitmap(last.getKey());
                        finalThumbnailBitmap = utils.rotateBitmap(thumbnailBitmap, last.getRotation());
                    } else {
                        finalThumbnailBitmap = null;
                    }
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showBatchAnimation(finalThumbnailBitmap);
                    }
                });
            } else {
                showBlockingView(false);
                resetState();
            }
        }
    }

    /**
     * Maps the count to the review button. 0 hides the button, 1 shows it without a badge, and a
     * larger number such as 3 shows the badge text "3".
     */
    final void updateReviewButton(int batchSize) {
        if (batchSize == 0) {
            reviewButton.setVisibility(View.INVISIBLE);
        } else if (batchSize == 1) {
            reviewButton.setVisibility(View.VISIBLE);
            batchImageCount.setVisibility(View.GONE);
        } else {
            reviewButton.setVisibility(View.VISIBLE);
            batchImageCount.setVisibility(View.VISIBLE);
            batchImageCount.setText("" + batchSize);
        }
    }

    /**
     * A non-empty batch with no thumbnail hides both cards. A count of 1 shows the bottom card
     * with the thumbnail. A count of 2 or more shows the thumbnail on the top card and clears the
     * bottom card's image, so the bottom card looks like the rest of the pile.
     */
    final void updateStackViewButton(int batchSize, Bitmap thumbnail) {
        if (batchSize > 0 && thumbnail == null) {
            batchStackBottomView.setVisibility(View.INVISIBLE);
            batchStackTopView.setVisibility(View.INVISIBLE);
        } else {
            if (batchSize == 0) {
                batchStackBottomView.setVisibility(View.INVISIBLE);
                batchStackTopView.setVisibility(View.INVISIBLE);
            } else if (batchSize == 1) {
                batchStackBottomView.setVisibility(View.VISIBLE);
                batchStackTopView.setVisibility(View.INVISIBLE);
                ImageView bottomView = (ImageView) batchStackBottomView.findViewById(R.id.batchStackBottomImage);
                bottomView.setImageBitmap(thumbnail);
            } else {

                batchStackBottomView.setVisibility(View.VISIBLE);
                batchStackTopView.setVisibility(View.VISIBLE);
                ImageView topView = (ImageView) batchStackTopView.findViewById(R.id.batchStackTopImage);
                topView.setImageBitmap(thumbnail);
                ImageView bottomView = (ImageView) batchStackBottomView.findViewById(R.id.batchStackBottomImage);
                bottomView.setImageBitmap(null);
            }
        }
    }

    /**
     * Sets every instruction bubble, the capturing label and their container to GONE, then records
     * 0 as the current instruction id.
     */
    @Override
    public void hideAllInstructions() {
        instructionView.findViewById(
                R.id.sc_imagecapture_camera_preview_instruction).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_looking_for_w2).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_low_light).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_move_closer).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_hold_steady).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_snap_pic).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_minimize_tilt).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_rotate).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_capturing).setVisibility(View.GONE);
        instructionView.findViewById(
                R.id.sc_imagecapture_cant_find_w2).setVisibility(View.GONE);
        if (scanbotImageCaptureView != null) {
            scanbotImageCaptureView.setCurrentInstructionId(0);
        }
    }

    /**
     * Hides the ring around the shutter. Does nothing when there is no view.
     */
    public void hideAutoCaptureAnimation() {
        View view = getView();
        if (view != null) {
            ((ImageView) view.findViewById(R.id.ring)).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Hides only the bubble whose id the Scanbot view remembers. It uses INVISIBLE rather than
     * GONE and resets the remembered id to 0 only when that view is found.
     */
    @Override
    public void hideCurrentInstruction() {

        if (scanbotImageCaptureView == null) {
            return;
        }
        int currentInstructionId = scanbotImageCaptureView.getCurrentInstructionId();
        View currentInstructionView = instructionView.findViewById(currentInstructionId);
        if (currentInstructionView != null) {
            currentInstructionView.setVisibility(View.INVISIBLE);
            scanbotImageCaptureView.setCurrentInstructionId(0);
        }
    }

    /**
     * initFragment needs the inflated view, so it runs here rather than in onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initFragment();
    }

    /**
     * A gallery request always makes the shutter clickable again, even when the pick was
     * cancelled, because the gallery button had disabled it. Only RESULT_OK is handled. Single
     * mode passes the picked URI to SelectedFromGalleryHandler, and batch mode passes it to
     * BatchSelectedFromGalleryUseCase together with the multi-page flag. Both are registered to
     * report back to this fragment.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTO_GALLERY) {
            cameraButtonLayout.setClickable(true);
        }


        // only run on successful request
        if (resultCode == Activity.RESULT_OK) {
            // check request
            switch (requestCode) {
                case PHOTO_GALLERY:
                    if(!isBatch) {
                        SelectedFromGalleryHandler handler = getCompositionRoot().getSelectedFromGalleryHandler();
                        handler.registerListener(this);
                        handler.handleSelectedImage(data.getData());
                    }else {
                        BatchSelectedFromGalleryUseCase handler = getCompositionRoot().getBatchSelectedFromGalleryHandler();
                        handler.registerListener(this);
                        handler.handleSelectedImage(data.getData(),isMultiPageDocument);
                    }
                    break;
            }
        }
    }

    /**
     * Ignored when no frame handlers are attached. Otherwise the ring is shown or hidden on the
     * handler to follow the auto-capture status.
     */
    @Override
    public void onAutoCaptureStatusChange(final boolean status, boolean areThereHandlers) {
        if (!areThereHandlers) {
            return;
        }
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

    /**
     * Runs when auto snapping fires. It clears the Scanbot callbacks first so that one detection
     * cannot produce two captures. It then either shows the capturing UI and shutter animation,
     * or, when the user is heading to the gallery or review, only hides and blocks the detection
     * UI. Batch mode also turns auto capture off until startCapturing restores it. Always returns
     * false.
     */
    @Override
    public boolean onAutoSnapping() {
        boolean goodEnoughToHandleImage = false;
        // we want to cleanup the callbacks as soon as possible to avoid double
        // image taken events
        if (useScanbot) {
            scanbotImageCaptureView.cleanUpCallbacks();
            scanbotImageCaptureView.logDetectionScores();
            scanbotImageCaptureView.hideProgressBar();
        }

        if (!isAlbumBtnClicked) {
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
            }
            this.showCapturingUI(true);
            this.startShutterAnimation();
        } else {
            if (useScanbot) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
                scanbotImageCaptureView.hideAllInstructions();
                scanbotImageCaptureView.hideProgressBar();
                scanbotImageCaptureView.blockEdgeDetectionUI(true);
                scanbotImageCaptureView.blockInstructionUI(true);
            }
        }
        if (isBatch) {
            scanbotImageCaptureView.autoCaptureEnabled(false);
        }
        goodEnoughToHandleImage = false;
        return goodEnoughToHandleImage;
    }

    /**
     * Logs the back press and resets the shown IQM UI counter. Returning false leaves the back
     * press unconsumed.
     */
    public boolean onBackPressed() {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBackButtonCapture();
        ImageCaptureInitializer.getImageCaptureConfig().setNumberOfIQMUIShownToUser(0);
        return false;
    }

    /**
     * Batch mode locks the activity to portrait, which matches the fixed rotation of 90 given to
     * batch captures. It also prepares the image database, deletes expired image metadata and
     * starts loading the text recognizer. A saved flash state is restored here so onResume can
     * re-apply it.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        batchFlowManagerUseCase = BatchFlowManagerUseCase.getInstance();
        if (isBatch) {
            this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.getCompositionRoot().getDatabaseHandler().initDB();
            this.getCompositionRoot().getDatabaseHandler().deleteExpiredImageMeta();
            this.getCompositionRoot().loadTextRecognizerAsync();
        }
        if (savedInstanceState != null) {
            isFlashOn = savedInstanceState.getBoolean("isFlashOn");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
        View v;

        // The reported flag means the AB test event is logged only once per config object, however
        // many times the view is created.
        if (!ImageCaptureInitializer.getImageCaptureConfig().getReportedABTestResponse()) {
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logABTest(
                    Integer.MAX_VALUE,
                    !ImageCaptureInitializer.getImageCaptureConfig().getReceivedABTestResponse(),
                    false);
            ImageCaptureInitializer.getImageCaptureConfig().setReportedABTestResponse(true);
        }

        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logSDKVersions();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logAccessibilityEnabled();
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logConfig(
                ImageCaptureConfigFactory.toJson(
                        ImageCaptureInitializer.getImageCaptureConfig()
                )
        );

        // Start the FeedbackLoop
        if (ImageCaptureInitializer.getImageCaptureConfig().isFeedbackLoopEnabled()) {
            // Session credentials come from the config. An endpoint value of "E2E" also sets a
            // specific feedback endpoint and turns on debug mode.
            ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
            FeedbackLoop feedbackLoop = FeedbackLoop.getInstance();
            feedbackLoop.setDebugEnabled(false);
            FeedbackLoopSession session = new FeedbackLoopSession();
            session.authToken = config.getAuthToken();
            session.analyticsID = config.getAnalyticsID();
            session.appID = config.getAppID();
            if ("E2E".equals(config.getEndPoint())) {
                session.endPoint = "https://feedback-e2e.example";
                feedbackLoop.setDebugEnabled(true);
            }
            feedbackLoop.startSession(session);
        }


        // The Scanbot view is used only when the configured provider is exactly "Scanbot" and the
        // Scanbot SDK reports an active license. Otherwise useScanbot is false and most camera
        // steps in this fragment are skipped.
        useScanbot = "Scanbot".equals(ImageCaptureInitializer.getImageCaptureConfig().getImageCaptureProvider());

        if (useScanbot) {
            useScanbot = new ScanbotSDK(getActivity()).isLicenseActive();
        }

        // inflate our view
        v = inflater.inflate(
                (isBatch) ? R.layout.batch_sc_imagecapture_scanbot_camera_preview
                        : R.layout.single_sc_imagecapture_scanbot_camera_preview
                , container, false
        );

        // Chrome margins and control styling are applied to the fresh layout before initFragment
        // binds listeners to the same views.
        setupChrome(v);
        setupUIColorDrawable(v);
        if (isBatch) {
            batchPreviewImage = (BatchImageView) v.findViewById(R.id.sc_imagecapture_batch_preview_image);
        }

        // Looked up under the batch overlay id for both layouts. Every instruction method depends
        // on this lookup succeeding.
        instructionView = v.findViewById(
                R.id.sc_imagecapture_scanbot_camera_preview_instruction_overlay_batch_id);

        return v;
    }

    /**
     * Clears the ring's animation, then ends and cancels each of the three animator sets that was
     * created.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImageView ring = getView().findViewById(R.id.ring);
        ring.clearAnimation();
        if (rotationAnimator != null) {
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

    /**
     * Shows an error dialog when the picked file's format is not supported.
     */
    @Override
    public void onFormatNotSupported() {
        showImageError(R.string.sc_imagecapture_camera_preview_image_format_not_supported);
    }

    /**
     * A gallery image accepted into the batch takes the user straight to review by simulating a
     * click on the review button.
     */
    @Override
    public void onGalleryImageFileReady(@NotNull String inputPath) {
        reviewButton.callOnClick();
    }

    /**
     * Single-mode gallery result, passed on unchanged when a listener is set.
     */
    @Override
    public void onImageDataReady(@NotNull ImageData imageData) {
        if (imageCaptureListener != null) {
            imageCaptureListener.onImageCaptureDone(imageData);
        }
    }

    /**
     * Detaches the shutter and gallery listeners so taps do nothing while paused. It cancels any
     * undelivered single capture, pauses the Scanbot camera and stops orientation tracking. It
     * then drops every queued handler task, including the reset, forced-capture and flash timers.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (cameraButtonLayout != null) {
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, null);
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, null);
        }

        if (useScanbot) {
            cancelOnPictureTakenTask();
            scanbotImageCaptureView.onPause();
        }

        mOrientationEventListener.disable();

        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Camera errors get no handling in this fragment.
     */
    @Override
    public void onCameraError() {
    }

    /**
     * Shows an error dialog when the picked photo could not be downloaded.
     */
    @Override
    public void onPhotoNotDownloaded() {
        showImageError(R.string.sc_imagecapture_camera_preview_image_not_downloaded);
    }


    /**
     * Receives the captured image bytes and their orientation. Null bytes are ignored after the
     * capture is logged. Single mode delivers the bytes with that orientation through a
     * cancellable AsyncTask. Batch mode stops detection and marks a save as running. On the
     * calling thread it crops and stores a reduced bitmap with its crop points, rotation and
     * thumbnail. A new thread then writes the raw and final bytes.
     */
    @Override
    public void onPictureTaken(final byte originalImage[], int orientation) {
        ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logImageCapture();
        if (originalImage == null) {
            return;
        }


        int rotationToBeApplied = orientation;
        if (isBatch) {
            // Batch captures always use rotation 90, whatever orientation the camera reports.
            rotationToBeApplied = 90;
        }

        final int imgOrientation = rotationToBeApplied;

        if (useScanbot) {
            if (scanbotImageCaptureView == null) {
                return;
            }
            // Callbacks are cleared straight away so one capture cannot be reported twice.
            scanbotImageCaptureView.cleanUpCallbacks();
        }


        if (!isBatch) {
            // hand the captured image to the listener once the task has run
            onPictureTakenTask = new AsyncTask<Void, Void, Void>() {
                // No background work is done. The task exists so that delivery happens in
                // onPostExecute on the main thread and can still be cancelled through
                // cancelOnPictureTakenTask.
                @Override
                protected Void doInBackground(final Void... params) {
                    return null;
                }

                @Override
                protected void onPostExecute(final Void result) {
                    if (capturingProgressBar != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                capturingProgressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                    if (imageCaptureListener != null) {
                        // The same byte array is passed as both images in ImageData. Single mode
                        // does no processing of its own.
                        ImageData d = new ImageData(originalImage, originalImage, imgOrientation);
                        imageCaptureListener.onImageCaptureDone(d);
                    }
                }

                @Override
                protected void onPreExecute() {
                }
            };
            onPictureTakenTask.execute();
        } else {
            // A picture has arrived, so the camera-reset timer is dropped. The saving flag is set
            // before the overlay appears so that onResume and onScanbotInitialized can see the
            // save in progress.
            handler.removeCallbacks(resetCameraRunnable);
            stopDetectingImage();
            batchFlowManagerUseCase.updateImageSaving(true);
            showBlockingView(true);
            CropPointHelper cropPointHelper = this.getCompositionRoot().getCropPointHelper();
            // Detection, cropping and the thumbnail all use a reduced copy made with the limit
            // 2000000. Only the background thread works on the full bytes.
            Bitmap bitmap = utils.scaleToLowerResolutionForEnhancingPerformance(originalImage, 2000000);
            Pair<Rect, QuadrilateralF> cropPoint = null;

            if (ImageCaptureInitializer.getImageCaptureConfig().isAutoCropEnabled()) {
                // When auto crop is off, cropPoint stays null and null crop points are stored for
                // the image.
                cropPoint = cropPointHelper.performCropPointDetection(bitmap);
                bitmap = cropPointHelper.applyCropPoints(bitmap, cropPoint.getSecond());
            }
            // Saving the cropped bitmap produces the key that every later write for this image
            // uses.
            ReadWriteBatchImagesUseCase.Result item = readWriteBatchImagesUseCase.saveCroppedBitmap(null, bitmap);
            final String key = item.getKey();
            readWriteBatchImagesUseCase.saveImageCropPoints(key, cropPoint);
            readWriteBatchImagesUseCase.saveImageRotation(key, rotationToBeApplied);

            // The thumbnail is 80% of the screen width wide, for example 864 px on a 1080 px
            // screen, and as tall as the batch thumbnail height from contextUtils.
            Bitmap thumbnailBitmap = contextUtils.createThumbnail(bitmap, (float) (utils.getScreenWidth() * 0.8), contextUtils.getBatchThumbnailHeight());
            readWriteBatchImagesUseCase.saveThumbnailBitmap(key, thumbnailBitmap);

            final Pair<Rect, QuadrilateralF> finalCropPoints = cropPoint;
            // Writes the raw bytes and the final image off the main thread, and clears the saving
            // flag only once both writes are done. The target height is the PDF resolution for
            // multi-page documents. A null output is not saved.
            new Thread() {
                @Override
                public void run() {
                    ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();
                    readWriteBatchImagesUseCase.saveRawByte(key, originalImage);
                    try {
                        // Multi-page documents use the PDF target resolution. Other documents use
                        // the general one.
                        int targetHeight = isMultiPageDocument ? config.getTargetImageResolutionForPDF() : config.getTargetImageResolution();
                        byte[] enrichedBytes = utils.generateFinalImageOutput(originalImage, finalCropPoints, imgOrientation, targetHeight, "None");
                        if (enrichedBytes != null) {
                            readWriteBatchImagesUseCase.saveCroppedByte(key, enrichedBytes);
                        }
                    } finally {
                        // The finally block clears the saving flag even if output generation
                        // throws, so the saving overlay and blocked detection are not left in
                        // place.
                        batchFlowManagerUseCase.updateImageSaving(false);
                    }
                }
            }.start();
        }
    }

    /**
     * Restores the camera screen after every resume. It reattaches the shutter and gallery
     * listeners, resumes the Scanbot view with its edge UI unblocked, and undoes a capturing state
     * left from before the pause. It then starts orientation tracking, re-applies the flash and,
     * in batch mode, restores the saving or cache-full state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Coming back from the gallery or review makes capture allowed again.
        isAlbumBtnClicked = false;

        if (cameraButtonLayout != null) {
            shutterClickListener = new ShutterClickListener();
            InstrumentationCallbacks.setOnClickListenerCalled(cameraButtonLayout, shutterClickListener);
            // The shutter is disabled first. resetCameraButton below re-enables it only when the
            // Scanbot view is in use.
            enableCameraButton(false);
            InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
        }

        if (useScanbot) {
            scanbotImageCaptureView.showEdgeDetectionUI(ImageCaptureInitializer.getImageCaptureConfig().isEdgeDetectionEnabled());
            scanbotImageCaptureView.blockEdgeDetectionUI(false);
            scanbotImageCaptureView.blockInstructionUI(false);
            scanbotImageCaptureView.onResume();
            this.resetCameraButton();
        }

        // if the camera is not initialized the capturing was already canceled and
        // we will have no preview layout to return to
        if (cameraButtonLayout != null && isPictureTaken) {
            // hide the capturing UI
            showCapturingUI(false);

            // we want to cleanup the callbacks as soon as possible to avoid double
            // image taken events
            if (useScanbot) {
                scanbotImageCaptureView.cleanUpCallbacks();
            }

            boolean enableAutoCapture = false;

            if (useScanbot) {
                enableAutoCapture = ImageCaptureInitializer.getImageCaptureConfig().isAutoCaptureEnabled();
            }

            if (enableAutoCapture) {
                startAutoCaptureAnimation();
            } else {
                hideAutoCaptureAnimation();
            }
        }


        // react to orientation changes of the device
        if (mOrientationEventListener == null) {
            // Restarts the camera only when the display rotation flips by 180 degrees (90 to 270,
            // or 0 to 180, in either direction). Quarter turns, and the first reading that starts
            // from -1, cause no restart. For example, a change from 90 to 270 pauses and resumes
            // the Scanbot view.
            mOrientationEventListener = new OrientationEventListener(getActivity(),
                    SensorManager.SENSOR_DELAY_NORMAL) {

                @Override
                public void onOrientationChanged(int orientation) {
                    int oldOrientation = mOrientation;
                    FragmentActivity lifecycleActivity = getActivity();
                    if (lifecycleActivity != null) {
                        mOrientation = getDisplayRotation(lifecycleActivity);
                        if ((oldOrientation != mOrientation)
                                && (
                                (oldOrientation == 90 && mOrientation == 270)
                                        || (oldOrientation == 270 && mOrientation == 90)
                                        || (oldOrientation == 180 && mOrientation == 0)
                                        || (oldOrientation == 0 && mOrientation == 180)
                        )) {
                            LogUtil.d("onOrientationChanged::" + oldOrientation + "getDisplayRotation" + mOrientation);
                            if (useScanbot) {
                                scanbotImageCaptureView.onPause();
                                scanbotImageCaptureView.onResume();
                            }
                        }
                    }


                }
            };
        }
        // Enabled on every resume, because onPause disables it.
        mOrientationEventListener.enable();

        // if the flash light was on, set it on again after two seconds
        if (useScanbot && isFlashOn) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Flash is re-applied 2000 ms after resume, on the main thread.
                    // isFlashOn is checked again after the wait, so switching the flash off
                    // during the wait wins.
                    if (isFlashOn) {
                        scanbotImageCaptureView.onFlashClick(true);
                    }
                }
            }, 2000);
        }
        // If a save from before the pause is still running, the overlay and capturing UI stay up.
        // Otherwise the cache-full check chooses between locking capture and restarting it, and
        // any old preview is cleared. The low-storage warning is checked on every batch resume.
        if (isBatch) {
            if (!batchFlowManagerUseCase.isImageSaving()) {
                if (isBatchCacheFull()) {
                    enterBatchCacheFullMode();
                } else {
                    leaveBatchCacheFullMode();
                }
                resetBatch();
            } else {
                showBlockingView(true);
                scanbotImageCaptureView.showCapturingUI();
            }
            checkLowStorageAndShowAlert();
        }
    }

    /**
     * Stores the flash state so that onCreate can restore it after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("isFlashOn", isFlashOn);
        super.onSaveInstanceState(outState);
    }

    /**
     * Batch mode keeps detection stopped and shows the capturing UI if a save is still running.
     * Single mode enables the shutter once the camera is ready.
     */
    @Override
    public void onScanbotInitialized() {
        if (isBatch) {
            if (batchFlowManagerUseCase.isImageSaving()) {
                stopDetectingImage();
                this.scanbotImageCaptureView.showCapturingUI();
            }
        } else {
            enableCameraButton(true);
        }
    }

    /**
     * Registration is paired with removal in onStop, so batch save updates arrive only while the
     * fragment is started.
     */
    @Override
    public void onStart() {
        super.onStart();
        batchFlowManagerUseCase.setOnImageCapturedStatusChanged(batchFlowmanagerListner);
    }

    /**
     * While the camera is capturing, the flash, close and gallery buttons lose their listeners,
     * stop accepting clicks and drop to half opacity. onStopCapturing restores them with new
     * listener objects.
     */
    @Override
    public void onStartCapturing() {
        InstrumentationCallbacks.setOnClickListenerCalled((ImageButton) flashButton, null);
        flashButton.setClickable(false);
        flashButton.setAlpha(0.5f);

        InstrumentationCallbacks.setOnClickListenerCalled((ImageButton) cancelButton,null);
        cancelButton.setClickable(false);
        cancelButton.setAlpha(0.5f);

        InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, null);
        photoLibBtn.setClickable(false);
        photoLibBtn.setAlpha(0.5f);
    }

    @Override
    public void onStop() {
        super.onStop();
        batchFlowManagerUseCase.removeOnImageCapturedStatusChanged(batchFlowmanagerListner);
    }

    /**
     * Restores the controls disabled by onStartCapturing. The flash button is restored only when
     * the device has a flash.
     */
    @Override
    public void onStopCapturing() {
        // we want to reenable the controls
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

    /**
     * Exposes the gallery request code, 0, to callers.
     */
    public int getPHOTO_GALLERY() {
        return PHOTO_GALLERY;
    }

    /**
     * Manual capture path. It does nothing while a gallery or review transition is under way. It
     * hides the edge UI, detaches the gallery listener so the gallery cannot open mid-capture,
     * then shows the capturing UI, triggers the picture and animates the shutter.
     */
    public void performCapture() {
        LogUtil.d("performCapture");
        if (isAlbumBtnClicked) {
            return;
        }
        if (useScanbot) {
            if (scanbotImageCaptureView != null) {
                scanbotImageCaptureView.showEdgeDetectionUI(false);
            }
        }

        InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, null);

        showCapturingUI(true);
        takePicture(true);
        startShutterAnimation();

    }

    /**
     * Shows the capturing label inside the instruction container and announces the capturing
     * string for accessibility. Skipped when the container or the resources are missing.
     */
    @Override
    public void showCapturingUI() {
        View view = instructionView.findViewById(R.id.sc_imagecapture_camera_preview_instruction);
        if (view != null) {
            if (getContext() != null && getContext().getResources() != null) {
                view.announceForAccessibility(getContext().getResources().getString(R.string.sc_imagecapture_camera_preview_capturing));
                view.setVisibility(View.VISIBLE);
                instructionView.findViewById(R.id.sc_imagecapture_capturing).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Records whether a picture is being taken and toggles the Scanbot capturing UI on the
     * handler. When force capture is enabled, it also schedules the 12000 ms camera reset. In
     * single mode it additionally schedules a forced capture after 6000 ms. Both timers check the
     * spinner before acting, and onPause or a batch picture removes them.
     */
    public void showCapturingUI(final boolean shown) {
        isPictureTaken = shown;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shown && scanbotImageCaptureView != null) {
                    if (useScanbot) {
                        scanbotImageCaptureView.showCapturingUI();
                    }
                } else {
                    if (useScanbot) {
                        if (scanbotImageCaptureView != null) {
                            scanbotImageCaptureView.hideCapturingUI();
                        }
                    }
                }
            }
        });
        // schedule the camera reset and the forced capture fallbacks
        if (ImageCaptureInitializer.getImageCaptureConfig().isForceCaptureEnabled()) {
            // In batch mode the counter is never incremented. In single mode the post-increment
            // lets calls with counts 0, 1 and 2 through and refuses from the fourth call on. Every
            // call counts, whether shown is true or false.
            if (isBatch || retryCount++ <= 2) {
                handler.postDelayed(resetCameraRunnable, CAMERA_RESET_TIMEOUT);

                // force a capture if capturing takes too long
                if (!isBatch) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                                LogUtil.d("Capture is taking too long, enable force capture");
                                if (useScanbot) {
                                    // The view is forced back to IDLE before the second
                                    // takePicture, which lets a capture that has not finished be
                                    // started again.
                                    scanbotImageCaptureView.setState(ScanbotCameraView.State.IDLE);
                                    takePicture(false);
                                }
                            }
                        }
                    }, 6000); // wait six seconds
                }
            }
        }
    }

    /**
     * Shows one instruction bubble, the crop outline and an optional spoken cue. Repeating the
     * current instruction does nothing. The current bubble is hidden first, but nothing new is
     * shown while a capture is running.
     */
    @Override
    public void showInstruction(int instruction) {
        if (scanbotImageCaptureView == null) {
            return;
        }
        int currentId = scanbotImageCaptureView.getCurrentInstructionId();

        if (instruction == currentId) {
            // dont do it again
            return;
        }

        hideCurrentInstruction();

        if (scanbotImageCaptureView.isCapturing()) {
            return;
        }

        // inactivate all
        hideAllInstructions();

        ImageCaptureConfig config = ImageCaptureInitializer.getImageCaptureConfig();

        AutoSnappingController autoSnappingController = scanbotImageCaptureView.getAutoSnappingController();

        // With auto capture configured but the snapping controller disabled, the "can't find"
        // message replaces the requested instruction and becomes the current id.
        if (config.isAutoCaptureEnabled()
                && autoSnappingController != null
                && !autoSnappingController.isEnabled()) {
            // show that user is outside of snapping area
            instructionView.findViewById(
                    R.id.sc_imagecapture_camera_preview_instruction).setVisibility(View.VISIBLE);
            instructionView.findViewById(
                    R.id.sc_imagecapture_cant_find_w2).setVisibility(View.VISIBLE);
            scanbotImageCaptureView.setCurrentInstructionId(R.id.sc_imagecapture_cant_find_w2);
            return;
        }
        if (getContext() == null) {
            return;
        }
        if (getContext().getResources() == null) {
            return;
        }
        getContext().getResources();
        UIConfigValueParser colorParser = new UIConfigValueParser(getContext());


        // Uses the configured outline color if it parses. Otherwise it uses the default config's
        // outline color.
        String cropOutLineColor = ImageCaptureInitializer.getImageCaptureConfig().getPreviewViewCropOutlineColor();
        colorParser.parse(cropOutLineColor);
        int colorID;
        if (colorParser.isColor()) {
            colorID = colorParser.getColorID();
        } else {
            String defaultCameraSideBarColor = ImageCaptureConfigFactory.createDefaultImageCaptureConfig().getPreviewViewCropOutlineColor();
            colorID = colorParser.parse(defaultCameraSideBarColor).getColorID();
        }
        // Keeps the outline's RGB and sets alpha to 0x40, about 25%, for the fill. For example,
        // 0xFFFF0000 becomes 0x40FF0000.
        int internalCropColor = colorID & 0xFFFFFF | 0x40000000;
        PolygonView view = scanbotImageCaptureView.getPolygonView();
        // The outline is shown when the red rectangle is enabled, or for the hold-steady and snap
        // instructions, and only while the edge UI is not blocked. Otherwise it is hidden.
        if (config.isRedRectangleEnabled() || instruction == R.id.sc_imagecapture_hold_steady || instruction == R.id.sc_imagecapture_snap_pic) {
            if (view != null) {
                view.setStrokeColor(colorID);
                view.setFillColor(internalCropColor);
                if (!scanbotImageCaptureView.isEdgeDetectionUIBlocked()) {
                    view.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // With message bubbles disabled, the outline is still updated but no bubble, speech or
        // current-id change happens.
        if (!config.isMsgBubblesEnabled()) {
            return;
        }
        // show the demo view
        View demoView = instructionView.findViewById(
                R.id.sc_imagecapture_camera_preview_instruction);


        if (!scanbotImageCaptureView.isInstructionUIBlocked()) {
            demoView.setVisibility(View.VISIBLE);
        }
        // and show the correct instruction
        View currentInstructionView = instructionView.findViewById(instruction);
        if (!scanbotImageCaptureView.isInstructionUIBlocked()) {
            currentInstructionView.setVisibility(View.VISIBLE);
        }
        // retrieve time since last voice cue
        long millisSinceLastSpoken = System.currentTimeMillis()
                - scanbotImageCaptureView.lastSpokenMillis;

        // confirmations interfere with current system sounds so only give them
        // every X seconds. and we need to use the textView from the layout (it's just
        // the first generic sub element of the RelativeLayout, since they all have
        // a textview
        if (millisSinceLastSpoken > 2000 || instruction == R.id.sc_imagecapture_hold_steady) {
            // Speech is limited to once every 2000 ms, except hold steady, which is always spoken.
            // The loop ends with the text of the last TextView child, with line breaks turned into
            // spaces.
            String toSpeak = null;

            View generalInstructionsView = instructionView.findViewById(instruction);
            if (generalInstructionsView != null && generalInstructionsView instanceof RelativeLayout) {
                RelativeLayout relativeLayout = (RelativeLayout) instructionView
                        .findViewById(instruction);
                for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                    if (relativeLayout.getChildAt(i) instanceof TextView) {

                        TextView textView = (TextView) relativeLayout.getChildAt(i);

                        if (textView != null) {
                            toSpeak = textView.getText().toString().replace("\n", " ");
                        }

                    }
                }
            }
            currentInstructionView.announceForAccessibility(toSpeak);
            scanbotImageCaptureView.lastSpokenMillis = System.currentTimeMillis();

        }
        // Remembered so that a repeat of the same instruction returns early and
        // hideCurrentInstruction knows what to hide.
        scanbotImageCaptureView.setCurrentInstructionId(instruction);
    }

    /**
     * Shows the ring around the shutter. Does nothing when there is no view.
     */
    public void startAutoCaptureAnimation() {
        View view = getView();
        if (view != null) {
            ((ImageView) view.findViewById(R.id.ring)).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Disables the shutter, fades it out and plays the animated shutter drawable in its place. The
     * layout stays unclickable until resetCameraButton or onActivityResult restores it.
     */
    public void startShutterAnimation() {
        if (getView() == null) {
            return;
        }
        enableCameraButton(false);

        View view = getView();
        if (view != null) {
            ImageView shutterAnimatedView = (ImageView) view.findViewById(R.id.shutterAnimatedView);
            FrameLayout onImageCaptureBtn = (FrameLayout) view.findViewById(R.id.cameraButtonLayout);

            fadeOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(),
                    R.animator.fade_out);
            fadeOut.setTarget(onImageCaptureBtn);
            fadeOut.start();


            shutterAnimatedView.setVisibility(View.VISIBLE);
            // Create an animated vector
            AnimatedVectorDrawableCompat vectorDrawable = AnimatedVectorDrawableCompat.create(getContext(), R.drawable.animated_shutter_click);
            shutterAnimatedView.setImageDrawable(vectorDrawable);
            // Start the animation
            vectorDrawable.start();
            onImageCaptureBtn.setClickable(false);

        }
    }

    /**
     * Delegates to the Scanbot view, always passing true whatever the argument. Without the
     * Scanbot view no picture is taken.
     */
    public void takePicture(boolean manualCaptureButtonClicked) {
        if (useScanbot) {
            scanbotImageCaptureView.takePicture(true);
        }
    }

    /**
     * Cancels any undelivered capture, resets the shown IQM UI counter and closes the Scanbot
     * view.
     */
    private class CancelButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            cancelOnPictureTakenTask();
            ImageCaptureInitializer.getImageCaptureConfig().setNumberOfIQMUIShownToUser(0);
            if (useScanbot) {
                scanbotImageCaptureView.close();
            }
        }
    }

    /**
     * Toggles the flash, applies it to the Scanbot view and updates the button's accessibility
     * description to match the new state.
     */
    private class FlashButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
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

    /**
     * Blocks the shutter, marks the user as leaving so auto snaps and manual captures are ignored,
     * hides the detection UI and spinner, then opens a chooser for local images. The result
     * arrives in onActivityResult with request code PHOTO_GALLERY.
     */
    private class PhotoLibButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            cameraButtonLayout.setClickable(false);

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
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_PICK);
            i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            startActivityForResult(Intent.createChooser(i, "Select Picture"), PHOTO_GALLERY);
        }
    }

    /**
     * Blocks capture and hides the detection UI in the same way as the gallery button. It records
     * whether review should start at the first image, which is only the case for the review button
     * itself. An empty ImageData is then sent to the listener as the review request.
     */
    private class ReviewButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            cameraButtonLayout.setClickable(false);
            isAlbumBtnClicked = true;
            getCompositionRoot().setShouldBatchReviewStartFromFirstPosition(v == reviewButton);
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
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logBatchReviewButtonClick();
            if (imageCaptureListener != null) {
                imageCaptureListener.onImageCaptureDone(new ImageData());
            }
        }
    }

    /**
     * In batch mode a full cache opens the cache-full dialog and low storage opens its warning.
     * Either one stops the capture. Otherwise the manual capture is logged and performed.
     */
    private class ShutterClickListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            if (isBatch) {
                if (isBatchCacheFull()) {
                    enterBatchCacheFullMode();
                    return;
                } else if (checkLowStorageAndShowAlert()) {
                    return;
                }
            }

            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logManualCapture(true);
            ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger().logShutterButton();
            performCapture();
        }
    }

    private static final String TAG = "ImageCaptureFragment";
    /**
     * Model name compared against Build.MODEL, ignoring case, to turn off flash support in
     * initFragment.
     */
    private static final String NEXUS_7 = "Nexus 7";

    /**
     * Fires CAMERA_RESET_TIMEOUT after showCapturingUI. It acts only if the spinner is still
     * visible, meaning the capture never finished. It then hides the capturing UI, restores the
     * shutter, resets the Scanbot camera and reattaches the gallery listener.
     */
    private Runnable resetCameraRunnable = new Runnable() {
        @Override
        public void run() {
            if (capturingProgressBar != null && capturingProgressBar.getVisibility() == View.VISIBLE) {
                LogUtil.d("Capture is taking too long, Reset Camera");
                if (useScanbot) {
                    showCapturingUI(false);
                    resetCameraButton();
                    scanbotImageCaptureView.resetCamera();
                    InstrumentationCallbacks.setOnClickListenerCalled(photoLibBtn, photoLibClickListener);
                }
            }
        }
    };
}
