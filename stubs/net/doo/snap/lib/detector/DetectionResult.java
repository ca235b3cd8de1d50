// Stand-in for the Scanbot SDK's document detection result (the proprietary Scanbot SDK, which no
// registry serves). There is no detector here, so the one result is that nothing was found.
package net.doo.snap.lib.detector;

public enum DetectionResult {
    NOTHING_DETECTED
}
