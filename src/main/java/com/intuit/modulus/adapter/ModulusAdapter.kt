/*
 * Drives a RecyclerView from a list of ModuleItem and lets registered modules decide how each item
 * is shown. getItemViewType asks the ModuleManager for an item's view type. Creating, binding,
 * attaching, detaching and recycling holders all look up the module again from the holder's
 * itemViewType. On attach and detach, each interface of the module that directly extends Plugin is
 * used to look up a plugin handler, which is given the holder, this adapter and the module. A
 * Builder collects modules, handlers and items; building registers them and installs the adapter
 * on the RecyclerView.
 */
package com.intuit.modulus.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.intuit.modulus.extension.getInterfaces
import com.intuit.modulus.item.ModuleItem
import com.intuit.modulus.module.Module
import com.intuit.modulus.module.ModuleManager
import com.intuit.modulus.plugin.Plugin
import com.intuit.modulus.plugin.PluginHandler
import com.intuit.modulus.plugin.PluginHandlerManager

class ModulusAdapter private constructor(builder: Builder) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var recyclerView: RecyclerView = builder.recyclerView
    /**
     * This is the Builder's own list object, not a copy. Each mutating method below changes it
     * first and then sends the matching notification.
     */
    var items: MutableList<ModuleItem> = builder.items

    internal val moduleManager = ModuleManager()
    internal val pluginHandlerManager = PluginHandlerManager()

    init {
        moduleManager.addModules(builder.modules)
        pluginHandlerManager.addPluginHandlers(builder.pluginHandlers)

        // Setting itself as the adapter here means that build() alone connects the RecyclerView.
        recyclerView.adapter = this
    }

    fun addItem(item: ModuleItem) {
        items.add(item)

        notifyItemInserted(items.lastIndex)
    }

    fun addItem(index: Int, item: ModuleItem) {
        items.add(index, item)

        notifyItemInserted(index)
    }

    fun addItems(items: List<ModuleItem>) {
        // The start is the size before adding. For example, with 3 items lastIndex is 2, so 2 new
        // items are reported at positions 3 and 4.
        val positionStart = this.items.lastIndex + 1
        this.items.addAll(items)

        notifyItemRangeInserted(positionStart, items.size)
    }

    fun addItems(index: Int, items: List<ModuleItem>) {
        this.items.addAll(index, items)

        notifyItemRangeInserted(index, items.size)
    }

    fun removeItem(item: ModuleItem) {
        // The item must be in the list: otherwise indexOf returns -1 and removeAt(-1) throws.
        val index = items.indexOf(item)

        items.removeAt(index)

        notifyItemRemoved(index)
    }

    fun removeItem(index: Int) {
        items.removeAt(index)

        notifyItemRemoved(index)
    }

    fun removeItems(items: List<ModuleItem>) {
        this.items.removeAll(items)

        // The removed items may sit at scattered positions, so the whole list is reported as
        // changed.
        notifyDataSetChanged()
    }

    fun replaceItems(items: List<ModuleItem>) {
        this.items.clear()
        this.items.addAll(items)

        notifyDataSetChanged()
    }

    fun clearAllItems() {
        this.items.clear()

        notifyDataSetChanged()
    }

    fun setItem(index: Int, item: ModuleItem) {
        this.items[index] = item

        notifyItemChanged(index)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val module = moduleManager.getModule(viewType)
        return module.onCreateViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // itemViewType is the value getItemViewType gave for this position when the holder was
        // created, so the module that created the holder also binds it.
        val module = moduleManager.getModule(holder.itemViewType).safeType
        module?.onBindViewHolder(holder, items[position])
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        val module = moduleManager.getModule(holder.itemViewType)
        module.safeType?.onViewAttachedToWindow(holder)

        val plugins = module.getInterfaces()
                .filter { clazz -> clazz.interfaces.contains(Plugin::class.java) }

        plugins.forEach { pluginType ->
            val pluginHandler = pluginHandlerManager.getPluginHandler(pluginType).safeType
            pluginHandler?.onPluginAttachedToModule(holder, this, module as Plugin)
        }
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        val module = moduleManager.getModule(holder.itemViewType)
        module.safeType?.onViewDetachedFromWindow(holder)

        val plugins = module.getInterfaces()
                .filter { clazz -> clazz.interfaces.contains(Plugin::class.java) }

        plugins.forEach { pluginType ->
            val pluginHandler = pluginHandlerManager.getPluginHandler(pluginType).safeType
            pluginHandler?.onPluginDetachedFromModule(holder, this, module as Plugin)
        }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        moduleManager.getModule(holder.itemViewType).safeType?.onViewRecycled(holder)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Each position's view type comes from its item, which lets onCreateViewHolder find the module
     * for it later.
     */
    override fun getItemViewType(position: Int): Int {
        return moduleManager.getViewType(items[position])
    }

    class Builder(val recyclerView: RecyclerView) {

        internal val modules = mutableListOf<Module<*, *>>()
        internal val pluginHandlers = mutableListOf<PluginHandler<*>>()
        internal val items = mutableListOf<ModuleItem>()

        fun addItems(items: List<ModuleItem>) = apply {
            this.items.addAll(items)
        }

        fun clearItems() = apply {
            items.clear()
        }

        fun addModule(module: Module<*, *>) = apply {
            modules.add(module)
        }

        fun addModules(modules: List<Module<*, *>>) = apply {
            this.modules.addAll(modules)
        }

        fun clearModules() = apply {
            modules.clear()
        }

        fun addPluginHandler(pluginHandler: PluginHandler<*>) = apply {
            pluginHandlers.add(pluginHandler)
        }

        fun addPluginHandlers(pluginHandlers: List<PluginHandler<*>>) = apply {
            this.pluginHandlers.addAll(pluginHandlers)
        }

        fun clearPluginHandlers() = apply {
            pluginHandlers.clear()
        }

        fun build() = ModulusAdapter(this)
    }
}
