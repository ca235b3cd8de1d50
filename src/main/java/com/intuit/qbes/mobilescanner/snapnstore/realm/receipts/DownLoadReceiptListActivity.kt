/*
 * Pages through the document search PAGE_SIZE results at a time, using the number of documents
 * already received as the next offset, and turns each hit into rows for DownloadImagesListAdapter.
 * The scroll listener asks for a page whenever the last row shows. The loading and allLoaded flags
 * limit this to one request at a time and stop it after a short page. Day headers share the list
 * with documents, and lastDay persists across pages. Pending requests are dropped in onDestroy.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.intuit.qbes.mobilescanner.R
import com.intuit.qbes.mobilescanner.logging.APMLogger

import io.reactivex.disposables.CompositeDisposable

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

/**
 * Upload history: the documents of the current type that the signed-in user uploaded, newest
 * first, a page at a time from the document search (DownloadImagesListService), under a header
 * row for each day. Tapping a row opens ImageDetailActivity (DownloadImagesListAdapter).
 */
class DownLoadReceiptListActivity : AppCompatActivity() {

    /**
     * Read directly by the adapter; it holds header rows too, so its size is not the document
     * count.
     */
    private val imageDetailsArray = ArrayList<DownloadImagesDataHolder>()
    private val disposables = CompositeDisposable()
    private val imagesListService = DownloadImagesListService()
    private lateinit var adapter: DownloadImagesListAdapter
    private lateinit var message: TextView
    private lateinit var progress: ProgressBar
    /**
     * Counts documents only, never headers: after two full pages the next offset is 40.
     */
    private var documentsLoaded = 0
    /**
     * Set while a request is out and cleared on each outcome; left set, it would stop paging for
     * good.
     */
    private var loading = false
    private var allLoaded = false
    /**
     * Kept across pages so a day that continues onto the next page gets no second header.
     */
    private var lastDay: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_download_receipt_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        title = String.format(getString(R.string.snapHistoryButton), DocServiceConstants.attachmentDocType)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        message = findViewById(R.id.uploadHistoryMessage)
        progress = findViewById(R.id.uploadHistoryProgress)
        adapter = DownloadImagesListAdapter(this, imageDetailsArray)
        val list = findViewById<RecyclerView>(R.id.uploadedImagesList)
        val layoutManager = LinearLayoutManager(this)
        list.layoutManager = layoutManager
        list.adapter = adapter
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (layoutManager.findLastVisibleItemPosition() >= imageDetailsArray.size - 1) {
                    loadNextPage()
                }
            }
        })
        loadNextPage()
    }

    private fun loadNextPage() {
        if (loading || allLoaded) {
            return
        }
        loading = true
        // Null means no request was made; the offset and flags stay as they were, so the next
        // scroll retries the same page.
        val documents = imagesListService.getAllUploadedDocuments(PAGE_SIZE, documentsLoaded)
        if (documents == null) {
            loading = false
            progress.visibility = View.GONE
            showMessage(R.string.upload_history_error)
            return
        }
        disposables.add(documents.subscribe({ response ->
            loading = false
            progress.visibility = View.GONE
            // A failed status or a body without hits is an error; the offset does not move.
            val hits = response.body()?.hits?.hits
            if (!response.isSuccessful || hits == null) {
                showMessage(R.string.upload_history_error)
                return@subscribe
            }
            for (hit in hits) {
                // A hit's _source object is the document; a hit without one is read as the
                // document itself.
                addDocument(hit.asJsonObject.getAsJsonObject("_source") ?: hit.asJsonObject)
            }
            documentsLoaded += hits.size()
            // 20 hits keep paging open and 13 close it; a final page of exactly 20 costs one more
            // request that returns nothing.
            allLoaded = hits.size() < PAGE_SIZE
            adapter.notifyDataSetChanged()
            if (imageDetailsArray.isEmpty()) {
                showMessage(R.string.upload_history_empty)
            }
        }, { error ->
            loading = false
            progress.visibility = View.GONE
            APMLogger.getInstance().reportException(null, error as? Exception ?: Exception(error))
            showMessage(R.string.upload_history_error)
        }))
    }

    /** Adds a row for the document, after a header row when it was uploaded on another day than the row before. */
    private fun addDocument(document: JsonObject) {
        val holder = DownloadImagesDataHolder()
        holder.uploadedImageName = document.getAsJsonObject("commonAttributes")?.get("name")?.asString ?: ""
        holder.srcLocator = document.getAsJsonObject("sourceLocator")?.get("locator")?.asString ?: ""
        val systemAttributes = document.getAsJsonObject("systemAttributes")
        holder.owner = systemAttributes?.get("createdBy")?.asString ?: ""
        val createDate = systemAttributes?.get("createDate")?.asString ?: ""
        // A missing or unmatched createDate gives null instead of failing the whole page.
        val uploadTime = try {
            SimpleDateFormat(DocServiceConstants.dateTimePattern, Locale.US).parse(createDate)!!.time
        } catch (exception: Exception) {
            null
        }
        // Epoch milliseconds as text when the date parsed, else the raw createDate.
        holder.uploadDate = uploadTime?.toString() ?: createDate
        val day = dayHeader(uploadTime)
        // Rows come newest first, so a new label starts a new group; unparsable dates get the
        // empty label.
        if (day != lastDay) {
            val header = DownloadImagesDataHolder()
            header.categoryName = day
            imageDetailsArray.add(header)
            lastDay = day
        }
        holder.categoryName = day
        imageDetailsArray.add(holder)
    }

    private fun dayHeader(uploadTime: Long?): String {
        if (uploadTime == null) {
            return ""
        }
        // Both instants are moved to local time with the offset at the upload, then divided by
        // dayinMillisec before subtracting, so the result counts boundaries crossed, not time
        // elapsed: moments just either side of one give 1.
        val offset = java.util.TimeZone.getDefault().getOffset(uploadTime)
        val days = (System.currentTimeMillis() + offset) / DocServiceConstants.dayinMillisec -
                (uploadTime + offset) / DocServiceConstants.dayinMillisec
        return when (days) {
            0L -> getString(R.string.upload_history_today)
            1L -> getString(R.string.upload_history_yesterday)
            else -> SimpleDateFormat("MM/dd/yyyy", Locale.getDefault()).format(uploadTime)
        }
    }

    private fun showMessage(text: Int) {
        // Only an empty list shows a message, so a failed later page leaves the rows already shown
        // without notice.
        if (imageDetailsArray.isEmpty()) {
            message.setText(text)
            message.visibility = View.VISIBLE
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Disposing the pending request keeps its callbacks away from this destroyed activity's
        // views.
        disposables.clear()
        super.onDestroy()
    }

    companion object {
        private const val PAGE_SIZE = 20
        private const val kIntentExtraNeedsMatch = "NeedsMatch"

        @JvmStatic
        fun buildIntent(context: Context, needsMatch: Boolean): Intent {
            val intent = Intent(context, DownLoadReceiptListActivity::class.java)
            intent.putExtra(kIntentExtraNeedsMatch, needsMatch)
            return intent
        }
    }
}
