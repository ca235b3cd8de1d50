/*
 * Shows a captured receipt image for confirmation, lets the user edit a file name and memo, and
 * reports the choice back to the launching activity through a result code. buildIntent passes the
 * image path in and onCreate fills the views. When the user is signed in, the upload button
 * returns kResultCodeUpload with memo and fileName extras; otherwise it opens the main activity
 * with a login flag. Back press and the close icon both return kResultCodeRetake, and a successful
 * logout through AuthManager ends in the main activity.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.intuit.qbes.mobilescanner.PRCMainActivity
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil
import com.intuit.qbes.mobilescanner.analytics.WorkflowUtil
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager
import com.intuit.qbes.mobilescanner.snapnstore.authorization.LogoutListener
import com.intuit.qbes.mobilescanner.snapnstore.util.CommonUtils
import com.intuit.qbes.mobilescanner.snapnstore.util.FileIOUtils
import com.intuit.spc.authorization.handshake.AuthorizationState

import kotlin.reflect.KClass

class ReceiptConfirmationActivity : AppCompatActivity(), LogoutListener {

    private val TAG: KClass<ReceiptConfirmationActivity> = ReceiptConfirmationActivity::class
    lateinit var fileName: EditText
    lateinit var memoValue: EditText

    /**
     * The result is set before super, because the default back handling finishes the activity and
     * a result set after that would not reach the caller.
     */
    override fun onBackPressed() {
        setResultToRetake()
        super.onBackPressed()
    }

    private fun setResultToUpload(intent: Intent) {
        setResult(kResultCodeUpload, intent)
    }

    private fun setResultToRetake() {
        setResult(kResultCodeRetake)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_receipt_confirmation)

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(false)

        supportActionBar?.setTitle(0) //remove title text

        val attachDocType = CommonUtils.attachDocType
        findViewById<TextView>(R.id.receiptDetailsTitle).setText(String.format(resources.getString(R.string.receiptDetailsLabel), attachDocType.capitalize()))
        val fileLocation = intent.getStringExtra(kConfirmReceiptImageUri)
        // The extra holds a plain path from buildIntent, so Uri.parse yields a Uri with no scheme;
        // a missing or empty value closes the screen.
        if (!fileLocation.isNullOrEmpty()) {
            val rcImageView = findViewById<ImageView>(R.id.rcConfirmImage)
            rcImageView.setImageURI(Uri.parse(fileLocation))
        } else {
            //something is wrong, close this screen
            finish()
        }
        // The temp file only supplies a default name; if creation returns null, the name field
        // stays empty.
        val tmpFile = FileIOUtils.createTempFileForType("image/jpeg")
        val fileNameValue = tmpFile?.name
        fileName = findViewById(R.id.editImageName)
        fileName.setText(fileNameValue)

        memoValue = findViewById(R.id.memoEdittext)
        memoValue.hint = String.format(resources.getString(R.string.you_can_add_image_description_here), attachDocType, attachDocType)

        findViewById<Button>(R.id.upload).setOnClickListener {

            val name = fileName.text.toString()
            val memo = memoValue.text.toString()

            if (memo.isNotEmpty()) {
                AnalyticsUtil.Track(WorkflowUtil.analyticsImageAddDetails())
            }

           val authMgr = AuthManager.getInstance()
           // When signed out, the memo and name travel to the main activity with showOIILogin set,
           // and this screen stays open without setting a result.
           if(authMgr.authorizationClient.authorizationState == AuthorizationState.SIGNED_IN) {

               AnalyticsUtil.Track(
                       WorkflowUtil.analyticsImageUploadSuccess()
               )

               val receiptUploadIntent = Intent(this, ImageCaptureActivity::class.java)
               receiptUploadIntent.putExtra("memo", memo)
               receiptUploadIntent.putExtra("fileName", name)
               setResultToUpload(receiptUploadIntent)
               finish()
           } else {
               val iIntent = Intent(this, PRCMainActivity::class.java)
               iIntent.putExtra("memo", memo)
               iIntent.putExtra("fileName", name)
               iIntent.putExtra("showOIILogin", true)
               startActivity(iIntent)
           }
        }

        findViewById<ImageView>(R.id.memoClose).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared right after the simulated click, so each time it is set it triggers
        // one upload attempt.
        if (DocServiceConstants.autoUpload) {
            findViewById<Button>(R.id.upload).performClick()
            DocServiceConstants.autoUpload = false
        }
    }

    /**
     * User clicked Sign Out.
     */
    fun onSignout() {
        // Completion arrives through the LogoutListener callbacks, and only success navigates.
        AuthManager.getInstance().logoutAsync(this)
    }

    /**
     * sign out
     */
    override fun onLogoutSuccess() {
        startActivity(Intent(this, PRCMainActivity::class.java))
        finish()
    }

    fun onAbout() {
    }

    override fun onLogoutFailure(failureInfo: Any?) {
    }

    companion object {
        /**
         * These custom codes differ from RESULT_OK and RESULT_CANCELED, so the caller can tell
         * retake from upload.
         */
        const val kResultCodeRetake = 100
        const val kResultCodeUpload = 101
        const val kConfirmReceiptImageUri = "ImageReceiptUri"

        @JvmStatic
        fun buildIntent(context: Context, imageUri: Uri): Intent {
            val intent = Intent(context, ReceiptConfirmationActivity::class.java)
            intent.putExtra(kConfirmReceiptImageUri, imageUri.path)
            return intent
        }
    }
}
