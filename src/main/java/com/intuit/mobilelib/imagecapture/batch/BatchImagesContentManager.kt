package com.intuit.mobilelib.imagecapture.batch

import com.intuit.mobilelib.imagecapture.batch.database.realm.BatchCaptureDBIO
import com.intuit.mobilelib.imagecapture.common.Constants
import com.intuit.mobilelib.imagecapture.common.Utils
import com.intuit.mobilelib.imagecapture.config.plugin.ImageCaptureConfig

class BatchImagesContentManager(
    private val databaseHandler: BatchCaptureDBIO,
    val imageCaptureConfig: ImageCaptureConfig,
    val utils: Utils
):
    BatchImagesManager {

    /**
     * Only contains is overridden to match by key; indexOf and remove keep the default ArrayList
     * lookup.
     */
    private val imageList : MutableList<PictureItem> =  object : ArrayList<PictureItem>(){
        // Override the 'contains' method - to compare items by key.
        override fun contains(element: PictureItem): Boolean {
            for (item in this) {
                if (item.key == element.key) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Helper method to find the maximum index of PictureItems in the given list.
     *
     * @param list a list of PictureItems
     * @return the largest index of the PictureItem in the list, or -1 if the list is empty
     */
    private fun getMaxIndex(list: List<PictureItem>) : Int{
        // An empty list yields -1, so the first added item gets index 0.
        return when(!list.isEmpty()) {
            true -> list.maxOf {it.index}
            false -> -1
        }
    }

    enum class ImageType {
        CROPPED,
        THUMBNAIL,
        CROPPEDRAWBYTE,
        RAWBYTE
    }

    /**
     * Removes the specified PictureItem from the database.
     *
     * @param pictureItem the PictureItem to remove from the database
     */
    private fun removePictureItemFromDB(pictureItem: PictureItem){
        databaseHandler.deleteImageMeta(pictureItem.key)
    }

    /**
     * Saves the specified PictureItem to the database.
     *
     * @param pictureItem the PictureItem to save to the database.
     */
    private fun savePictureItemToDB(pictureItem: PictureItem){
        databaseHandler.addOrUpdateImageMeta(pictureItem)
    }

    override fun addOrUpdateImageItem(pictureItem: PictureItem) {
        // Every change to imageList happens under this lock. Database writes run asynchronously
        // afterwards, so the in-memory list can be ahead of the database.
        synchronized(imageList) {
            /* we check if that image was already present inside the Array and update it */
            val oldPictureItem = findItemByKey(pictureItem.key)
            if (oldPictureItem != null) {
                /* if we find it, we update it.*/
                val index = imageList.indexOf(oldPictureItem)
                imageList[index] = pictureItem
                utils.runAsync { savePictureItemToDB(pictureItem) }
            } else {
                /* if we don't find it, we add it to the end of the array. */
                pictureItem.index = getMaxIndex(imageList) + 1
                imageList.add(pictureItem)
                utils.runAsync { savePictureItemToDB(pictureItem) }
            }
        }
    }

    override fun clearImageList(){
        synchronized(imageList) {
            // Keys are copied before clearing because the async delete runs after the list is
            // already empty.
            val keys = mutableListOf<String?>()
            for (each in imageList){
                keys.add(each.key)
            }

            imageList.clear()
            utils.runAsync { databaseHandler.batchDeleteImageMeta(keys.filterNotNull()) }
        }
    }

    internal fun createPDF(){
        /*
        * Use the PdfManager to create the Pdf.
        */
        val pdfData = mutableListOf<PDFDataItem>()
        // Keys are copied under the lock, and the PDF is created outside it, so PDF creation never
        // holds the lock.
        synchronized(imageList) {
            for (each in imageList) {
                pdfData.add(PDFDataItem(each.key))
            }
        }
        PdfManager.instance?.createPDF(pdfData, utils)
    }

    fun findItemByKey(key:String?): PictureItem? {
        // A null key never matches any item.
        if (key == null) {
            return null
        }
        for (pictureItem in synchronized(imageList) { imageList.toList() }) {
            if (pictureItem.key.contentEquals(key)) {
                return pictureItem
            }
        }
        return null
    }

    override fun getImageList(): List<PictureItem> {
        // creates a copy of imageList list and sort it
        return synchronized(imageList) { imageList.toList() }.sortedBy { it.index }
    }

    override fun getPdfResponse(): PdfResponse? {
        return PdfManager.instance?.getPdfResponse()
    }

    override fun reloadImageList() {
        // The database read happens outside the lock. Only EDITTING items are kept, so submitted
        // items stay in the database but leave the list.
        val dbResponseList = databaseHandler.getAllImageMeta()

        // Filter the list to only include pages that are being edited
        val filteredList = dbResponseList.filter { item ->
            item.status == Constants.BatchImageStatus.EDITTING
        }

        // Sort the resulting list by the value of the 'index' field
        val sortedList = filteredList.sortedBy { it.index }
        // Now the sortedList contains only the items with 'status' value of Constants.BatchImageStatus.EDITTING
        // and is sorted in ascending order by the value of the 'index' field.

        synchronized(imageList) {
            imageList.clear()
            for (item in sortedList) {
                imageList.add(item)
            }
        }
    }

    override fun removeImageItem(pictureItem: PictureItem) {
        synchronized(imageList) {
            /* we check if that image was already present inside the Array and remove it */
            val oldPictureItem = findItemByKey(pictureItem.key)
            if (oldPictureItem != null) {
                /* remove it from the array */
                imageList.remove(oldPictureItem)
                // The delete uses the stored item, whose key equals the argument's key.
                utils.runAsync { removePictureItemFromDB(oldPictureItem) }
            }
        }
    }

    fun setImageListToReorderedList(reorderedList: List<PictureItem>) {
        synchronized(imageList) {
            // Nothing happens unless the sizes match. Each item's index is rewritten to its
            // position; for example, the third item gets index 2. The save runs synchronously.
            if (reorderedList.count() == imageList.count()) {
                for (i in reorderedList.indices) {
                    imageList[i] = reorderedList[i]
                    imageList[i].index = i
                }
                databaseHandler.batchAddOrUpdateImageMeta(imageList)
            }
        }
    }

    override fun submitImages(){
        synchronized(imageList) {
            for(item in imageList){
                item.status = Constants.BatchImageStatus.SUBMITTED
            }
            // SUBMITTED is saved synchronously before the async cleanup starts, and a later
            // reloadImageList will skip these items.
            databaseHandler.batchAddOrUpdateImageMeta(imageList)

        }
        utils.runAsync {
            /* clean up the DB entry for image that got deleted */
            databaseHandler.cleanupDeletedItems()
        }
    }

}
