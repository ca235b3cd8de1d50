package com.intuit.mobilelib.imagecapture.common

import android.content.Context
import android.graphics.Bitmap

import com.intuit.mobilelib.imagecapture.ImageCaptureInitializer

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.io.deleteRecursively

/**
 * Only file-system work; every path is taken as given, with no checks on where it points.
 */
class FileHandler(val context: Context) {

    /**
     * Delete directory and all of files
     */
    fun deleteDir(dir: File) {
        dir.deleteRecursively()
    }


    /**
     * Delete file in file path
     */
    fun deleteFile(fileName: String) {
        // The argument is a full path, not a bare name. A missing file is a no-op, and delete
        // failures are not reported.
        val file = File(fileName)
        if (file.exists()) {
            file.delete()
        }
    }

    /**
     * Delete files in list by list of file path
     */
    fun deleteFiles(fileNameList: List<String>) {
        fileNameList.map {
            File(it)
        }.forEach {
            if (it.exists()) {
                it.delete()
            }
        }
    }

    /**
     * Find file directory with given name
     */
    fun getDirectory(directoryName: String): File = context.getDir(directoryName, Context.MODE_PRIVATE)


    /**
     * Get files list which in the directory, will return null if the directory doesn't exist or isn't a directory
     */
    fun getFilesInDirectory(directory: File) = if (directory.exists() && directory.isDirectory) {
        // listFiles() can still return null here if the listing fails, so callers must handle null
        // from either branch.
        directory.listFiles()
    } else {
        null
    }


    /**
     * Saving bitmap to file
     * @return saving successful or not
     */
    fun saveBitmap(
            bitmap: Bitmap?,
            saveToFile: File
    ): Boolean {
        try {
            // A null bitmap returns false without touching the target file.
            bitmap?.let {
                if (saveToFile.exists()) {
                    saveToFile.delete()
                }
                FileOutputStream(saveToFile).use { out ->
                // Quality is read from the global config on each save, so config changes apply to
                // the next save. Bitmap.compress expects 0..100.
                val imageCaptureConfig = ImageCaptureInitializer.getImageCaptureConfig()
                it.compress(
                        Bitmap.CompressFormat.JPEG,
                        imageCaptureConfig.jpegCompressionFactor,
                        out
                )
                out.flush()
                out.close()
                }
                // True means no exception was thrown.
                return true
            } ?: return false
        } catch (e: IOException) {
            // Failures are logged and reported as false, never thrown.
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Saving ByteArray to file
     * @return saving successful or not
     */
    fun saveByteArray(
            byteArray: ByteArray,
            saveToFile: File,
            append: Boolean = false
    ): Boolean {
        try {
            // With append false any existing content is truncated. With true, repeated calls can
            // build one file from chunks.
            BufferedOutputStream(FileOutputStream(saveToFile, append)).use { out ->
            out.write(byteArray)
            out.flush()
            out.close()
            }
            return true
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

}
