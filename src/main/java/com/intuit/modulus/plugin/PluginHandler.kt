/*
 * Callbacks for when a plugin of type P is attached to or detached from a view holder; safeType
 * erases P so any Plugin can be passed.
 */
package com.intuit.modulus.plugin

import androidx.recyclerview.widget.RecyclerView
import com.intuit.modulus.adapter.ModulusAdapter

abstract class PluginHandler<P : Plugin> {

  internal val safeType: PluginHandler<Plugin>? get() = this as? PluginHandler<Plugin>

  abstract fun onPluginAttachedToModule(viewHolder: RecyclerView.ViewHolder, modulusAdapter: ModulusAdapter, plugin: P)

  abstract fun onPluginDetachedFromModule(viewHolder: RecyclerView.ViewHolder, modulusAdapter: ModulusAdapter, plugin: P)
}
