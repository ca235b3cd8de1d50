/*
 * Contract for keeping a batch of picture items, submitting them and reading the resulting PDF
 * response.
 */
package com.intuit.mobilelib.imagecapture.batch

interface BatchImagesManager {
    fun getImageList(): List<PictureItem>
    fun getPdfResponse(): PdfResponse?
    fun addOrUpdateImageItem(pictureItem: PictureItem)
    fun removeImageItem(pictureItem: PictureItem)
    fun reloadImageList()
    fun clearImageList()
    fun submitImages()
}
