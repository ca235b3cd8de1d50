/*
 * Shows one full-size image whose URL arrives in the "imageurl" intent extra, loading it with
 * Glide.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager

class ImageDetailActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imagedetail)

        var authorizationClient = AuthManager.getInstance().authorizationClient
        var intuit_auth_header =
            authorizationClient.webRequestAuthorizationHeaders["Authorization"]

        // DownloadImagesListAdapter fills this extra from GlideUrl.toStringUrl of the full-size
        // image.
        val imgURL: String? = intent.getStringExtra("imageurl")

        // Builds the headers again when the screen opens; without an Authorization value,
        // Headers.DEFAULT is used and no custom headers are sent.
        val glideUrl = GlideUrl(imgURL, if (intuit_auth_header != null) LazyHeaders.Builder()
            .addHeader("intuit_offeringid", "YOUR_OFFERING_ID")
            .addHeader("Authorization", intuit_auth_header).addHeader("intuit_realmid",
                DocServiceConstants.selectedRealmId).build() else Headers.DEFAULT)

        val imageView = findViewById<ImageView>(R.id.photoView)
        Glide.with(this)
            .load(glideUrl)
            .into(imageView)
    }
}
