/*
 * Gets a receipt image, either from an image shared to the app or from the camera, and uploads it
 * after the user confirms it. onCreate requests any missing camera or storage permission. Once
 * permission is granted, startImageCapture opens the preview fragment directly for a shared image,
 * or the capture fragment otherwise. When the preview is accepted, the image is written to a temp
 * JPEG and ReceiptConfirmationActivity is launched. Its result supplies the memo and name for
 * startUpload. This activity's own intent holds the shared state (file, content type, needs-match
 * flag, success flag), and finishupActivity returns that intent through setResult.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.ImageData
import com.intuit.mobilelib.imagecapture.ImagePreviewListener
import com.intuit.mobilelib.imagecapture.fragment.ImageCaptureFragment
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.ImagePreviewFragment
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.ScanbotSDKInitializer
import com.intuit.qbes.mobilescanner.ErrorAndWarningHandler
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.analytics.WorkflowUtil
import com.intuit.qbes.mobilescanner.logging.APMLogLevel
import com.intuit.qbes.mobilescanner.logging.APMLogger
import com.intuit.qbes.mobilescanner.snapnstore.realm.PermissionsDialogFragment
import com.intuit.qbes.mobilescanner.snapnstore.util.CommonUtils
import com.intuit.qbes.mobilescanner.snapnstore.util.FileIOUtils
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import kotlin.jvm.JvmStatic
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import retrofit2.Response

/**
 * Receives the confirmation dialog's positive, negative and cancel callbacks and the permissions
 * dialog's settings callback; these are implemented at the end of the class.
 */
class ImageCaptureActivity : AppCompatActivity(), ReceiptConfirmationDialogFragment.ReceiptConfirmationDialogListener,
    PermissionsDialogFragment.PermissionsDialogListener {
    /**
     * Stays null until setupImageCaptureListener runs, which the shared-image path skips;
     * ensureImageCaptureReady relies on that null to know it must initialise capture.
     */
    private var imageCaptureListener: com.intuit.mobilelib.imagecapture.ImageCaptureListener? = null
    /**
     * Given to every preview fragment, and reused by onActivityResult for the retake result code.
     */
    private var imagePreviewListener: ImagePreviewListener? = null
    /**
     * Holds only the most recently shown dialog, so hideProgressDialog dismisses that one alone.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Assigned at the end of onCreate, after startImageCapture may already have run; only
     * startUpload adds to it, and that runs later from onActivityResult.
     */
    private lateinit var compositeDisposable: CompositeDisposable
    /**
     * Set from the confirmation screen's result and later passed to the success dialog as
     * "receipt_name".
     */
    private var fileName: String = ""
    private val docServiceClient: DocServiceClient = DocServiceClient()

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_receipt)

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Collects only the permissions not yet granted. For example, with camera granted and
        // storage denied, the request array holds just READ_EXTERNAL_STORAGE; when the list is
        // empty, capture starts without a request.
        val permissionsNeeded = mutableListOf<String>()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(Manifest.permission.CAMERA)
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            permissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (permissionsNeeded.isEmpty()) {
            startImageCapture()
        } else {
            ActivityCompat.requestPermissions(
                this, permissionsNeeded.toTypedArray(),
                kRequestCodeAllowCameraStoragePermission
            )
        }

        compositeDisposable = CompositeDisposable()
    }

    // Should only be called after permission is granted
    private fun startImageCapture() {
        // A send intent whose type is "image/png" goes to the preview path; any other type, or no
        // type, falls through to the camera.
        val intent: Intent = intent
        if (Intent.ACTION_SEND == intent.action && intent.type != null) {
            if ((intent.type)!!.startsWith("image/")) {
                handleSendImage(intent) // Handle single image being sent
                return
            }
        }
        setupImageCapture()
    }

    /**
     * If EXTRA_STREAM is absent, nothing happens. Otherwise the needs-match extra is forced to
     * true on this activity's intent, so onStop clears temp files when finishing. No capture
     * listener is created here.
     */
    private fun handleSendImage(intent: Intent) {
        (intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))?.let {
            ImageCaptureInitializer.setConfig(application, ReceiptCaptureConfig())
            intent.putExtra(kIntentExtraNeedsMatch, true)
            ReceiptCaptureHelper.setupAnalyticsUUID(applicationContext)
            setupImagePreviewListener()
            displayImagePreviewFragment(ImageData(it))
        }
    }

    /**
     * commitAllowingStateLoss keeps this from throwing when it is called from the permission
     * callback after state has been saved.
     */
    private fun handlePermissionsInterface() {
        val permissionsDialogFragment =
            PermissionsDialogFragment()
        val fragmentManager: androidx.fragment.app.FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(permissionsDialogFragment, "permissions_confirmation")
        fragmentTransaction.commitAllowingStateLoss()
    }

    public override fun onStart() {
        super.onStart()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grantResults (an interrupted request) is ignored and the activity stays as it
        // is. Every entry must be granted: [GRANTED, DENIED] counts as denied.
        if (kRequestCodeAllowCameraStoragePermission == requestCode && grantResults.isNotEmpty()) {
            var isPermissionGrantedByUser: Boolean = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isPermissionGrantedByUser = false
                }
            }
            if (isPermissionGrantedByUser) {
                startImageCapture()
            } else {
                // On API 30 and above, a denial shows the permissions dialog, which can send the
                // user to settings; on older APIs the activity just finishes.
                if (SDK_INT >= Build.VERSION_CODES.R) {
                    handlePermissionsInterface()
                } else{
                    finishupActivity()
                }
            }
        }
    }

    override fun onStop() {
        // Temp files are cleared only when the activity is really finishing (not recreated) and
        // the launch intent asked for matching.
        if(isFinishing){
            val intent: Intent = intent
            if (requiresAutoMatch(intent)) {
                FileIOUtils.clearTempFiles()
            }
        }
        super.onStop()
    }

    override fun onDestroy() {
        // Dismissing avoids a leaked dialog window, and disposing drops any pending upload
        // subscription so its callbacks no longer run.
        hideProgressDialog()
        compositeDisposable.dispose()
        super.onDestroy()
    }

    /**
     * Library initialisation is skipped when it has already happened. The listeners are created
     * before the fragment is shown because the fragments receive them when they are created.
     */
    private fun setupImageCapture() {

        if (!ScanbotSDKInitializer.isInitialized()) {
            ImageCaptureInitializer.initialize(application)
            ImageCaptureInitializer.setConfig(application, ReceiptCaptureConfig())
        }
        ReceiptCaptureHelper.setupAnalyticsUUID(applicationContext)
        setupImageCaptureListener()
        setupImagePreviewListener()
        showImageCaptureFragment()
    }

    private fun showImageCaptureFragment() {
        // In case of fragment recreation due to orientation change, use the valid
        // fragment instance
        if (null != findViewById<View>(R.id.fragment_image_capture_container)) {
            // After recreation, an existing preview fragment is kept; passing null only rebinds
            // the listener to it.
            if (null == supportFragmentManager.findFragmentByTag(IMAGE_PREVIEW_FRAGMENT_TAG)) {
                displayImageCaptureFragment()
            } else {
                // In case of preview fragment retrieve the imageData and show it.
                displayImagePreviewFragment(null)
            }
        }
    }

    private fun setupImageCaptureListener() {
        imageCaptureListener = object : com.intuit.mobilelib.imagecapture.ImageCaptureListener {
            override fun onImageCaptureDone(imageData: ImageData) {
                displayImagePreviewFragment(imageData)
            }

            // Finishes without setResult, so the caller gets the default result.
            override fun onImageCaptureCancel() {
                finish()
            }

            override fun onImageCaptureInitializationFailure(e: Exception) {

            }
        }
    }

    private fun setupImagePreviewListener() {
        imagePreviewListener = object : ImagePreviewListener {
            // The metrics key suffix comes from the image URI path: "/x/scan.png" gives ".png", a
            // path with no dot gives ".none", and a null URI (camera capture) gives ".captured".
            override fun onImagePreviewDone(imageData: ImageData) {
                var metricsKey: String

                if (imageData?.imageURI == null)
                    metricsKey = WorkflowUtil.imageStartUpload() + ".captured"
                else {
                    // Get the extension and store it as the key
                    val lastIndexOf = imageData.imageURI.path!!.lastIndexOf('.')
                    if (lastIndexOf != -1) {
                        metricsKey = WorkflowUtil.imageStartUpload() + imageData.imageURI.path?.substring(lastIndexOf)
                    } else {
                        metricsKey = WorkflowUtil.imageStartUpload() + ".none"
                    }

                }
                // Calling the addCustomMetrics API to track the number of scans and its
                // extension type
                APMLogger.getInstance().addCustomMetrics(metricsKey, 1)

                // Whatever the source, the bytes are saved as a JPEG temp file. A null file means
                // nothing further happens.
                val imageFile = FileIOUtils.createTempFileForType("image/jpeg")
                imageFile?.let {
                    val sink = it.sink().buffer()
                    // On write failure the method returns before the confirmation screen launches;
                    // finally still closes the sink.
                    try {
                        sink.write(imageData.imageData)
                        // The file and its content type are kept on this activity's intent, and
                        // onActivityResult reads them back when the upload starts.
                        setFile(it)
                        setFileContentType("image/jpeg")
                    } catch (e: IOException) {
                        APMLogger.getInstance().logMessage(APMLogLevel.INFO, "Image write failed: " + e.message, null)
                        return
                    } finally {
                        sink.close()
                    }
                    runOnUiThread {

                        // requestCodeRCError routes the confirmation screen's result to
                        // onActivityResult.
                        startActivityForResult(
                            ReceiptConfirmationActivity.buildIntent(
                                baseContext,
                                Uri.fromFile(it)
                            ), requestCodeRCError
                        )
                    }

                }
            }

            // Cancelling the preview is treated exactly like retaking.
            override fun onImageCaptureCancel() {
                onImagePicRetake()
            }

            // Needed on the shared-image path, where no capture listener exists yet.
            override fun onImagePicRetake() {
                cleanupRetainInstanceFragment(IMAGE_PREVIEW_FRAGMENT_TAG)
                ensureImageCaptureReady()
                displayImageCaptureFragment()
            }
        }
    }

    /**
     * Initialises capture and its listener only when the listener is missing, so repeated retakes
     * do not rebuild it.
     */
    private fun ensureImageCaptureReady() {
        if (imageCaptureListener == null) {
            if (!ScanbotSDKInitializer.isInitialized()) {
                ImageCaptureInitializer.initialize(application)
                ImageCaptureInitializer.setConfig(application, ReceiptCaptureConfig())
            }
            setupImageCaptureListener()
        }
    }

    private fun showErrorDialog(userMessage: String) {
        // Dismissing the error dialog finishes the activity.
        ErrorAndWarningHandler().errorDialogue(
            this,
            userMessage,
            null,
            DialogInterface.OnDismissListener {
                finish()
            })
    }

    private fun showProgressDialog(progressString: String) {

        progressDialog = ProgressDialog(this, R.style.ProgressDialogStyle).apply {
            setTitle("Upload ${CommonUtils.attachDocType.capitalize()}")
            setMessage(progressString)
            isIndeterminate = true
            show()
        }
    }

    private fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun onUploadFailure(userMessage: String) {
        // The failure flag is written before the dialog appears, so the intent returned on finish
        // reflects it.
        setSuccess(false)
        runOnUiThread {
            showErrorDialog(userMessage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Result code 100 means retake and 101 means upload; any other code is ignored.
        if (requestCode == requestCodeRCError) {
            when (resultCode) {
                100 -> {
                    imagePreviewListener?.onImagePicRetake()
                }

                101 -> {
                    // Both "memo" and "fileName" must be present as Strings; otherwise the casts
                    // throw.
                    val memoContent: String = data?.extras?.get("memo") as String

                    fileName = data?.extras!!.get("fileName") as String;
                    // The file and content type come from this activity's intent, set in
                    // onImagePreviewDone, not from the returned data.
                    val imageFile = getFileFromIntent(intent)

                    val contentType = getFileContentType(intent)
                    startUpload(imageFile, contentType, memoContent, fileName)
                }
                else -> {
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The tag argument is not used; only the message is logged, then the success metric and dialog
     * follow.
     */
    private fun handleSuccessResponse(tag: String, msg: String) {
        APMLogger.getInstance().logMessage(APMLogLevel.INFO, msg, null)
        APMLogger.getInstance().addCustomMetrics(WorkflowUtil.imageUploadSuccess(), 1)
        onUploadSuccess()
    }

    /**
     * Logs the message and records the failure metric, then marks failure and shows userMessage in
     * an error dialog.
     */
    private fun handleFailureResponse(tag: String, msg: String, userMessage: String) {
        APMLogger.getInstance().logMessage(APMLogLevel.INFO, msg, null)
        APMLogger.getInstance().addCustomMetrics(WorkflowUtil.imageUploadFailure(), 1)
        onUploadFailure(userMessage)
    }

    /**
     * Removes the preview, shows a progress dialog, and uploads with a fresh session UUID. A
     * response with no error body counts as success; a network exception or an error response
     * counts as failure.
     */
    private fun startUpload(image: File, contentType: String?, memo: String?, fileName: String) {
        // Calling the APM API to add the custom matric for log the number of
        // recipt upload until this method we have stored the image locally
        APMLogger.getInstance().addCustomMetrics(WorkflowUtil.imageStartUpload(), 1)
        var uploadType = CommonUtils.attachDocType
        cleanupRetainInstanceFragment(IMAGE_PREVIEW_FRAGMENT_TAG)

        runOnUiThread {
            showProgressDialog("Uploading $uploadType...")
        }

        ///get uuid for use
        val sessionUUId = ReceiptCaptureHelper.generateNewSessionUUID()

        compositeDisposable.add(
            docServiceClient.uploadReceiptImage(
                image,
                contentType,
                sessionUUId,
                true,
                true,
                "US",
                memo,
                fileName
            ).subscribe(
                consumer@{ completable: Response<ResponseBody> ->
                    hideProgressDialog()

                    // A 2xx response has no error body and takes the success path; a 500 has one
                    // and takes the failure path.
                    if (completable.errorBody() == null) {
                        handleSuccessResponse(
                            ImageCaptureActivity::class.java.simpleName,
                            "Response: $completable"
                        )
                    } else {
                        handleFailureResponse(
                            ImageCaptureActivity::class.java.simpleName,
                            "Http error code: $completable", String.format(
                                getResources()
                                    .getString(R.string.uploadFailerrorMsg), uploadType.capitalize()
                            )
                        )
                    }
                },
                consumer@{ throwable: Throwable ->
                    hideProgressDialog()

                    // Matches by exact class name, so only UnknownHostException itself gets the
                    // connection message; any other throwable gets the generic upload message.
                    if (throwable.javaClass.canonicalName == "java.net.UnknownHostException") {
                        handleFailureResponse(
                            ImageCaptureActivity::class.java.simpleName,
                            (("Upload " + uploadType.capitalize()) + " API Exception" + throwable.message),
                            getString(R.string.ConErrorMsg1)
                        )
                    } else {
                        handleFailureResponse(
                            ImageCaptureActivity::class.java.simpleName,
                            (("Upload " + uploadType.capitalize()) + " API Exception" + throwable.message),
                            String.format(
                                getResources().getString(R.string.uploadFailerrorMsg),
                                uploadType.capitalize()
                            )
                        )
                    }
                }
            )
        )
    }

    companion object {

        private val TAG = ImageCaptureActivity::class.java.simpleName
        /**
         * The two request codes keep the permission callback and the confirmation-screen result
         * apart.
         */
        private const val kRequestCodeAllowCameraStoragePermission: Int = 12
        private const val requestCodeRCError: Int = 11
        private const val IMAGE_CAPTURE_FRAGMENT_TAG = "image_capture_fragment"
        private const val IMAGE_PREVIEW_FRAGMENT_TAG = "image_preview_fragment"
        private const val kIntentExtraNeedsMatch = "IntentExtraNeedsAction"
        private const val kResultExtraFile = "ResultExtraFile"
        private const val kResultExtraFileContentType = "ResultExtraFileContentType"
        private const val kResultExtraUploadSuccess = "ResultExtraUploadSuccess"
        private const val memo = "ResultExtraMemoDescription"

        /**
         * needsMatch decides whether onStop clears temp files when the activity finishes.
         */
        @JvmStatic
        fun buildLaunchIntent(context: Context, needsMatch: Boolean): Intent {
            val intent: Intent = Intent(context, ImageCaptureActivity::class.java)
            intent.putExtra(kIntentExtraNeedsMatch, needsMatch)
            return intent
        }

        /**
         * Throws if the file extra is missing, because null cannot be cast to File.
         */
        fun getFileFromIntent(data: Intent): File {
            return data.extras?.get(kResultExtraFile) as File
        }

        fun getFileContentType(data: Intent): String? {
            return data.getStringExtra(kResultExtraFileContentType)
        }

        /**
         * Returns false when the extra was never set.
         */
        fun requiresAutoMatch(intent: Intent): Boolean {
            return intent.getBooleanExtra(kIntentExtraNeedsMatch, false)
        }
    }


    /**
     * The File is stored as a Serializable extra on the intent that finishupActivity returns.
     */
    public fun setFile(image: File) {
        intent.putExtra(kResultExtraFile, image)
    }

    fun setFileContentType(contentType: String) {
        intent.putExtra(kResultExtraFileContentType, contentType)
    }

    /**
     * Every path through here returns RESULT_OK; the upload-success extra, when set, tells the
     * outcomes apart.
     */
    private fun finishupActivity() {
        setResult(Activity.RESULT_OK, intent)
        cleanupRetainInstanceFragment(IMAGE_PREVIEW_FRAGMENT_TAG)
        finish()
    }

    fun displayImageCaptureFragment() {


        val imageCaptureFrag =
            supportFragmentManager.findFragmentByTag(IMAGE_CAPTURE_FRAGMENT_TAG)
        val imagePreviewFragment =
            supportFragmentManager.findFragmentByTag(IMAGE_PREVIEW_FRAGMENT_TAG)
        // A new capture fragment replaces the container when none exists or the preview is
        // showing; otherwise the existing one only gets the current listener.
        if (imageCaptureFrag == null || (imagePreviewFragment != null && imagePreviewFragment.isVisible)) {
            val ft = supportFragmentManager.beginTransaction()
            val newImageCaptureFragment =
                ImageCaptureFragment()
            newImageCaptureFragment.setImageCaptureListener(imageCaptureListener, false)
            ft.replace(
                R.id.fragment_image_capture_container,
                newImageCaptureFragment,
                IMAGE_CAPTURE_FRAGMENT_TAG
            )
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // commitNow puts the fragment in place before this method returns.
            ft.commitNowAllowingStateLoss()
        } else {
            (imageCaptureFrag as ImageCaptureFragment).setImageCaptureListener(
                imageCaptureListener,
                false
            )
        }
    }

    /**
     * A null imageData is used when the call is only meant to rebind the listener to an existing
     * preview.
     */
    private fun displayImagePreviewFragment(imageData: ImageData?) {
        val args: Bundle = Bundle()
        args.putSerializable("imageData", imageData)
        var imagePreviewFragment =
            supportFragmentManager.findFragmentByTag(IMAGE_PREVIEW_FRAGMENT_TAG)
        // A new fragment is created only when none exists and the activity is neither finishing
        // nor destroyed; otherwise the listener is reattached to an existing ImagePreviewFragment.
        if (imagePreviewFragment == null && !isFinishing && !supportFragmentManager.isDestroyed) {
            imagePreviewFragment =
                ImagePreviewFragment()
            imagePreviewFragment.arguments = args
            val frag = imagePreviewFragment
            imagePreviewListener?.let { frag.setImagePreviewListener(it) }
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(
                R.id.fragment_image_capture_container,
                imagePreviewFragment,
                IMAGE_PREVIEW_FRAGMENT_TAG
            )
            ft.commitAllowingStateLoss()
        } else {
            if (imagePreviewFragment is ImagePreviewFragment) {
                imagePreviewListener?.let { imagePreviewFragment.setImagePreviewListener(it) }
            }
        }
    }

    /**
     * Removes the fragment with the given tag if it is present; the removal is committed
     * asynchronously and without a state-loss check.
     */
    fun cleanupRetainInstanceFragment(fragmentTag: String) {

        val ft = supportFragmentManager.beginTransaction()

        val imageCaptureFrag =
            supportFragmentManager.findFragmentByTag(fragmentTag)

        if (imageCaptureFrag != null) {
            ft.remove(imageCaptureFrag)
                .commitAllowingStateLoss()
        }
    }

    /**
     * Marks success on the intent, then shows the confirmation dialog with the uploaded file's
     * name.
     */
    private fun onUploadSuccess() {
        setSuccess(true)

        val bundle = Bundle()
        bundle.putString("receipt_name", fileName)

        val dialog: DialogFragment = ReceiptConfirmationDialogFragment()
        dialog.setArguments(bundle)
        val fragmentManager: androidx.fragment.app.FragmentManager = supportFragmentManager
        val fragmentTransaction: FragmentTransaction =
            fragmentManager.beginTransaction()
        fragmentTransaction.add(dialog, "receipt_confirmation")
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun setSuccess(isSuccess: Boolean) {
        intent.putExtra(kResultExtraUploadSuccess, isSuccess)
    }

    /**
     * Opens the receipt history screen; this activity is not finished here.
     */
    public override fun onDialogPositiveClick(dialog: DialogFragment) {
        val showHistoryIntent: Intent = DownLoadReceiptListActivity.buildIntent(
            this@ImageCaptureActivity,
            true
        )
        showHistoryIntent.putExtra("HistoryScreenAfterUpload", true)
        startActivity(showHistoryIntent)
    }

    /**
     * Returns to the camera so another receipt can be captured.
     */
    public override fun onDialogNegativeClick(dialog: DialogFragment) {
        ensureImageCaptureReady()
        showImageCaptureFragment()
    }

    override fun onDialogCancelClick(dialog: DialogFragment) {
        finishupActivity()
    }

    /**
     * Opens this app's system settings page and finishes with the current result intent.
     */
    override fun onDialogSettingClick(dialog: DialogFragment) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
        finishupActivity()
    }
}
