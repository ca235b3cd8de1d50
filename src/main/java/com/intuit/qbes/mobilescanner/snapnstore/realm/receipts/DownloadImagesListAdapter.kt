/*
 * Shows a RecyclerView list that mixes category headings and uploaded receipt entries, picking the
 * row kind for each position from its DownloadImagesDataHolder. getItemViewType picks the kind,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. Each receipt
 * row loads a medium-size thumbnail through Glide using a request with authorization headers.
 * Tapping a receipt row opens ImageDetailActivity with the full-size image URL. Only the URL
 * string goes into the intent, so that activity builds the request headers again itself.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.analytics.AnalyticsUtil
import com.intuit.qbes.mobilescanner.analytics.WorkflowUtil
import com.intuit.qbes.mobilescanner.snapnstore.authorization.AuthManager

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * getItemCount and both binders read imageDetailsArray directly by position, so this list is
 * exactly what the RecyclerView shows.
 */
class DownloadImagesListAdapter(private val context: Context,
                                private var imageDetailsArray: ArrayList<DownloadImagesDataHolder>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Used only through setProgressIndicatorVisible, which does nothing while this is null.
     */
    private var progressDialog: ProgressDialog? = null
    private val TAG: String = "DownloadImagesListAdapter"


    /**
     * value is the int that getItemViewType returns and that onCreateViewHolder and
     * onBindViewHolder compare against.
     */
    enum class ITEMTYPE private constructor(val value: Int) {
        TYPE_RECEIPT(1),
        TYPE_CATEGORY(2);
    }


    class UploadImagesListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var itemBaseLayout: ConstraintLayout = itemView.findViewById(R.id.itemBaseLayout)
        var imageDownload: ImageView = itemView.findViewById(R.id.uploadedReceiptImg)
        var imageName: TextView = itemView.findViewById(R.id.uploadImageName)
        var uploadTime: TextView = itemView.findViewById(R.id.uploadTimeView)
    }

    class CategoryListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var categoryName: TextView = itemView.findViewById(R.id.categoryName)
    }

    /**
     * Any view type other than TYPE_RECEIPT's value gets the category layout and holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == ITEMTYPE.TYPE_RECEIPT.value) {
            val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_receiptdownload_list, parent, false)
            return UploadImagesListViewHolder(view)
        } else {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_receiptdownload_category_list, parent, false)
            return CategoryListViewHolder(view)
        }
    }

    @RequiresApi(Build.VERSION_CODES.N)
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val downloadImagesDataHolder = imageDetailsArray[position]

            // The cast below matches onCreateViewHolder, which made a CategoryListViewHolder for
            // every non-receipt type.
            if(holder.itemViewType == ITEMTYPE.TYPE_CATEGORY.value) {
                (holder as CategoryListViewHolder).categoryName.setText(downloadImagesDataHolder.categoryName)
            }else {
                val imageName = downloadImagesDataHolder.uploadedImageName
                val fileContent = downloadImagesDataHolder.srcLocator
                val uploadDate = downloadImagesDataHolder.uploadDate
                var formattedDate = ""
                // uploadDate is a string read as epoch milliseconds, and DateFormat.format accepts
                // the Long as a Number. If the string is not numeric, for example "pending",
                // toLong throws and the raw text is shown after "Uploaded on: " instead.
                try {
                    formattedDate = SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault()).format(
                        downloadImagesDataHolder.uploadDate.toLong()
                    )
                } catch (exception: Exception) {
                    formattedDate = downloadImagesDataHolder.uploadDate
                }
                // The full-size image URL is the service base plus the holder's srcLocator. It is
                // used for the click-through and, with a suffix added, for the thumbnail.
                var imageUrl = "https://files.service.example/v2/"
                imageUrl = imageUrl + fileContent
                (holder as UploadImagesListViewHolder).imageName.setText(imageName)
                holder.imageName.textSize = 18f
                holder.uploadTime.setText("Uploaded on: " + formattedDate)
                holder.uploadTime.textSize = 12f

                // The Authorization value is read at bind time rather than stored in the adapter.
                var authorizationClient = AuthManager.getInstance().authorizationClient
                var intuit_auth_header =
                    authorizationClient.webRequestAuthorizationHeaders["Authorization"]

                Log.d("TAG", "Image Url : " + imageUrl);
                // When there is no Authorization header, Headers.DEFAULT is used and none of the
                // three custom headers are sent. Otherwise the token goes out with a fixed
                // offering id and the currently selected realm id.
                val glideUrl = GlideUrl(imageUrl, if (intuit_auth_header != null) LazyHeaders.Builder()
                    .addHeader("intuit_offeringid", "YOUR_OFFERING_ID")
                    .addHeader("Authorization", intuit_auth_header).addHeader("intuit_realmid",
                        DocServiceConstants.selectedRealmId).build() else Headers.DEFAULT)


                // Medium-size thumbnail of the image, shown in the list

                val thumbnailUrlString  = "$imageUrl/thumbnails?type=medium"
                // Uses the same header rules as glideUrl but points at the thumbnail path, so the
                // list downloads only the medium rendition.
                val thumbnailGlideUrl = GlideUrl(thumbnailUrlString, if (intuit_auth_header != null) LazyHeaders.Builder()
                    .addHeader("intuit_offeringid", "YOUR_OFFERING_ID")
                    .addHeader("Authorization", intuit_auth_header).addHeader("intuit_realmid",
                        DocServiceConstants.selectedRealmId).build() else Headers.DEFAULT)

                // Glide is used to load image.
                Glide.with(context).load(thumbnailGlideUrl)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .placeholder(R.drawable.ic_camera_outline)
                    .priority(Priority.HIGH)
                    .error(R.drawable.ic_camera_outline)
                    .listener(object : RequestListener<Drawable> {
                        // Hides the progress dialog when a thumbnail fails, including a failure
                        // from the 3000 ms timeout set below.
                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            setProgressIndicatorVisible(false);

                            // Returning false lets Glide go on to show the error drawable.
                            return false
                        }

                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {

                            // Returning false leaves Glide to place the drawable into the
                            // ImageView as usual.
                            return false
                        }
                    }).apply(RequestOptions.timeoutOf(3000))
                    .into(holder.imageDownload)

                // The listener is replaced on every bind, so a recycled row opens the image it
                // currently shows.
                holder.itemBaseLayout.setOnClickListener(object : View.OnClickListener {
                    @Override
                    override fun onClick(view: View?) {
                        AnalyticsUtil.Track(WorkflowUtil.analyticsThumbnailClick());
                        val intent = Intent(context, ImageDetailActivity::class.java)
                        // Only the URL string is passed, so the detail screen needs an
                        // Authorization header to be available when it opens.
                        intent.putExtra("imageurl", glideUrl.toStringUrl())
                        context.startActivity(intent)
                    }
                })
            }

    }

    private fun setProgressIndicatorVisible(showProgress: Boolean) {
        if (showProgress) {
            progressDialog?.let { it.show() }
        } else {
            progressDialog?.let { it.hide() }
        }
    }

    /**
     * A holder whose isEmpty() returns true becomes a category heading, and every other holder
     * becomes a receipt row.
     */
    override fun getItemViewType(position: Int): Int {
        val downloadImagesDataHolder = imageDetailsArray[position]
        return if (downloadImagesDataHolder.isEmpty()) {
            ITEMTYPE.TYPE_CATEGORY.value
        } else {
            ITEMTYPE.TYPE_RECEIPT.value
        }
    }

    override fun getItemCount(): Int {
        return imageDetailsArray.size
    }
}
