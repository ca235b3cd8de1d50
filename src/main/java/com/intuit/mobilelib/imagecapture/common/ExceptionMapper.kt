package com.intuit.mobilelib.imagecapture.common

import java.util.Locale

class ExceptionMapper {

    enum class ICError {
        NotEnoughStorage, // message: no space left on device
        General,
        Silent,
    }

    /**
     * Maps exception to provide human-readable error.
     *
     * @param throwable An exception.
     * @return Image Capture error; defaults to General.
     */
    fun getICError(throwable: Throwable?): ICError {
        // Case-insensitive match on the message; a null throwable or message yields General, and
        // Silent is never returned here.
        if (throwable?.message?.lowercase(Locale.getDefault())?.contains("no space left on device") == true) {
            return ICError.NotEnoughStorage
        }
        return ICError.General
    }
}
