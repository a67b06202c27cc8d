/*
 * Holds a layout anchor: an adapter position, a pixel coordinate along the layout axis, a flag for
 * laying out from the end, and a valid flag. The coordinate comes from the shared
 * orientationHelper, either from its padded start or end edge or from an existing child view's
 * decorated edges. assignFromView corrects for a total space that has shrunk since lastTotalSpace
 * was recorded, nudging the coordinate so the anchor view stays within the padded bounds.
 * orientationHelper must be set before either assign method is called, and reset does not touch
 * it.
 */
package unnamed;

import android.view.View;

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
        this.coordinate = layoutFromEnd ? orientationHelper.getEndAfterPadding() : orientationHelper.getStartAfterPadding();
    }

    public final void assignFromView(View view, int position) {
        OrientationHelper orientationHelper = this.orientationHelper;
        // spaceChange is how much the total space grew since lastTotalSpace was recorded, and
        // MIN_VALUE there means nothing was recorded, which counts as zero. For example,
        // lastTotalSpace 1000 and a current 900 give -100, which takes the shrink path below.
        int spaceChange = Integer.MIN_VALUE == orientationHelper.lastTotalSpace ? 0 : orientationHelper.getTotalSpace() - orientationHelper.lastTotalSpace;
        // With no shrink the view's own edge is used, and from the end any growth is added so the
        // anchor follows the moved end edge.
        if (spaceChange >= 0) {
            boolean layoutFromEnd = this.layoutFromEnd;
            if (layoutFromEnd) {
                this.coordinate = orientationHelper.getDecoratedEnd(view) + spaceChange;
            } else {
                this.coordinate = orientationHelper.getDecoratedStart(view);
            }
            this.position = position;
            return;
        }
        this.position = position;
        boolean layoutFromEnd = this.layoutFromEnd;
        if (layoutFromEnd) {
            // Coordinate becomes decoratedEnd plus spaceChange, which is negative here. endGap is
            // the gap left before the padded end.
            int endGap = orientationHelper.getEndAfterPadding() - spaceChange - this.orientationHelper.getDecoratedEnd(view);
            this.coordinate = this.orientationHelper.getEndAfterPadding() - endGap;
            if (endGap > 0) {
                int measurement = orientationHelper.getDecoratedMeasurement(view);
                int logicalStart = this.coordinate - measurement;
                int startMargin = this.orientationHelper.getStartAfterPadding();
                // startReference is how far the view already overhangs the padded start, or zero
                // if it starts inside, so an existing overhang is tolerated.
                int startReference = Math.min(this.orientationHelper.getDecoratedStart(view) - startMargin, 0);
                int delta = logicalStart - (startMargin + startReference);
                // If the view would then start before the padded start, move the anchor toward the
                // end by the overshoot, capped at endGap.
                if (delta < 0) {
                    this.coordinate += Math.min(endGap, -delta);
                }
            }
        } else {
            int childStart = orientationHelper.getDecoratedStart(view);
            int startGap = childStart - this.orientationHelper.getStartAfterPadding();
            this.coordinate = childStart;
            // startGap is the gap before the start. If the view's end would pass the padded end,
            // pull the anchor back by that overrun, capped at startGap.
            if (startGap > 0) {
                int childEnd = this.orientationHelper.getDecoratedMeasurement(view) + childStart;
                // endGap is recomputed here because this branch has not derived it yet.
                int endGap = this.orientationHelper.getEndAfterPadding() - spaceChange - this.orientationHelper.getDecoratedEnd(view);
                // Math.min(0, endGap) widens the limit by any amount the view already overflowed
                // the end, so only new overrun pulls the anchor back.
                int overrun = this.orientationHelper.getEndAfterPadding() - Math.min(0, endGap) - childEnd;
                if (overrun < 0) {
                    this.coordinate -= Math.min(startGap, -overrun);
                }
            }
        }
    }

    /**
     * position -1 and coordinate MIN_VALUE act as unset markers, and the helper is kept so the
     * anchor can be reused.
     */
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
