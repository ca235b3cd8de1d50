// Stand-in for the Scanbot SDK's detected line (the proprietary Scanbot SDK, which no registry
// serves): a segment between two points, which its users may move in place.
package net.doo.snap.lib.detector;

import android.graphics.PointF;

public class Line2D {

    private final PointF start;
    private final PointF end;

    public Line2D(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
