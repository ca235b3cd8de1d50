/*
 * Attaches a click listener to each module's item view when the plugin attaches and clears it on
 * detach. Each click passes the clicked view and the adapter item at the holder's current position
 * to the plugin.
 */
package com.intuit.coreui.uicomponents.modulus

import androidx.recyclerview.widget.RecyclerView
import com.intuit.modulus.adapter.ModulusAdapter
import com.intuit.modulus.plugin.PluginHandler

/**
 * Implementation of [PluginHandler] which will handle clicking of Module View.
 *
 * @see ClickPlugin
 */
class ClickPluginHandler : PluginHandler<ClickPlugin>() {

    override fun onPluginAttachedToModule(
            viewHolder: RecyclerView.ViewHolder,
            modulusAdapter: ModulusAdapter,
            plugin: ClickPlugin
    ) {
        // The position is read on each click, not at attach time, so a moved holder reports its
        // current item. The checks skip NO_POSITION (-1) and stale positions, such as a holder at
        // position 3 after the list shrank to 3 items.
        viewHolder.itemView.setOnClickListener { view ->
            if (modulusAdapter.items.size > 0 &&
                    modulusAdapter.items.size > viewHolder.adapterPosition &&
                    viewHolder.adapterPosition >= 0) {
                plugin.onClick(view, modulusAdapter.items[viewHolder.adapterPosition])
            }
        }
    }

    override fun onPluginDetachedFromModule(
            viewHolder: RecyclerView.ViewHolder,
            modulusAdapter: ModulusAdapter,
            plugin: ClickPlugin
    ) {
        // Clearing the listener stops a recycled holder from still calling this plugin.
        viewHolder.itemView.setOnClickListener(null)
    }
}
