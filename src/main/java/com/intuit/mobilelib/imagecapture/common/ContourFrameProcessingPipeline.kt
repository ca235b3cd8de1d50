/*
 * Decides whether the detected document outline has settled across camera frames. Each
 * processFrame call detects a polygon; once history exists it builds a GroupTask with one subtask
 * per stored polygon checking similarity to the new one, plus a compare task that depends on them
 * all and feeds their booleans to evaluateIfStable. The completion handler publishes the frame
 * read by getDetectedFrame, updates the rolling history and reopens isReadyForNext, so one round
 * is pending at a time.
 */
package com.intuit.mobilelib.imagecapture.common

import android.graphics.PointF
import com.intuit.mobilelib.imagecapture.common.task.base.GroupTask
import com.intuit.mobilelib.imagecapture.common.task.base.Task
import com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera.ContourDetectorFrameHandler

class ContourFrameProcessingPipeline(val polygonDetectionHelper: PolygonDetectionHelper, val polygonCompareHelper: PolygonCompareHelper) {

  /**
   * getDetectedFrame throws until processFrame has run once.
   */
  private lateinit var detectedFrameResult: ContourDetectorFrameHandler.DetectedFrame
  private val polygonsList = arrayListOf<List<PointF>>()
  private val MAX_QUEUE_SIZE = 10

  /**
   * False while a round is pending; frames passed in then are skipped without detection.
   */
  private var isReadyForNext = true

  fun getDetectedFrame(): ContourDetectorFrameHandler.DetectedFrame {
    return detectedFrameResult
  }

  private fun addPolygon(polygon: List<PointF>) {
    // History keeps at most 10 polygons: the 11th add drops index 0 first.
    if (polygonsList.size >= MAX_QUEUE_SIZE) {
      polygonsList.removeAt(0)
    }
    polygonsList.add(polygon)
  }

  /**
   * Copies every field except the stabilized flag, which is replaced.
   */
  private fun getNewDetectedFrame(detectedFrame: ContourDetectorFrameHandler.DetectedFrame, isStabilized: Boolean)
          = ContourDetectorFrameHandler.DetectedFrame(detectedFrame.detectionResult,
          detectedFrame.polygon, detectedFrame.frameOrientation, detectedFrame.frameWidth, detectedFrame.frameHeight, detectedFrame.detectionScores, isStabilized)

  fun processFrame(byteArray: ByteArray, width: Int, height: Int, calculatedDisplayWidth: Int = 0,
                   calculatedDisplayHeight: Int = 0, frameOrientation: Int = 0) {
    // True only on the first call, since the handler re-adds a polygon after clearing; that frame
    // is published with no comparison.
    if (polygonsList.isEmpty()) {
      detectedFrameResult = polygonDetectionHelper.detectPolygons(byteArray, width, height, calculatedDisplayWidth, calculatedDisplayHeight, frameOrientation)
      addPolygon(detectedFrameResult.polygon)
    } else if (isReadyForNext) {
      isReadyForNext = false
      val currentTaskPolygon = polygonDetectionHelper.detectPolygons(byteArray, width, height, calculatedDisplayWidth, calculatedDisplayHeight, frameOrientation)
      var resultTaskArray = ArrayList<Task>()
      var groupTask = GroupTask()
      var compareTask: Task = Task("compare result task") {
        var resultArray = ArrayList<Boolean>(resultTaskArray.size)
        resultTaskArray.forEach {
          resultArray.add(it.result as Boolean)
        }
        it.result = polygonCompareHelper.evaluateIfStable(resultArray)
      }
      groupTask.add(compareTask)
      polygonsList.forEachIndexed { index, subTaskPolygon ->
        var resultTask = Task(index.toString()) {
          it.result = polygonCompareHelper.isPolygonSimilar(subTaskPolygon, currentTaskPolygon.polygon)
        }
        resultTaskArray.add(resultTask)
        // The compare task reads every subtask's result, so it must run after all of them.
        compareTask.dependsOn(resultTask)
        groupTask.add(resultTask)
      }
      groupTask.completeHandler = { task ->
        if (compareTask.result as Boolean) {
          val detectedFrameResult = getDetectedFrame()
          // On a stable verdict the published polygon changes only if the new one differs from it;
          // either way the frame is re-issued as stabilized and history restarts.
          if (!polygonCompareHelper.isPolygonSimilar(detectedFrameResult.polygon, currentTaskPolygon.polygon)) {
            this.detectedFrameResult = getNewDetectedFrame(currentTaskPolygon, true)
          } else {
            this.detectedFrameResult = getNewDetectedFrame(getDetectedFrame(), true)
          }
          polygonsList.clear()
        } else {
          // Not stable: publish the new detection with the flag detectPolygons gave it.
          this.detectedFrameResult = currentTaskPolygon
        }
        addPolygon(currentTaskPolygon.polygon)
        isReadyForNext = true
      }
      groupTask.startAsync()
    }
  }
}
