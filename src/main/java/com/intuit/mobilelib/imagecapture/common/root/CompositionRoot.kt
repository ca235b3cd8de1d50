/*
 * Holds the image-capture library's shared dependencies, all derived from the application. Realm
 * setup, realm operations and the content manager are created lazily on first access and then
 * reused. databaseHandler, both configs and utils are getters that build or fetch a new value on
 * every read. The lazy objects therefore keep whatever config, handler and Utils they received
 * when first built.
 */
package com.intuit.mobilelib.imagecapture.common.root

import android.app.Application

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer
import com.intuit.mobilelib.imagecapture.batch.BatchImagesContentManager
import com.intuit.mobilelib.imagecapture.batch.database.DatabaseHandler
import com.intuit.mobilelib.imagecapture.batch.database.realm.RealmConfigurationHandler
import com.intuit.mobilelib.imagecapture.batch.database.realm.RealmOperations
import com.intuit.mobilelib.imagecapture.common.Utils

class CompositionRoot(private val applicationContext: Application) {

    var shouldBatchReviewStartFromFirst : Boolean = false

    //Realm
    private val realmConfigurationHandler: RealmConfigurationHandler by lazy {
        RealmConfigurationHandler(applicationContext)
    }
    val realmOperations: RealmOperations by lazy {
        RealmOperations(applicationContext, realmConfigurationHandler, utils)

    }

    //Content Handler
    val batchImagesContentManager: BatchImagesContentManager by lazy {
        // Captures the one databaseHandler built at its first access, so this manager never sees a
        // handler created later.
        BatchImagesContentManager(databaseHandler, imageCaptureConfig, utils)
    }
    //Database Handler
    //Created each time to keep the imageCaptureConfig updated.
    val databaseHandler: DatabaseHandler
        get() = DatabaseHandler(applicationContext,realmOperations, imageCaptureConfig, utils)

    //Config
    //Created each time to keep the dynamic config updated.
    internal val imageCaptureConfig
        get() = ImageCaptureInitializer.getImageCaptureConfig()

    internal val imageCaptureDefaultConfig
        get() = ImageCaptureInitializer.getDefaultConfig()

    //Utils
    internal val utils: Utils
        get() = Utils()
}
