package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.reorderThumbnailListItem

import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.ImageLoader
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.views.BaseObservableViewMvc

class ReorderThumbnailListItemMvcImp(var contextUtils: ContextUtils, inflater: LayoutInflater, parent: ViewGroup?, val imageLoader: ImageLoader, val utils: Utils) : BaseObservableViewMvc<ReorderThumbnailListItemMvc.Listener>(), ReorderThumbnailListItemMvc {

    /**
     * Set by bindThumbnail; a click or touch before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pictureItem: PictureItem

    val inflater: LayoutInflater = inflater
    val imageView: ImageView
     var position:Int = 0

    init {
        this.rootView = inflater.inflate(R.layout.batch_reorder_thumbnail_item, parent, false)
        this.imageView = rootView.findViewById(R.id.item_image_reorder_view)
        // Reports a confirmed single tap, so the touch listener notifies listeners on a tap rather
        // than on every touch event.
        val singleTapConfirm = GestureDetector(context, SingleTapConfirm())
        InstrumentationCallbacks.setOnClickListenerCalled(rootView, object : View.OnClickListener {
            override fun onClick(view: View) {
                for (listener in listeners) {
                    listener.onReorderThumbnailItemClicked(pictureItem, position)
                }
            }

        })
        rootView.setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                setSelectedColor()
                if (singleTapConfirm.onTouchEvent((event)!!))
                    for (listener in listeners)
                        listener.onReorderThumbnailItemClicked(pictureItem, position)

                // On release or cancel the highlight is removed, unless the pictureItem itself is
                // selected, which keeps its highlighted look.
                if(event!!.action == MotionEvent.ACTION_CANCEL || event.action == MotionEvent.ACTION_UP)
                {
                    if(!pictureItem.isSelected)
                    {
                        setNotSelectedColor()
                    }
                }

                // Returning true consumes every touch event on the item, so the detector receives
                // the whole gesture.
                return true
            }

        })
    }



    /**
     * Load the pictureItem thumbnail image and store its position.
     *
     * @param pictureItem The pictureItem associated with this list item.
     * @param position    The position of the pictureItem in the list.
     */
    override fun bindThumbnail(pictureItem: PictureItem, position: Int) {
        this.pictureItem = pictureItem
        this.position = position
        imageLoader.loadImageByKey(imageView, pictureItem.thumbnailImageKey, pictureItem.rotation)
    }

    /**
     * Describe the list items position for accessibility purposes.
     * @param num Position of the thumbnail in the list.
     */
    override fun setItemDescription(num: Int) {
        rootView.contentDescription = context.getString(R.string.reorder_thumbnail_item_description, num)
    }


    override fun setSelectedColor() {
        imageView.setBackgroundResource(R.drawable.solid_rectangle)
        // Raise the image above its neighbours and let it draw outside its outline while
        // highlighted.
        imageView.translationZ = 24f
        imageView.clipToOutline = false
        rootView.scaleX = 1.1f
        rootView.scaleY = 1.1f
    }

    private val restingTranslationZ = imageView.translationZ
    private val restingClipToOutline = imageView.clipToOutline

    override fun setNotSelectedColor() {
        imageView.setBackgroundResource(0)
        imageView.translationZ = restingTranslationZ
        imageView.clipToOutline = restingClipToOutline
        // Scale is assigned, not multiplied, so an unselected item is drawn at 100% of its
        // laid-out size.
        rootView.scaleX = 1f
        rootView.scaleY = 1f
    }

    /**
     * Update accessibility info when the list item is being moved by a accessibility action.
     *
     * @param fromPos The position the list item is moving from.
     * @param toPos   The position the list item is moving to.
     */
    override fun accessibilityFromPosAtoB(fromPos: Int, toPos: Int) {
        rootView.announceForAccessibility(context.getString(R.string.reorder_preview_item_from_to_description, fromPos, toPos))
    }

    class SingleTapConfirm : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true makes GestureDetector.onTouchEvent report true on the up event of a
         * single tap.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }
    }
}
