/*
 * Backs a drag-to-reorder RecyclerView of PictureItem thumbnails, translating between adapter
 * positions and list indexes: in vertical orientation position 0 is a header row, so index equals
 * position minus one, otherwise they are equal. Drag callbacks from ItemTouchHelperAdapter move,
 * hold or dismiss items in pictureItemList, and each move reports the reordered list to listener.
 * Row views from viewMvcFactory register this adapter, so their clicks and moves come back through
 * onReorderThumbnailItemClicked and onItemMoved. bindPictureItemList must run first because
 * pictureItemList is lateinit.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.batch.PictureItem
import com.intuit.mobilelib.imagecapture.common.ViewMvcFactory
import com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList.reorderThumbnailListItem.ReorderThumbnailListItemMvc
import com.intuit.mobilelib.imagecapture.widget.TypeFacedTextView
import java.util.Collections

class BatchReorderRecyclerViewAdapter(val listener: Listener, val viewMvcFactory: ViewMvcFactory, val orientation: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), ItemTouchHelperAdapter, ReorderThumbnailListItemMvc.Listener{

    private var isItemHeld = false
    /**
     * Adapter position last reported by positionOfCurrentItem; it stays -1 until then and names
     * the row redrawn when a hold ends.
     */
    private var currentSelectedIndex = -1

    /**
     * Replaced each time an item view is created, so it holds the most recent row view, and
     * onItemMoved forwards to that one.
     */
    private lateinit var itemMvc: ReorderThumbnailListItemMvc

    private var TYPE_HEADER = 0
    private val TYPE_ITEM = 1

    lateinit var pictureItemList: MutableList<PictureItem>


    fun bindPictureItemList(itemList: List<PictureItem>) {
        val list = itemList.toMutableList()
        pictureItemList = list
        // The list is copied but the PictureItem objects are shared, so clearing isSelected also
        // affects the caller's items.
        for (item in list) {
            item.isSelected = false
        }
        notifyDataSetChanged()
    }


    fun bindViewHolderAssist(holder: RecyclerView.ViewHolder, position: Int) {
        val item = pictureItemList[position]
        val viewHolderItem = holder as ViewHolder
        // Takes a list index, so the first picture is described as 1 whether or not a header sits
        // above it.
        viewHolderItem.viewMvc.bindThumbnail(item, position)
        if (pictureItemList[position].isSelected) {
            viewHolderItem.viewMvc.setSelectedColor()
        } else {
            viewHolderItem.viewMvc.setNotSelectedColor()
        }
        viewHolderItem.viewMvc.setItemDescription(position + 1)
    }


    // Vertical layouts reserve position 0 for the header.
    override fun getItemCount() = if (orientation != RecyclerView.VERTICAL) { pictureItemList.size } else { pictureItemList.size + 1 }


    override fun getItemViewType(position: Int): Int {
        return if (orientation != RecyclerView.VERTICAL) { TYPE_ITEM } else { if (position == 0) TYPE_HEADER else TYPE_ITEM }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // In vertical layouts adapter position 3 binds list index 2, and the header at 0 gets no
        // binding.
        if (orientation != RecyclerView.VERTICAL) { bindViewHolderAssist(holder, position) } else { if (position == 0) {} else bindViewHolderAssist(holder, position-1) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolderItem : RecyclerView.ViewHolder
        val viewHolderHeader : ViewHolderHeader

        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.reordering_header, parent, false)
            viewHolderHeader = ViewHolderHeader(view)
            return viewHolderHeader
        } else if(viewType == TYPE_ITEM) {
            itemMvc = viewMvcFactory.getReorderThumbnailListItemMvc(parent)
            itemMvc.registerListener(this)
            viewHolderItem = ViewHolder(itemMvc)
            return viewHolderItem
        }
        throw IllegalArgumentException()
    }


    override fun onItemDismiss(position: Int) {
        if (orientation != RecyclerView.VERTICAL) { pictureItemList.removeAt(position) } else { pictureItemList.removeAt(position-1) }
        // position is an adapter position, so it is notified unchanged while the list removal uses
        // the shifted index.
        notifyItemRemoved(position)
    }


    override fun onItemHeld(position: Int, isBeingHeld: Boolean) {
        isItemHeld = isBeingHeld
        if (!isBeingHeld) {
            // Ending a hold clears isSelected on every item, but only the row at
            // currentSelectedIndex is redrawn.
            for (item in pictureItemList) {
                item.isSelected = false
            }
            notifyItemChanged(currentSelectedIndex)
        } else {
            // Starting a hold marks the held item without notifying, so its colour changes the
            // next time that row is bound.
            if (orientation != RecyclerView.VERTICAL) { pictureItemList[position].isSelected = true } else { pictureItemList[position-1].isSelected = true }
        }
    }


    override fun onItemMove(fromPosition: Int, toPosition: Int): Boolean {
        // The list needs indexes while notifyItemMoved needs adapter positions, so only the list
        // call is shifted past the header.
        if (orientation != RecyclerView.VERTICAL) { onItemMoveAssist(fromPosition, toPosition) } else { onItemMoveAssist(fromPosition-1, toPosition-1) }
        notifyItemMoved(fromPosition, toPosition)
        listener.onReorderThumbnailItemMove(pictureItemList)
        return true
    }


    /**
     * Moves the item one step at a time by adjacent swaps, keeping the others in order: moving 0
     * to 2 in [A, B, C] gives [B, A, C] and then [B, C, A].
     */
    fun onItemMoveAssist(listFromPosition: Int, listToPosition: Int) {
        var listFrom = listFromPosition
        if (listFrom < listToPosition) {
            while (listFrom < listToPosition) {
                Collections.swap(pictureItemList, listFrom, listFrom + 1)
                listFrom++
            }
        } else {
            while (listFrom > listToPosition) {
                Collections.swap(pictureItemList, listFrom, listFrom - 1)
                listFrom--
            }
        }
    }


    override fun onItemMoved(fromPos: Int, toPos: Int) {
        itemMvc.accessibilityFromPosAtoB(fromPos, toPos)
    }


    override fun onReorderThumbnailItemClicked(pictureItem: PictureItem, position: Int) {
        listener.onReorderThumbnailItemClicked(pictureItem, position)
    }


    override fun positionOfCurrentItem(position: Int, isCurrentlyActive: Boolean) {
        currentSelectedIndex = position
    }


    fun removeItem(position: Int) {
        // position is a list index here, unlike in onItemDismiss; vertical layouts add one before
        // notifying so the header is skipped.
        pictureItemList.removeAt(position)
        if (orientation != RecyclerView.VERTICAL) { removeItemAssist(position) } else {removeItemAssist(position+1)}
    }


    fun removeItemAssist(position: Int) {
        notifyItemRemoved(position)
        // Rebinds every row from the removed slot to the end so thumbnails are renumbered;
        // vertical with 3 pictures, removing index 0 notifies position 1 and rebinds positions 1
        // and 2.
        notifyItemRangeChanged(position, itemCount - position)
    }


    interface Listener {
        fun onReorderThumbnailItemClicked(pictureItem: PictureItem, position: Int)
        fun onReorderThumbnailItemMove(pictureItemList: List<PictureItem>)
    }


    inner class ViewHolderHeader(viewMvc: View) : RecyclerView.ViewHolder(viewMvc) {
        val textView: TypeFacedTextView = viewMvc.findViewById(R.id.dragToReorderTextBackgroundView)
    }


    inner class ViewHolder(val viewMvc: ReorderThumbnailListItemMvc) :
        RecyclerView.ViewHolder(viewMvc.rootView)
}
