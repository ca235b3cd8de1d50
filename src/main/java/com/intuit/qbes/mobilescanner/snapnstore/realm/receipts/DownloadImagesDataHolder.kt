/*
 * Mutable holder for one downloaded image's locator, name, upload date, owner and category.
 */
package com.intuit.qbes.mobilescanner.snapnstore.realm.receipts

class DownloadImagesDataHolder {

    var srcLocator: String = ""
    var uploadedImageName: String = ""
    var uploadDate: String = ""
    var owner: String = ""
    var categoryName: String = ""

    /**
     * Returns true only when srcLocator, uploadedImageName and owner are all empty. uploadDate and
     * categoryName are not checked.
     */
    fun isEmpty(): Boolean {
        return (srcLocator == "" && srcLocator == "" && uploadedImageName == "" && owner == "")
    }
}
