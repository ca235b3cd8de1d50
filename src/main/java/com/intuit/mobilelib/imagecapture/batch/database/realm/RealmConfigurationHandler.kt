package com.intuit.mobilelib.imagecapture.batch.database.realm

import android.content.Context

import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.keystore.KeyStoreManager

import io.realm.Realm
import io.realm.RealmConfiguration

import java.io.File

/**
 * Builds the encrypted realm configuration, using a key held by the KeyStoreManager.
 */
class RealmConfigurationHandler(val context: Context) {

    val DB_NAME = Constants.REALM_DB_NAME


    private val keyStoreManager: KeyStoreManager by lazy {
        KeyStoreManager(context)
    }

    private fun deleteRealmDB() {
        val databaseFile = File(context.noBackupFilesDir, DB_NAME)
        databaseFile.delete()
    }

    private fun getRealmConfig(realmDBKey: ByteArray): RealmConfiguration {
        // deleteRealmIfMigrationNeeded wipes stored data on a schema change instead of migrating.
        return RealmConfiguration.Builder()
                .directory(context.noBackupFilesDir)
                .name(DB_NAME)
                .encryptionKey(realmDBKey)
                .deleteRealmIfMigrationNeeded()
                .build()
    }

    /**
     * This method initiates realm and builds an encrypted configuration using the keystore key.
     * @return RealmConfiguration? - null if no key is available or initialisation failed
     */
    private fun initRealm(): RealmConfiguration? {
        try {
            // Any Throwable from init or the keystore becomes null, so init() can reset and retry.
            Realm.init(context)

            val realmDBKey = keyStoreManager.getKey()
            if (realmDBKey != null) {
                return getRealmConfig(realmDBKey)
            }

        } catch (e: Throwable) {
            // failure is reported as a null configuration
        }

        return null
    }

    private fun resetKeyStore(): Boolean {
        // Short-circuits: if the key deletion fails, the shared preference is kept and no retry
        // follows.
        return (keyStoreManager.deleteKeyFromKeystore() && keyStoreManager.deleteSharedPreference())
    }

    fun init(): RealmConfiguration? {
        var config = initRealm()

        // On failure the database file and key are discarded and one retry is made, which loses
        // stored data.
        if (config == null) {
            deleteRealmDB()
            if (resetKeyStore()) {
                config = initRealm()
            }
        }

        return config;
    }
}
