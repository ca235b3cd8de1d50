/*
 * Holds a process-wide singleton that tracks whether a captured image is still being saved, and
 * notifies registered listeners when saving ends. The listeners live in a companion list that is
 * created together with the first instance.
 */
package com.intuit.mobilelib.imagecapture.batch

class BatchFlowManagerUseCase private constructor() {
    interface OnImageCapturedStatusChanged {
        fun imageChangeUpdated()

    }
    companion object{
        private var instance : BatchFlowManagerUseCase? = null
        private var imageCaptureStatusChanged : ArrayList<OnImageCapturedStatusChanged>? = null
        @JvmStatic
        @Synchronized
        fun getInstance(): BatchFlowManagerUseCase? {
            if (instance == null) {
                instance = BatchFlowManagerUseCase()
                imageCaptureStatusChanged = arrayListOf()
            }
            return instance
        }

        /**
         * Passing null makes the next getInstance build a new instance and replace the listener
         * list with an empty one.
         */
        @JvmStatic
        fun setInstance(bfmuc : BatchFlowManagerUseCase?) {
            instance = bfmuc
        }
    }
    var isImageSaving: Boolean = false
        private set

    fun removeOnImageCapturedStatusChanged(listener: OnImageCapturedStatusChanged?) {
        synchronized(this) { imageCaptureStatusChanged!!.remove(listener) }
    }
    fun setOnImageCapturedStatusChanged(listener: OnImageCapturedStatusChanged) {
        synchronized(this) { imageCaptureStatusChanged!!.add(listener) }
    }

    fun updateImageSaving(isImageSaving: Boolean) {
        synchronized(this) {
            this.isImageSaving = isImageSaving
            if (!this.isImageSaving) {
                // Iterating a copy lets a listener unregister itself during the callback without
                // breaking the loop.
                for (listener in imageCaptureStatusChanged!!.toList()) {
                    listener.imageChangeUpdated()
                }
            }
        }
    }
}
