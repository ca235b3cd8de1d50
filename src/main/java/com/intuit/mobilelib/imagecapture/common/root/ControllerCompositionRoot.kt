/*
 * Builds the collaborators one fragment's image capture screens need, on top of a shared
 * CompositionRoot that supplies the config, database handler, utils and the batch-review flag.
 * Most dependencies are getters that construct a new object on every read, while the accessibility
 * helper, batch content manager, polygon helpers, contour pipeline and view model factory are
 * lazily created once per instance. The ML Kit text recognizer is also lazy: it can be warmed on
 * an IO thread, and it is closed at the fragment's ON_DESTROY if it was ever created. The preview
 * controller is chosen from the config's batch capture flag.
 */
package com.intuit.mobilelib.imagecapture.common.root

import android.content.Context
import android.view.LayoutInflater

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.ViewModel

import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.TextRecognizer
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewView
import com.intuit.mobilelib.imagecapture.analytics.ImageCaptureAnalyticsLogger
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager
import com.intuit.mobilelib.imagecapture.batch.BatchSelectedFromGalleryUseCase
import com.intuit.mobilelib.imagecapture.batch.ReadWriteBatchImagesUseCase
import com.intuit.mobilelib.imagecapture.batch.database.DatabaseHandler
import com.intuit.mobilelib.imagecapture.common.AccessibilityHelper
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.ContourFrameProcessingPipeline
import com.intuit.mobilelib.imagecapture.common.CropPointHelper
import com.intuit.mobilelib.imagecapture.common.DialogHelper
import com.intuit.mobilelib.imagecapture.common.ExceptionMapper
import com.intuit.mobilelib.imagecapture.common.ImageLoader
import com.intuit.mobilelib.imagecapture.common.PolygonCompareHelper
import com.intuit.mobilelib.imagecapture.common.PolygonDetectionHelper
import com.intuit.mobilelib.imagecapture.common.SelectedFromGalleryHandler
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewModelFactory
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewController
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.BatchPreviewAnimationUtils
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.ImagePreviewBatchImageController
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.singleImage.ImagePreviewSingleImageController
import com.intuit.mobilelib.imagecapture.util.RealPathUtil
import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The activity serves as the context and the fragment manager source, while the fragment's
 * lifecycle decides when the text recognizer is released.
 */
class ControllerCompositionRoot(
    private val mCompositionRoot: CompositionRoot,
    private val activity: FragmentActivity,
    internal val fragment: Fragment
) {

    /**
     * The context is the activity itself, so every helper built from it holds a reference to the
     * activity.
     */
    private val context: Context
        get() = activity

    private val fragmentManager: FragmentManager
        get() = activity.supportFragmentManager

    /**
     * A new inflater is obtained from the activity context on each read.
     */
    private val layoutInflater: LayoutInflater
        get() = LayoutInflater.from(context)

    /**
     * This class keeps no reference of its own and asks ScanbotHelpers.getInstance on every
     * access.
     */
    private val scanbotHelpers: ScanbotHelpers
        get() = run { ScanbotHelpers.getInstance() }

    private val realPathUtil: RealPathUtil
        get() {
            return RealPathUtil()
        }

    private fun createTextRecognizer(): TextRecognizer {
        return TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
    }

    val imageCaptureConfig: ImageCaptureConfig
        get() = mCompositionRoot.imageCaptureConfig

    private val imageCaptureDefaultConfig: ImageCaptureConfig
        get() = mCompositionRoot.imageCaptureDefaultConfig

    /**
     * A new CropPointHelper is built per read, and building it reads textRecognizer, which creates
     * the recognizer on the calling thread if loadTextRecognizerAsync has not already done so.
     */
    val cropPointHelper: CropPointHelper
        get() = CropPointHelper(utils, contextUtil, scanbotHelpers, textRecognizer)


    private val uiConfigWrapper: UIConfigWrapper
        get() = UIConfigWrapper(context, imageCaptureConfig, imageCaptureDefaultConfig)

    /**
     * Each read builds a fresh factory along with a new UIConfigWrapper, ImageLoader and inflater,
     * but the accessibility helper passed in is the single lazy instance.
     */
    private val viewMvcFactory: ViewMvcFactory
        get() = ViewMvcFactory(
            contextUtil,
            layoutInflater,
            uiConfigWrapper,
            imageLoader,
            utils,
            animationUtils,
            accessibiltiyHelper,
        )

    val contextUtil: ContextUtils
        get() = ContextUtils(context, utils)


    /**
     * Created once per composition root, so every view factory built here shares it.
     */
    val accessibiltiyHelper: AccessibilityHelper by lazy {
        AccessibilityHelper(context)
    }


    val animationUtils: BatchPreviewAnimationUtils
        get() = BatchPreviewAnimationUtils()

    private val imageLoader: ImageLoader
        get() = ImageLoader(context, utils, databaseHandler)

    val databaseHandler: DatabaseHandler
        get() = mCompositionRoot.databaseHandler

    /**
     * Lazy, so every readWriteBatchImagesUseCase built here shares one content manager.
     */
    val batchImagesContentManager: BatchImagesContentManager by lazy {
        BatchImagesContentManager(
            databaseHandler,
            imageCaptureConfig,
            utils
        )
    }

    val polygonDetectionHelper by lazy {
        PolygonDetectionHelper(scanbotHelpers)
    }

    val polygonCompareHelper: PolygonCompareHelper by lazy {
        PolygonCompareHelper();
    }

    /**
     * The first read also creates the lazy detection and compare helpers, so the pipeline and the
     * helpers exist once per instance.
     */
    val contourFrameProcessingPipeline: ContourFrameProcessingPipeline by lazy {
        ContourFrameProcessingPipeline(polygonDetectionHelper, polygonCompareHelper)
    }


    /**
     * The Lazy object is kept apart from the delegated property so the destroy observer can call
     * isInitialized without creating a recognizer only to close it.
     */
    private val textRecognizerLazy = lazy {
        createTextRecognizer()
    }

    private val textRecognizer: TextRecognizer by textRecognizerLazy

    /**
     * The observer is registered at construction and closes the recognizer only when the fragment
     * reaches ON_DESTROY and the recognizer has already been created.
     */
    init {
        fragment.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY && textRecognizerLazy.isInitialized()) {
                textRecognizer.close()
            }
        })
    }

    /**
     * A new use case is built per read, but all of them share the lazy batch content manager.
     */
    val readWriteBatchImagesUseCase: ReadWriteBatchImagesUseCase
        get() = ReadWriteBatchImagesUseCase(context, batchImagesContentManager, databaseHandler, utils)

    val utils: Utils
        get() = mCompositionRoot.utils

    val exceptionMapper: ExceptionMapper
        get() = ExceptionMapper()

    /**
     * Each read also builds a fresh read/write use case, crop point helper and RealPathUtil.
     */
    val batchSelectedFromGalleryHandler: BatchSelectedFromGalleryUseCase
        get() = BatchSelectedFromGalleryUseCase(
            context,
            readWriteBatchImagesUseCase,
            cropPointHelper,
            utils,
            contextUtil,
            realPathUtil,
        )


    val selectedFromGalleryHandler: SelectedFromGalleryHandler
        get() = SelectedFromGalleryHandler(
            context, utils,
            realPathUtil
        )

    val constants: Constants
        get() = Constants

    val dialogHelper: DialogHelper
        get() = DialogHelper(context, utils);

    /**
     * The view model is used only in the batch branch. If isBatchCaptureEnabled is false, the
     * single-image controller receives just the context, fragment and view factory. If it is true,
     * the batch controller gets the full set of helpers and the view model.
     */
    fun getImagePreviewController(viewModel: ViewModel): ImagePreviewController {
        return if (!imageCaptureConfig.isBatchCaptureEnabled) ImagePreviewSingleImageController(
            context,
            fragment,
            viewMvcFactory,
        )
        else ImagePreviewBatchImageController(
            context,
            fragment,
            viewMvcFactory,
            readWriteBatchImagesUseCase,
            cropPointHelper,
            batchSelectedFromGalleryHandler,
            imageCaptureConfig,
            utils,
            contextUtil,
            analyticsLogger,
            analyticsLogger,
            constants,
            dialogHelper,
            viewModel
        )
    }

    /**
     * Delegates to the static accessor on every read.
     */
    private val analyticsLogger: ImageCaptureAnalyticsLogger
        get() {
            return ImageCaptureAnalyticsLogger.getImageCaptureAnalyticsLogger()
        }

    fun getImagePreviewView(imageData: ImageData): ImagePreviewView {
        return ImagePreviewView(
            context, imageData, viewMvcFactory,
        )
    }

    /**
     * Reads and writes go straight to the shared CompositionRoot, so the flag is seen outside this
     * fragment as well.
     */
    var shouldBatchReviewStartFromFirstPosition: Boolean
        get() = mCompositionRoot.shouldBatchReviewStartFromFirst
        set(value) {
            mCompositionRoot.shouldBatchReviewStartFromFirst = value;
        }

    /**
     * The flag's value is captured at the first access. Setting
     * shouldBatchReviewStartFromFirstPosition later does not change a factory that was already
     * built.
     */
    val viewModelFactory: ViewModelFactory by lazy {
        ViewModelFactory(shouldBatchReviewStartFromFirstPosition)
    }

    /**
     * The lazy is created on Dispatchers.IO, so ML Kit setup stays off the main thread. Kotlin's
     * default synchronized lazy makes a main-thread read made meanwhile wait for that same
     * instance instead of creating a second one.
     */
    fun loadTextRecognizerAsync() {
        // Initialize the lazy text recognizer on a background thread
        CoroutineScope(Dispatchers.Main).launch(Dispatchers.IO) {
            // Accessing the property triggers the lazy initialization
            textRecognizer
        }
    }


}
