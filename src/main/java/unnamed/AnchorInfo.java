package unnamed;

import android.view.View;

/**
 * Anchor for a layout pass. Position -1 with coordinate Integer.MIN_VALUE means no anchor.
 */
public final class AnchorInfo {
    public OrientationHelper orientationHelper;
    public int position;
    public int coordinate;
    public boolean layoutFromEnd;
    public boolean valid;

    public AnchorInfo() {
        reset();
    }

    public final void assignCoordinate() {
        boolean layoutFromEnd = this.layoutFromEnd;
        OrientationHelper orientationHelper = this.orientationHelper;
        // Anchor at the padded edge: the end edge when laying out from the end, otherwise the
        // start.
        this.coordinate = layoutFromEnd ? orientationHelper.getEndAfterPadding() : orientationHelper.getStartAfterPadding();
    }

    public final void assignFromView(View view, int position) {
        OrientationHelper orientationHelper = this.orientationHelper;
        // Change in total space since the last layout, or 0 when there was none. For example,
        // total 1000 and last 900 give 100.
        int width = Integer.MIN_VALUE == orientationHelper.lastTotalSpace ? 0 : orientationHelper.getTotalSpace() - orientationHelper.lastTotalSpace;
        // Space grew or stayed the same: anchor on the view's edge. From the end, shift by the
        // growth.
        if (width >= 0) {
            boolean layoutFromEnd = this.layoutFromEnd;
            OrientationHelper orientationHelper3 = this.orientationHelper;
            if (layoutFromEnd) {
                int e = orientationHelper3.getDecoratedEnd(view);
                OrientationHelper orientationHelper5 = this.orientationHelper;
                int n2 = Integer.MIN_VALUE == orientationHelper5.lastTotalSpace ? 0 : orientationHelper5.getTotalSpace() - orientationHelper5.lastTotalSpace;
                this.coordinate = e + n2;
            } else {
                this.coordinate = orientationHelper3.getDecoratedStart(view);
            }
            this.position = position;
            return;
        }
        this.position = position;
        boolean layoutFromEnd = this.layoutFromEnd;
        orientationHelper = this.orientationHelper;
        if (layoutFromEnd) {
            // Coordinate becomes decoratedEnd plus width, which is negative here. p is the gap
            // left before the padded end.
            int p = orientationHelper.getEndAfterPadding() - width - this.orientationHelper.getDecoratedEnd(view);
            this.coordinate = this.orientationHelper.getEndAfterPadding() - p;
            if (p > 0) {
                int start = orientationHelper.getDecoratedMeasurement(view);
                int logicalStart = this.coordinate - start;
                int startMargin = this.orientationHelper.getStartAfterPadding();
                int startReference = Math.min(this.orientationHelper.getDecoratedStart(view) - startMargin, 0);
                int delta = logicalStart - (startMargin + startReference);
                // If the view would then start before the padded start, move the anchor toward the
                // end by the overshoot, capped at p.
                if (delta < 0) {
                    this.coordinate += Math.min(p, -delta);
                }
            }
        } else {
            int q2 = orientationHelper.getDecoratedStart(view);
            int r2 = q2 - this.orientationHelper.getStartAfterPadding();
            this.coordinate = q2;
            // r2 is the gap before the start. If the view's end would pass the padded end, pull
            // the anchor back by that overrun, capped at r2.
            if (r2 > 0) {
                int s2 = this.orientationHelper.getDecoratedMeasurement(view) + q2;
                int u2 = this.orientationHelper.getEndAfterPadding() - width - this.orientationHelper.getDecoratedEnd(view);
                int v2 = this.orientationHelper.getEndAfterPadding() - Math.min(0, u2) - s2;
                if (v2 < 0) {
                    this.coordinate -= Math.min(r2, -v2);
                }
            }
        }
    }

    public final void reset() {
        this.position = -1;
        this.coordinate = Integer.MIN_VALUE;
        this.layoutFromEnd = false;
        this.valid = false;
    }

    @Override
    public final String toString() {
        return "AnchorInfo{mPosition=" + this.position + ", mCoordinate=" + this.coordinate + ", mLayoutFromEnd=" + this.layoutFromEnd + ", mValid=" + this.valid + "}";
    }
}
