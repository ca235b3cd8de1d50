/*
 * Gives each module a sequential view type and finds an item's type by matching the item's class
 * to the module's type argument.
 */
package com.intuit.modulus.module

import com.intuit.modulus.extension.getTypeArgument
import com.intuit.modulus.item.ModuleItem

internal class ModuleManager {

  private val types: MutableMap<Int, Module<*, *>> = linkedMapOf()

  fun addModules(modules: List<Module<*, *>>) {
    modules.forEach { module ->
      val containsType = types.values.any { it.getTypeArgument() == module.getTypeArgument() }
      // A duplicate item class throws; otherwise, with keys 0 and 1 already taken, the next module
      // gets 2.
      if (containsType) throw IllegalStateException("Module already bound for handling ${module.getTypeArgument().simpleName}") else types[newType] = module
    }
  }

  fun getModule(viewType: Int): Module<*, *> {
    return types[viewType] as Module<*, *>
  }

  fun getViewType(moduleItem: ModuleItem): Int {
    return types.entries.firstOrNull { it.value.getTypeArgument() == moduleItem::class.java }?.key
        ?: throw IllegalStateException("No Module bound for handling ${moduleItem::class.java.simpleName}")
  }

  /**
   * Keys grow in insertion order, so the linked map's last key is always the largest.
   */
  private val newType: Int
    get() = if (types.isEmpty()) 0 else types.keys.last() + 1
}
