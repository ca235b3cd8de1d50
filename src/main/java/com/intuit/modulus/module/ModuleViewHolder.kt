package com.intuit.modulus.module

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.intuit.modulus.item.ModuleItem

/**
 * Holds one view and fills it from an item of type I.
 */
abstract class ModuleViewHolder<I : ModuleItem>(itemView: View) : RecyclerView.ViewHolder(itemView) {

  abstract fun bind(moduleItem: I)
}
