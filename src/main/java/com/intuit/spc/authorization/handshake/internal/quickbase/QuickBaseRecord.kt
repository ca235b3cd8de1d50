/*
 * Keeps record values keyed by field id in one map that subclasses reach through delegated
 * properties. Field binds one id, and FieldGroup binds several ids to a list. fields turns the map
 * into the list that addRecord sends, in insertion order.
 */
package com.intuit.spc.authorization.handshake.internal.quickbase

import kotlin.reflect.KProperty

internal open class QuickBaseRecord {
    
    private val backingFields = mutableMapOf<Int, Any?>()
    
    protected inner class Field<T>(
        private val id: Int,
        private val transform: ((T) -> String)? = null
    ) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): T? {
            return backingFields[id] as T?
        }
        
        // A null value is stored under the id rather than removed, so fields later skips it.
        operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
            if (value != null && transform != null) {
                backingFields[id] = transform.invoke(value)
            } else {
                backingFields[id] = value
            }
        }
    }

    protected inner class FieldGroup<T>(private vararg val idList: Int) {
        operator fun getValue(thisRef: Any?, property: KProperty<*>): List<T?>? {
            return idList.map { backingFields[it] as T? }
        }

        /**
         * Null clears every id. Otherwise zip stops at the shorter side, and nulls keep old
         * values: ids (3,4,5) with [a,null] sets only 3.
         */
        operator fun setValue(thisRef: Any?, property: KProperty<*>, valueList: List<T?>?) {
            if (valueList == null) {
                idList.forEach { backingFields.remove(it) }
            } else {
                val idListAndValueList: List<Pair<Int, Any?>> = idList.zip(valueList)
                idListAndValueList
                    .filter { it.second != null }
                    .forEach {
                        backingFields[it.first] = it.second
                    }
            }
        }
    }

    val fields: List<QuickBaseField>
        get() = backingFields
            .map { (key, value) ->
                when (value) {
                    is QuickBaseFile -> QuickBaseFileField(key, value.filename, value.bytes)
                    // Ids holding null produce no field and are dropped.
                    null -> null
                    else -> QuickBaseField(key, value.toString())
                }
            }
            .mapNotNull { it }
            .toList()
}
