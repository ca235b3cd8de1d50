/*
 * Base contract for one RecyclerView item type: create its holder, bind an item to it, and
 * optionally react to attach, detach and recycle.
 */
package com.intuit.modulus.module

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.intuit.modulus.item.ModuleItem

abstract class Module<I : ModuleItem, VH : RecyclerView.ViewHolder> {

  /**
   * Erased generics make this as? cast unchecked, so it succeeds for every module.
   */
  internal val safeType: Module<ModuleItem, RecyclerView.ViewHolder>? get() = this as? Module<ModuleItem, RecyclerView.ViewHolder>

  abstract fun onCreateViewHolder(parent: ViewGroup): VH

  abstract fun onBindViewHolder(moduleViewHolder: VH, moduleItem: I)

  open fun onViewAttachedToWindow(viewHolder: VH) {
    // No-op
  }

  open fun onViewDetachedFromWindow(viewHolder: VH) {
    // No-op
  }

  open fun onViewRecycled(viewHolder: VH) {
    // No-op
  }
}
