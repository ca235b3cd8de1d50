// Stand-in for the Scanbot camera's preview-frame document detector (the proprietary Scanbot SDK,
// which no registry serves); with no camera no preview frame reaches it. DetectedFrame is one
// frame's detection result.
package com.intuit.mobilelib.imagecapture.vendor.scanbot.camerasdk.camera;

import android.graphics.PointF;

import com.intuit.mobilelib.imagecapture.common.ContourFrameProcessingPipeline;

import net.doo.snap.lib.detector.DetectionResult;

import java.util.List;

public class ContourDetectorFrameHandler {

    private ContourFrameProcessingPipeline contourFrameProcessingPipeline;

    public void setContourFrameProcessingPipeline(ContourFrameProcessingPipeline pipeline) {
        this.contourFrameProcessingPipeline = pipeline;
    }

    public static class DetectedFrame {

        private final DetectionResult detectionResult;
        private final List<PointF> polygon;
        private final int frameOrientation;
        private final int frameWidth;
        private final int frameHeight;
        private final List<Float> detectionScores;
        private final boolean stabilized;

        public DetectedFrame(DetectionResult detectionResult, List<PointF> polygon, int frameOrientation,
                             int frameWidth, int frameHeight, List<Float> detectionScores, boolean stabilized) {
            this.detectionResult = detectionResult;
            this.polygon = polygon;
            this.frameOrientation = frameOrientation;
            this.frameWidth = frameWidth;
            this.frameHeight = frameHeight;
            this.detectionScores = detectionScores;
            this.stabilized = stabilized;
        }

        public DetectionResult getDetectionResult() {
            return detectionResult;
        }

        public List<PointF> getPolygon() {
            return polygon;
        }

        public int getFrameOrientation() {
            return frameOrientation;
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        public List<Float> getDetectionScores() {
            return detectionScores;
        }
    }
}
