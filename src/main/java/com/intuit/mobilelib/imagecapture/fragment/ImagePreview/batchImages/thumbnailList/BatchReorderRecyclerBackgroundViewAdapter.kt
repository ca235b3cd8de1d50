/*
 * Draws numbered background slots, one per thumbnail, with an extra header row at position 0 when
 * orientation is vertical. The slot count lives only in size, which removeItem lowers before
 * notifying, so getItemCount already reflects the removal when RecyclerView asks for it. Headers
 * and numbered slots use separate layouts chosen by view type.
 */
package com.intuit.mobilelib.imagecapture.fragment.ImagePreview.batchImages.thumbnailList

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.intuit.mobilelib.imagecapture.R
import com.intuit.mobilelib.imagecapture.widget.TypeFacedTextView

class BatchReorderRecyclerBackgroundViewAdapter(var size: Int, val orientation: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var TYPE_HEADER = 0
    private val TYPE_ITEM = 1


    fun bindViewHolderAssist(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolderItem = holder as ViewHolderItem
        viewHolderItem.textView.text = position.toString()
    }


    // Vertical layouts reserve position 0 for the header.
    override fun getItemCount() = if (orientation != RecyclerView.VERTICAL) { size } else { size + 1 }


    override fun getItemViewType(position: Int): Int {
        return if (orientation != RecyclerView.VERTICAL) { TYPE_ITEM } else { if (position == 0) TYPE_HEADER else TYPE_ITEM }
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Labels are 1-based in both orientations: horizontal position 0 shows "1", while vertical
        // position 0 is the header, left unbound, and position 1 shows "1".
        if (orientation != RecyclerView.VERTICAL) { bindViewHolderAssist(holder, position + 1) } else { if (position == 0) {} else bindViewHolderAssist(holder, position) }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolderItem : RecyclerView.ViewHolder
        val viewHolderHeader : ViewHolderHeader

        if (viewType == TYPE_HEADER) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.reordering_header, parent, false)
            viewHolderHeader = ViewHolderHeader(view)
            return viewHolderHeader
        }
        else if (viewType == TYPE_ITEM) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.batch_reorder_thumbnail_item_background, parent, false)
            viewHolderItem = ViewHolderItem(view)
            return viewHolderItem
        }
        // Only the two types from getItemViewType are handled; any other view type throws.
        throw IllegalArgumentException()
    }


    fun removeItem(position: Int){
        // Callers pass a 0-based slot index, which vertical layouts shift past the header before
        // notifying.
        size--
        if (orientation != RecyclerView.VERTICAL) { removeItemAssist(position) } else { removeItemAssist(position+1) }
    }


    fun removeItemAssist(position: Int){
        notifyItemRemoved(position)
        // Rebinds every row after the removed one so its number label shifts down; horizontal with
        // size going from 4 to 3, removing slot 1 rebinds positions 1 and 2.
        notifyItemRangeChanged(position, itemCount - position)
    }


    inner class ViewHolderItem(viewMvc: View) : RecyclerView.ViewHolder(viewMvc) {
        val textView: TextView = viewMvc.findViewById(R.id.background_reorder_image_number_text_view)
    }


    inner class ViewHolderHeader(viewMvc: View) : RecyclerView.ViewHolder(viewMvc) {
        val textView: TypeFacedTextView = viewMvc.findViewById(R.id.dragToReorderTextBackgroundView)
    }


}
