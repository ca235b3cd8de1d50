/*
 * Runs contour detection on one NV21 camera frame through the scanbot helper and wraps the result,
 * with the helper's polygon and scores, in a DetectedFrame.
 */
package com.intuit.mobilelib.imagecapture.common

import com.intuit.mobilelib.imagecapture.vendor.scanbot.ScanbotHelpers
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler
import net.doo.snap.lib.detector.DetectionResult

class PolygonDetectionHelper(private val scanbotHelper: ScanbotHelpers) {


    fun detectPolygons(nv21: ByteArray, frameWidth: Int, frameHeight: Int, calculatedDisplayWidth:Int = 0,calculatedDisplayHeight:Int = 0,frameOrientation:Int=0)
    : ContourDetectorFrameHandler.DetectedFrame {

        var scanBotDetectionResult: DetectionResult? = null
        // The frame-size-only overload is used only when both display sizes are zero, their
        // defaults; passing just one nonzero display size takes the five-argument call.
        if(calculatedDisplayWidth==0 && calculatedDisplayHeight==0) {
            scanBotDetectionResult = scanbotHelper.getDetect(nv21, frameWidth, frameHeight)
        } else {
            scanBotDetectionResult = scanbotHelper.getDetect(nv21, frameWidth, frameHeight,
                    calculatedDisplayWidth,calculatedDisplayHeight)
        }


        // polygonF and detectScores are read from the helper's fields right after getDetect, not
        // returned by it; the final flag is always false here.
        return ContourDetectorFrameHandler.DetectedFrame(
            scanBotDetectionResult,
            scanbotHelper.polygonF,
            frameOrientation,
            frameWidth,
            frameHeight,
            scanbotHelper.detectScores,
            false
        )

    }

}
