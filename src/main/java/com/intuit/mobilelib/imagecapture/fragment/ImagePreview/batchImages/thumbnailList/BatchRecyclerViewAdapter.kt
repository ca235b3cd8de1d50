/*
 * Shows PictureItem thumbnails in a RecyclerView from a private copy of the list, which
 * bindPictureItemList must set before any other call. insertItem, removeItem and selectItem edit
 * that copy and then notify RecyclerView, which rebinds rows through onBindViewHolder. Each row
 * view comes from viewMvcFactory and reports clicks back to this adapter, which passes them to
 * listener.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.thumbnailListItem.ThumbnailListItemMvc

class BatchRecyclerViewAdapter(
    val listener: Listener,
    val viewMvcFactory: ViewMvcFactory
) :
    RecyclerView.Adapter<BatchRecyclerViewAdapter.ViewHolder>(), ThumbnailListItemMvc.Listener {

    /**
     * Set only by bindPictureItemList; because it is lateinit, reading it earlier throws, and
     * getItemCount reads it.
     */
    lateinit var pictureItemList: MutableList<PictureItem>

    fun bindPictureItemList(itemList: List<PictureItem>) {
        // toMutableList makes a new list, so edits here leave the caller's list unchanged, though
        // the PictureItem objects are the same.
        pictureItemList = itemList.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = pictureItemList.size

    fun insertItem(pictureItem: PictureItem) {
        pictureItemList.add(0, pictureItem)
        notifyItemInserted(0)
        // Every row shifts down one place, so all rows are rebound to refresh their position-based
        // content description.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onThumbnailClicked(pictureItem: PictureItem) {
        listener.onThumbnailClicked(pictureItem)
    }

    fun removeItem(position: Int) {
        pictureItemList.removeAt(position)
        notifyItemRemoved(position)
        // Rows after the removed one move up; with 5 items, removing position 1 leaves 4, so
        // positions 1 to 3 are rebound and renumbered.
        notifyItemRangeChanged(position, itemCount - position)
    }

    fun selectItem(fromPos : Int, toPos : Int) {
        // getOrNull skips an out-of-range index such as -1 instead of throwing.
        pictureItemList.getOrNull(fromPos)?.run {
            this.isSelected = false
            notifyItemChanged(fromPos)
        }
        pictureItemList.getOrNull(toPos)?.run {
            this.isSelected = true
            notifyItemChanged(toPos)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        pictureItemList[position].let { item ->
            holder.viewMvc.bindThumbnail(item)
            if (item.isSelected) {
                holder.viewMvc.setSelectedColor()
            } else {
                holder.viewMvc.setNotSelectedColor()
            }
            // The description is 1-based, so position 0 is announced as 1.
            holder.viewMvc.setContentDescription(position + 1)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewMvc = viewMvcFactory.getThumbnailListItemMvc(parent)
        // Registering routes each row's clicks through onThumbnailClicked to listener.
        viewMvc.registerListener(this)
        return ViewHolder(viewMvc)
    }

    interface Listener {
        fun onThumbnailClicked(pictureItem: PictureItem)
    }

    inner class ViewHolder(val viewMvc: ThumbnailListItemMvc) :
        RecyclerView.ViewHolder(viewMvc.rootView)
}
