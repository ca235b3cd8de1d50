/*
 * Drives the batch image preview screen. It inflates one overlay layout, connects debounced button
 * taps to notify methods that forward each event to every registered listener, and switches
 * between a normal preview mode and a reorder mode. The normal mode shows the staging image, a
 * horizontal thumbnail strip and a bottom bar. The reorder mode shows a grid of draggable
 * thumbnails laid over a background grid that scrolls with it. bindPictureItems gives the
 * thumbnail adapter the caller's list and the reorder adapter a list of copies, and
 * getReorderedList reads the reorder adapter's list back. Views other than the three recycler
 * views are looked up by id on every call.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages

import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.AccessibilityHelper
import com.intuit.mobilelib.imagecapture.common.clickWithDebounce
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser
import com.intuit.mobilelib.imagecapture.config.UIConfigWrapper
import com.intuit.mobilelib.imagecapture.crop.HighlightView
import com.intuit.mobilelib.imagecapture.crop.ICImageView
import com.intuit.mobilelib.imagecapture.crop.QuadrilateralF
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.BaseImagePreviewMvcImpl
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.BatchRecyclerViewAdapter
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.BatchReorderRecyclerBackgroundViewAdapter
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.BatchReorderRecyclerViewAdapter
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.SimpleItemTouchHelperCallback
import com.intuit.mobilelib.imagecapture.widget.TypeFacedButton
import com.intuit.mobilelib.imagecapture.widget.TypeFacedTextView

import java.io.File

// region Class Definition

class BatchImagePreviewMvcImpl(
    inflater: LayoutInflater,
    parant: ViewGroup?,
    uiConfigWrapper: UIConfigWrapper,
    mvcFactory: ViewMvcFactory,
    val utils: Utils,
    val animationUtils: BatchPreviewAnimationUtils,
    val accessibilityHelper: AccessibilityHelper
) : BaseImagePreviewMvcImpl<BatchImagePreviewMvc.Listener>(inflater, parant, uiConfigWrapper),
    BatchRecyclerViewAdapter.Listener,
    BatchImagePreviewMvc, BatchReorderRecyclerViewAdapter.Listener {
// endregion

    // region Member Variables
    private val thumbnailsRecyclerView: RecyclerView
    /**
     * Holds the caller's own PictureItem list, so inserts, removals and selections in the strip go
     * through this adapter.
     */
    private val thumnailListAdapter: BatchRecyclerViewAdapter
    private val reorderThumbnailsRecyclerView: RecyclerView
    /**
     * Holds copied items; drags made through the ItemTouchHelper change this adapter's list, which
     * getReorderedList returns.
     */
    private val reorderThumnailListAdapter: BatchReorderRecyclerViewAdapter
    /**
     * Sits behind the reorder grid, has the same item count and span layout, and is scrolled by
     * the same deltas so its cells stay under the thumbnails.
     */
    private val reorderThumbnailsRecyclerBackgroundView: RecyclerView
    private val reorderThumnailListBackgroundAdapter: BatchReorderRecyclerBackgroundViewAdapter
    // endregion

    //region Constructor

    init {
        // rootView must be set before any findViewById below. attachToRoot is false, so the caller
        // adds the view to the hierarchy.
        rootView = inflater.inflate(
            R.layout.batch_sc_imagecapture_default_image_preview_overlay,
            parant, false
        )

        // Starts in the empty state: the strip stays hidden and the "no images" text shows until
        // bindPictureItems gets a non-null list.
        rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).visibility = View.GONE
        rootView.findViewById<TypeFacedTextView>(R.id.noImagesAvailableTextView).visibility =
            View.VISIBLE
        rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom).visibility =
            View.VISIBLE

        rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList).visibility =
            View.VISIBLE

        rootView.findViewById<ImageButton>(R.id.imagePreviewDelete_Button).visibility =
            View.VISIBLE

        // The reorder grid and its background start hidden; showReorderingView and
        // hideReorderingView toggle them together.
        rootView.findViewById<View>(R.id.batchImageReorderRecyclerViewLayout).visibility =  View.GONE

        rootView.findViewById<View>(R.id.batchImageReorderRecyclerViewBackgroundLayout).visibility =
            View.GONE;

        rootView.findViewById<View>(R.id.imageReorderPreviewStagingLayout).visibility =  View.GONE;

        // Both image views get the context before any bitmap is bound; the bind methods set it
        // again on each call.
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
            .setContext(context)

        rootView.findViewById<ICImageView>(R.id.imageReorderPreview_IV)
            .setContext(context)

        // Runs after inflation because configViews finds the views to style by id inside rootView.
        configViews(rootView, uiConfigWrapper)

        val imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig()
        val configValueParser = UIConfigValueParser(context)

        // The send area's background comes from the global capture config, parsed into a color,
        // not from uiConfigWrapper.
        rootView.findViewById<RelativeLayout>(R.id.batchSendLayout)
            .setBackgroundColor(configValueParser.parse(imageCaptureConfig.previewViewConfirmationButtonColor).colorID)


        rootView.findViewById<ImageButton>(R.id.imagePreviewBack_Button)
            .clickWithDebounce {
                notifyCancelBtnClicked()
            }

        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewCropModeBackButton)
            .clickWithDebounce {
                notifyCancelBtnClicked()
            }

        // Rotate uses an explicit 350 debounce, while the other buttons use the helper's default
        // interval.
        rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_Button)
            .clickWithDebounce(350) {
                notifyRotateBtnClicked()
            }

        rootView.findViewById<ImageButton>(R.id.imagePreviewCrop_Button)
            .clickWithDebounce {
                notifyCropBtnClicked()
            }

        rootView.findViewById<ImageButton>(R.id.imagePreviewDelete_Button)
            .clickWithDebounce {
                notifyDeleteBtnClicked()
            }

        rootView.findViewById<RelativeLayout>(R.id.batchSendLayout)
            .clickWithDebounce {
                notifySendBtnClicked()
            }

        rootView.findViewById<ImageButton>(R.id.imagePreviewGallery_Button)
            .clickWithDebounce {
                notifyGalleryBtnClicked()
            }

        rootView.findViewById<ImageButton>(R.id.imagePreviewReorder_Button)
            .clickWithDebounce {
                notifyReorderBtnClicked()
            }

        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewReorderingModeBackButton)
            .clickWithDebounce {
                notifyReorderCancelBtnClicked()
            }

        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewReorderingModeDoneButton)
            .clickWithDebounce {
                notifyReorderingDoneButtonClicked()
            }

        rootView.findViewById<TypeFacedButton>(R.id.imagePreviewCropModeCropButton)
            .clickWithDebounce {
                // Crop confirm reads the first highlight view. showCropPoints clears the view and
                // adds exactly one, so index 0 is the quad the user adjusted.
                val cropImageView =
                    rootView.findViewById<ICImageView>(R.id.imagePreview_IV)

                val cropQuad = cropImageView.highlightViews[0].cropQuad
                notifyCropConfirmButtonClicked(cropQuad)
            }


        // The thumbnail strip is a single horizontal row with fixed size, so item changes do not
        // trigger a relayout of the RecyclerView itself.
        thumbnailsRecyclerView = rootView.findViewById<RecyclerView>(R.id.batchRecyclerView)
        thumbnailsRecyclerView.setHasFixedSize(true)
        thumbnailsRecyclerView.layoutManager= LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        thumnailListAdapter =
            BatchRecyclerViewAdapter(this, mvcFactory)
        thumbnailsRecyclerView.adapter = thumnailListAdapter

        // The orientation is read once here. Grid shape, adapter layout and drag directions all
        // follow this value for the life of this view.
        val orientation = context.resources.configuration.orientation
        var reorderGridLayoutManger : GridLayoutManager
        var reorderGridBackgroundLayoutManger : GridLayoutManager
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            reorderGridLayoutManger = GridLayoutManager(context, 2)
            // In portrait, item 0 spans both columns and the rest take one each. For five items,
            // row one holds item 0, row two holds items 1 and 2, and row three holds items 3 and
            // 4.
            reorderGridLayoutManger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if(position == 0) 2 else 1
                }
            }

            // The background grid uses the same span rule so each background cell lines up with
            // the thumbnail above it.
            reorderGridBackgroundLayoutManger = GridLayoutManager(context, 2)
            reorderGridBackgroundLayoutManger.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return if(position == 0) 2 else 1
                }
            }
        } else  {
            // In landscape, both grids become one horizontal row with no special span for the
            // first item.
            reorderGridLayoutManger = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
            reorderGridBackgroundLayoutManger = GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
        }

        reorderThumbnailsRecyclerView = rootView.findViewById<RecyclerView>(R.id.batchReorderRecyclerView)
        reorderThumbnailsRecyclerView.setHasFixedSize(true)
        reorderThumbnailsRecyclerView.layoutManager= reorderGridLayoutManger

        reorderThumnailListAdapter =
            BatchReorderRecyclerViewAdapter(
                this,
                mvcFactory, orientation
            )
        reorderThumbnailsRecyclerView.adapter = reorderThumnailListAdapter

        //region background for dragdrop
        reorderThumbnailsRecyclerBackgroundView = rootView.findViewById<RecyclerView>(R.id.batchReorderRecyclerBackgroundView)
        reorderThumbnailsRecyclerBackgroundView.setHasFixedSize(true)
        reorderThumbnailsRecyclerBackgroundView.layoutManager= reorderGridBackgroundLayoutManger
        // Created with size 0. bindPictureItems sets the real count and notifyPictureItemRemoved
        // shrinks it.
        reorderThumnailListBackgroundAdapter =
            BatchReorderRecyclerBackgroundViewAdapter(0, orientation)
        reorderThumbnailsRecyclerBackgroundView.adapter = reorderThumnailListBackgroundAdapter
        // endregion

        val callback: ItemTouchHelper.Callback =
            SimpleItemTouchHelperCallback(reorderThumnailListAdapter, orientation);
        val touchHelper = ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(reorderThumbnailsRecyclerView);

        // Each scroll delta of the reorder grid is applied to the background. For example, a 40 px
        // horizontal scroll moves both grids by 40 px, which keeps the cells aligned.
        reorderThumbnailsRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                reorderThumbnailsRecyclerBackgroundView.scrollBy(dx, dy)
            }
        })

        //region reorder preview
        rootView.findViewById<ImageButton>(R.id.imageReorderPreviewExitButton)
            .clickWithDebounce {
                notifyReorderingPreviewImageViewExitButtonClick()
            }
        //endregion
    }
    // endregion

    // region Public Methods
    override fun announceAccessibilityReorderingPreviewImageView(pos: Int) {
        // Speaks the launch message with the item's position through the staging layout's
        // accessibility announcement.
        rootView.findViewById<View>(R.id.imageReorderPreviewStagingLayout)
            .announceForAccessibility(context.getString(R.string.reorder_preview_staging_launching_description, pos))
    }

    /**
     * A null list is ignored and leaves the current thumbnails and empty-state text unchanged.
     */
    override fun bindPictureItems(pictureItemList: List<PictureItem>?) {
        if (pictureItemList == null) return

        // The reorder adapter gets its own list of copied items, so reordering does not touch the
        // items held by the thumbnail strip.
        val pictureItemListCopy = pictureItemList.map {
            it.copy()
        }
        reorderThumnailListBackgroundAdapter.size = pictureItemList.size
        reorderThumnailListAdapter.bindPictureItemList(pictureItemListCopy)
        thumnailListAdapter.bindPictureItemList(pictureItemList)

        // Any non-null list, even an empty one, hides the "no images" text and shows the strip.
        rootView.findViewById<TypeFacedTextView>(R.id.noImagesAvailableTextView).visibility =
            View.GONE
        rootView.findViewById<RecyclerView>(R.id.batchRecyclerView).visibility =
            View.VISIBLE
    }

    override fun bindReorderImagePreviewStage(stageBitmap: Bitmap?) {
        // A null bitmap leaves the previous reorder preview image in place.
        if (stageBitmap == null) return

        rootView.findViewById<ICImageView>(R.id.imageReorderPreview_IV)
            .apply {
                setContext(this@BatchImagePreviewMvcImpl.context)
                setImageBitmap(stageBitmap)
            }
    }

    /**
     * @param stageFile -> transformed into a bitmap which is shown on the stage view.
     */
    override fun bindStageImage(stageFile: File?) {
        // Null is ignored. Otherwise the file is decoded with utils.fileToBitmap and shown on the
        // main staging view.
        if (stageFile == null) return

        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
            .apply {
                setContext(this@BatchImagePreviewMvcImpl.context)
                setImageBitmap(utils.fileToBitmap(stageFile))
            }
    }


    /**
     * configure the views of the given root view using the configured styles.
     * @param rootView: The Main rootView which can configurable based on config initialization
     * @param uiConfigWrapper : This is used to apply the configured values to the views
     */
    fun configViews(
        rootView: View,
        uiConfigWrapper: UIConfigWrapper,
    ) {
        // Each list is styled for one configurable type. The crop and top button bars share the
        // top bar color.
        val viewsToTint = listOf<View>(
            rootView.findViewById(R.id.imagePreviewCropButtonList),
            rootView.findViewById<FrameLayout>(R.id.imagePreviewTopButtonList),
        )
        uiConfigWrapper.configViews(viewsToTint, UIConfigWrapper.ConfigurableType.PreviewTopBarColor)

        val viewToTintPreviewBottomBarColor = listOf<View>(
            rootView.findViewById(R.id.imagePreviewBottomLayout),
        )
        uiConfigWrapper.configViews(viewToTintPreviewBottomBarColor, UIConfigWrapper.ConfigurableType.PreviewBottomBarColor)
        /**
         * PreviewBackgroundColor
         */
        val previewViewsToTintPreviewBackgroundColor = listOf<View>(
            rootView.findViewById<RelativeLayout>(R.id.imagePreviewRootRL),
            rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
        )
        uiConfigWrapper.configViews(previewViewsToTintPreviewBackgroundColor, UIConfigWrapper.ConfigurableType.PreviewBackgroundColor)

        val imgBackButton = rootView.findViewById<ImageButton>(R.id.imagePreviewBack_Button);
        uiConfigWrapper.configViews(listOf(imgBackButton), UIConfigWrapper.ConfigurableType.ReturnToImageCaptureImage)

        val imgRotateButton = rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_Button);
        uiConfigWrapper.configViews(listOf(imgRotateButton), UIConfigWrapper.ConfigurableType.RotateButtonImage)

        val imgCropButton = rootView.findViewById<ImageButton>(R.id.imagePreviewCrop_Button);
        uiConfigWrapper.configViews(listOf(imgCropButton), UIConfigWrapper.ConfigurableType.CropButtonImage)

        val retakeBtn = rootView.findViewById<TypeFacedButton>(R.id.imagePreviewRetake_Button)
        uiConfigWrapper.configViews(listOf(retakeBtn), UIConfigWrapper.ConfigurableType.IQMRetakeButtonColor)
        
        val doneBtn = rootView.findViewById<TypeFacedButton>(R.id.imagePreviewDone_Button)
        uiConfigWrapper.configViews(listOf(doneBtn), UIConfigWrapper.ConfigurableType.PreviewDoneButtonColor)
        
        /**
         * deleteButtonImage
         */
        val imgDeleteButton = rootView.findViewById<ImageButton>(R.id.imagePreviewDelete_Button)

        uiConfigWrapper.configViews(listOf(imgDeleteButton), UIConfigWrapper.ConfigurableType.deleteButtonImage)

        val imgReorderButton = rootView.findViewById<ImageButton>(R.id.imagePreviewReorder_Button);
        uiConfigWrapper.configViews(listOf(imgReorderButton), UIConfigWrapper.ConfigurableType.ImagePreviewReorder_Button);
    }

    /**
     * Returns the reorder adapter's pictureItemList, which reflects any drag moves made since
     * bindPictureItems.
     */
    override fun getReorderedList(): MutableList<PictureItem> {
        return reorderThumnailListAdapter.pictureItemList
    }

    /**
     * Hides the dimming overlay that showBlockingView turns on.
     */
    override fun hideBlockingView() {
        rootView.findViewById<View>(R.id.blockingView).visibility =
            View.GONE
    }

    /**
     * Hides the crop handles without removing the highlight view, so a later crop confirm can
     * still read it.
     */
    override fun hideCropPoints() {
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
            .apply {
                toggleHighlightViews(false)
            }
    }

    override fun hideProgressBar() {
        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility =
            View.GONE
    }

    /**
     * Closes the single-image reorder preview and shows the reorder grid again.
     */
    override fun hideReoderingPreviewImageView() {
        rootView.findViewById<View>(R.id.imageReorderPreviewStagingLayout).visibility =
            View.GONE
        showReorderingView()
    }

    /**
     * Hides the reordering view
     */
    override fun hideReorderingView() {
        // Restores normal preview mode: it shows the top buttons, staging image, thumbnail strip,
        // bottom bar and delete button, and hides both reorder grids. showReorderingView reverses
        // every one of these settings.
        rootView
            .findViewById<FrameLayout>(R.id.imagePreviewTopButtonList)
            .visibility = View.VISIBLE

        rootView.findViewById<View>(R.id.imagePreviewReorderButtonList)
            .visibility = View.GONE

        rootView.findViewById<View>(R.id.imagePreviewStagingLayout)
            .visibility = View.VISIBLE

        rootView
            .findViewById<RecyclerView>(R.id.batchRecyclerView)
            .visibility = View.VISIBLE

        rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom)
            .visibility = View.VISIBLE

        rootView.findViewById<ImageButton>(R.id.imagePreviewDelete_Button)
            .visibility = View.VISIBLE

        rootView.findViewById<View>(R.id.batchImageReorderRecyclerViewLayout).visibility =  View.GONE

        rootView.findViewById<View>(R.id.batchImageReorderRecyclerViewBackgroundLayout).visibility =  View.GONE
    }

    /**
     * Uses INVISIBLE rather than GONE, so the staging image keeps its space in the layout.
     */
    override fun hideStageView() {
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV).visibility = View.INVISIBLE
    }

    /**
     * Crop mode is detected purely from whether the crop button list is VISIBLE.
     */
    override val isCropTopButtonListVisible: Boolean
        get() = rootView.findViewById<View>(R.id.imagePreviewCropButtonList)
            .visibility == View.VISIBLE

    /**
     * Like the other notify methods, this calls each listener in the order held by the base
     * class's listeners collection.
     */
    fun notifyCancelBtnClicked() {
        listeners.forEach {
            it.onCancelButtonClicked()
        }
    }

    fun notifyCropBtnClicked() {
        listeners.forEach {
            it.onCropButtonClicked()
        }
    }

    /**
     * Passes the quad read from the highlight view in the crop confirm click handler.
     */
    fun notifyCropConfirmButtonClicked(cropQuad: QuadrilateralF) {
        for (listener in this.listeners) {
            listener.onCropConfirmButtonClicked(cropQuad)
        }
    }

    fun notifyDeleteBtnClicked() {
        listeners.forEach {
            it.onDeleteButtonClicked()
        }
    }

    fun notifyGalleryBtnClicked() {
        listeners.forEach {
            it.onGalleryButtonClicked()
        }
    }

    /**
     * Relays adapter callbacks to the screen's listeners unchanged.
     */
    override fun onReorderThumbnailItemClicked(pictureItem: PictureItem, position: Int) {
        this.listeners.forEach {
            it.onReorderThumbnailItemClicked(pictureItem, position)
        }
    }

    override fun onReorderThumbnailItemMove(pictureItemList: List<PictureItem>) {
        this.listeners.forEach {
            it.onReorderThumbnailItemMove(pictureItemList)
        }
    }

    /**
     * Only the thumbnail strip gets the new item. The reorder lists are filled again on the next
     * bindPictureItems call. A null item is ignored.
     */
    override fun notifyPictureItemInserted(pictureItem: PictureItem?) {
        if (pictureItem != null) {
            thumnailListAdapter.insertItem(pictureItem)
        }
    }

    /**
     * The same position is removed from all three adapters so the strip, the reorder grid and its
     * background keep matching counts.
     */
    override fun notifyPictureItemRemoved(position: Int) {
        thumnailListAdapter.removeItem(position)
        reorderThumnailListAdapter.removeItem(position)
        reorderThumnailListBackgroundAdapter.removeItem(position)
    }

    /**
     * Moves the strip's selection from one position to another; the reorder grid is not affected.
     */
    override fun notifyPictureItemSelected(fromPos: Int, toPos: Int) {
        thumnailListAdapter.selectItem(fromPos, toPos)
    }

    fun notifyReorderBtnClicked() {
        listeners.forEach {
            it.onReorderingButtonClicked()
        }
    }

    fun notifyReorderCancelBtnClicked() {
        listeners.forEach {
            it.onReorderingCancelButtonClicked()
        }
    }

    fun notifyReorderingDoneButtonClicked() {
        listeners.forEach {
            it.onReorderingDoneButtonClicked()
        }
    }

    fun notifyReorderingPreviewImageViewExitButtonClick() {
        listeners.forEach {
            it.onReorderingPreviewImageViewExitButtonClick()
        }
    }

    fun notifyRotateBtnClicked() {
        listeners.forEach {
            it.onRotateButtonClicked()
        }
    }

    fun notifySendBtnClicked() {
        listeners.forEach {
            it.onSendButtonClicked()
        }
    }

    override fun onThumbnailClicked(pictureItem: PictureItem) {
        listeners.forEach {
            it.onThumbnailItemClicked(pictureItem)
        }
    }

    override fun rotateReorderStageImage(degrees: Int, shouldAnimate: Boolean) {
        rootView.findViewById<ICImageView>(R.id.imageReorderPreview_IV).rotateImage(degrees, shouldAnimate)
    }

    override fun rotateStageImage(degrees: Int, shouldAnimate: Boolean) {
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV).rotateImage(degrees, shouldAnimate)
    }

    /**
     * Jumps without animation; smoothScrollToPosition below animates instead.
     */
    override fun scrollToPosition(pos: Int) {
        thumbnailsRecyclerView.layoutManager?.scrollToPosition(pos)
    }

    /**
     * Builds the staging image's description from a string resource with the given position.
     */
    override fun setImagePreviewIVContentDescription(pos: Int) {
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
            .contentDescription = context.getString(
            R.string.imageview_description2, pos
        )
    }

    override fun setReoderingPreviewImageViewCloseBtnContentDescription(pos: Int) {
        rootView.findViewById<ImageButton>(R.id.imageReorderPreviewExitButton)
            .contentDescription = context.getString(R.string.reorder_preview_close_description, pos)
    }

    override fun setReoderingPreviewImageViewContentDescription(pos: Int) {
        rootView.findViewById<View>(R.id.imageReorderPreviewStagingLayout)
            .contentDescription = context.getString(R.string.reorder_preview_staging_description, pos)
    }

    /**
     * The rotate button's description wording is delegated to accessibilityHelper, using the
     * rotation count.
     */
    override fun setRotateContentDescription(rotationNum: Int) {
        val rotateButton: ImageButton = rootView.findViewById<ImageButton>(R.id.imagePreviewRotate_Button)
        accessibilityHelper.setRotateButtonContentDescription(rotateButton, rotationNum)
    }

    /**
     * For 3 files, the label is batch_uploads, then 3, then batch_images. For 1 file, it is
     * batch_upload, 1, batch_image. For 0, or a negative number, it is batch_upload, the number,
     * then no_images.
     */
    override fun setSendButtonNumber(numberOfFiles: Int) {
        val batchText = if (numberOfFiles > 1) {
            context.resources.getString(R.string.batch_uploads)
        } else {
            context.resources.getString(R.string.batch_upload)
        }

        val imageText = if (numberOfFiles > 1) {
            context.resources.getString(R.string.batch_images)
        } else if (numberOfFiles == 1) {
            context.resources.getString(R.string.batch_image)
        } else {
            context.resources.getString(R.string.no_images)
        }

        // The same string becomes both the text and the content description, so screen readers
        // read exactly what is shown.
        rootView.findViewById<TypeFacedTextView>(R.id.batchSendTextView)
            .text = "$batchText $numberOfFiles $imageText"

        rootView.findViewById<TypeFacedTextView>(R.id.batchSendTextView)
            .contentDescription = "$batchText $numberOfFiles $imageText"
    }

    /**
     * The blocking view is shown at 40% opacity so the screen underneath stays visible.
     */
    override fun showBlockingView() {
        rootView.findViewById<View>(R.id.blockingView).visibility = View.VISIBLE
        rootView.findViewById<View>(R.id.blockingView).alpha = 0.4f
    }

    /**
     * Builds a new highlight from the image's scale matrix, the Rect in first and the quad in
     * second. It clears existing highlights before adding this one, so exactly one remains for
     * crop confirm to read.
     */
    override fun showCropPoints(cropPoints: Pair<Rect, QuadrilateralF>) {
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
            .apply {
                val hv = HighlightView(this)
                hv.setup(scaleMatrix, cropPoints.first, cropPoints.second, false)
                hv.setFocus(true)
                clear()
                add(hv)
                toggleHighlightViews(true)
            }
    }

    /**
     * Switching to crop mode is handled by the animation helper, which works on the whole
     * rootView.
     */
    override fun showCropTopButtonList() {
        animationUtils.showCropViewAnimation(rootView)
    }

    override fun showPreviewTopButtonList() {
        animationUtils.hideCropViewAnimation(rootView)
    }

    override fun showProgressBar() {
        rootView.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
    }

    /**
     * Shows the single-image preview over the normal mode by calling hideReorderingView.
     * hideReoderingPreviewImageView goes back to the grid by calling showReorderingView.
     */
    override fun showReorderingPreviewImageView() {
        rootView.findViewById<View>(R.id.imageReorderPreviewStagingLayout).visibility =
            View.VISIBLE
        hideReorderingView()
    }

    /**
     * Shows the reordering View
     */
    override fun showReorderingView() {
        rootView.findViewById<View>(R.id.imagePreviewReorderButtonList)
            .visibility = View.VISIBLE

        rootView
            .findViewById<FrameLayout>(R.id.imagePreviewTopButtonList)
            .visibility = View.GONE

        rootView.findViewById<View>(R.id.imagePreviewStagingLayout)
            .visibility = View.GONE

        rootView
            .findViewById<RecyclerView>(R.id.batchRecyclerView)
            .visibility = View.GONE

        rootView.findViewById<LinearLayout>(R.id.imagePreviewBatchBottom)
            .visibility = View.GONE

        rootView.findViewById<ImageButton>(R.id.imagePreviewDelete_Button)
            .visibility = View.GONE

        rootView.findViewById<View>(R.id.batchImageReorderRecyclerViewLayout).visibility =  View.VISIBLE
        rootView.findViewById<View>(R.id.batchImageReorderRecyclerViewBackgroundLayout).visibility =  View.VISIBLE
    }

    override fun showStageView() {
        rootView.findViewById<ICImageView>(R.id.imagePreview_IV).visibility = View.VISIBLE
    }

    override fun smoothScrollToPosition(pos: Int) {
        // Passes a fresh RecyclerView.State because the layout manager's smooth scroll API
        // requires one.
        thumbnailsRecyclerView.layoutManager?. smoothScrollToPosition(thumbnailsRecyclerView,  RecyclerView.State(), pos)
    }

    /**
     * A null bitmap leaves the current staging image unchanged; otherwise it is shown as is.
     */
    override fun bindStageImage(imageBitmap: Bitmap?) {
        if (imageBitmap == null) return

        rootView.findViewById<ICImageView>(R.id.imagePreview_IV)
            .apply {
                setContext(this@BatchImagePreviewMvcImpl.context)
                setImageBitmap(imageBitmap)
            }
    }

    override fun bindStageImage(imageBytes: ByteArray?) {
        // Decodes the bytes with utils.byteToBitmap and delegates to the Bitmap overload. Null
        // bytes pass null through, and that overload ignores it.
        bindStageImage(imageBytes?.let { utils.byteToBitmap(it)})
    }
}
