/*
 * Builds one thumbnail row of a batch image list: it inflates the layout, caps the image width at
 * half the screen, and forwards taps on the row to every registered listener along with the bound
 * picture item. bindThumbnail must run before any tap, because the click handler reads the
 * lateinit pictureItem. Callers apply selection styling through setSelectedColor and
 * setNotSelectedColor, which recolor both the root view and the inner thumbnailInnerView layout.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.ContextUtils
import com.intuit.mobilelib.imagecapture.common.ImageLoader
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.common.views.BaseObservableViewMvc
import com.intuit.mobilelib.imagecapture.config.UIConfigValueParser

class ThumbnailListItemMvcImp(var contextUtils: ContextUtils,inflater: LayoutInflater, parant: ViewGroup?, val imageLoader: ImageLoader, val utils:Utils) : BaseObservableViewMvc<ThumbnailListItemMvc.Listener>(), ThumbnailListItemMvc {

    lateinit var pictureItem: PictureItem
    val inflater: LayoutInflater = inflater
    val imageView: ImageView

    init {
        this.rootView = inflater.inflate(R.layout.batch_thumbnail_item, parant, false)
        imageView = rootView.findViewById(R.id.item_image_view)
        // Half of getScreenWidth, truncated to Int; for example, a 1081 px screen gives a 540 px
        // maximum.
        imageView.maxWidth = (utils.getScreenWidth() * 0.5).toInt()

        InstrumentationCallbacks.setOnClickListenerCalled(rootView,object : View.OnClickListener {
            override fun onClick(view: View) {
                for (listener in listeners) {
                    // pictureItem must already be bound here, since reading an unset lateinit
                    // property throws.
                    listener.onThumbnailClicked(pictureItem)

                }
            }

        })

    }

    /**
     * Load the pictureItem thumbnail into the item image view.
     * @param pictureItem The pictureItem associated with the item.
     */
    override fun bindThumbnail(pictureItem: PictureItem) {
        // Stored so that later clicks report this item to listeners.
        this.pictureItem = pictureItem
        imageLoader.loadImageByKey(imageView, pictureItem.thumbnailImageKey,pictureItem.rotation)
    }

    override fun setNotSelectedColor() {
        // Resets both the root and the inner layout to black, undoing both colors that
        // setSelectedColor applies.
        rootView.setBackgroundResource(R.color.black)
        rootView.findViewById<RelativeLayout>(R.id.thumbnailInnerView).setBackgroundResource(R.color.black)
    }

    override fun setSelectedColor() {
        val config = ImageCaptureInitializer.getImageCaptureConfig()
        val parser = UIConfigValueParser(context)
        val outline   =rootView.findViewById<RelativeLayout>(R.id.thumbnailInnerView)
        // The inner layout takes the crop outline color from the capture config, parsed again on
        // every call, while the root turns white.
        outline.setBackgroundColor(parser.parse(config.previewViewCropOutlineColor).colorID)
        rootView.setBackgroundResource(R.color.white)
    }

    override fun setContentDescription(num: Int) {
        // num fills the placeholder in the thumbnail_item_description string.
        rootView.contentDescription = context.getString(R.string.thumbnail_item_description,num)
    }

}
