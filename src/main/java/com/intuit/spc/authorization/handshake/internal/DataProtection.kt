/*
 * Keeps a DataStoreImpl's items as one Java-serialized, Base64 string in a private preferences
 * file; loading reverses those steps and saving overwrites that one entry.
 */
package com.intuit.spc.authorization.handshake.internal

import android.content.Context
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * Loads and saves a [DataStoreImpl] in the app's private preferences file [storeName], as the
 * serialized map of its items.
 */
class DataProtection(context: Context, storeName: String) {
    private val preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE)

    fun loadDatastore(): DataStoreImpl? {
        // With nothing stored, a new DataStoreImpl is returned instead of null.
        val encoded = preferences.getString(KEY_DATA, null) ?: return DataStoreImpl()
        return try {
            ObjectInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))).use {
                @Suppress("UNCHECKED_CAST")
                DataStoreImpl(it.readObject() as HashMap<String, Any>)
            }
        } catch (e: Exception) {
            // Any decode, read or cast failure is logged and gives null, so callers can tell
            // unreadable data apart from none.
            Logger.getInstance().log(e)
            null
        }
    }

    fun saveDatastore(dataStore: DataStoreImpl) {
        val bytes = ByteArrayOutputStream()
        // Copying into a HashMap matches the cast made when loading.
        ObjectOutputStream(bytes).use { it.writeObject(HashMap(dataStore.items)) }
        preferences.edit().putString(KEY_DATA, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).commit()
    }

    fun deleteData() {
        // Clears every key in this file, not only KEY_DATA.
        preferences.edit().clear().commit()
    }

    private companion object {
        const val KEY_DATA = "data"
    }
}
