// Stand-in for the UI toolkit's orientation helper (the toolkit is not part of this project).
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/** Vertical measures of a layout manager's parent and children, margins included. */
public class OrientationHelper {
    public final LayoutManager layoutManager;
    /** The total space at the last layout, or Integer.MIN_VALUE before the first. */
    public int lastTotalSpace = Integer.MIN_VALUE;

    public OrientationHelper(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public int getStartAfterPadding() {
        return layoutManager.parent.getPaddingTop();
    }

    public int getEndAfterPadding() {
        return layoutManager.parent.getHeight() - layoutManager.parent.getPaddingBottom();
    }

    public int getTotalSpace() {
        return getEndAfterPadding() - getStartAfterPadding();
    }

    public int getDecoratedStart(View view) {
        return view.getTop() - margins(view).topMargin;
    }

    public int getDecoratedEnd(View view) {
        return view.getBottom() + margins(view).bottomMargin;
    }

    public int getDecoratedMeasurement(View view) {
        ViewGroup.MarginLayoutParams m = margins(view);
        return view.getMeasuredHeight() + m.topMargin + m.bottomMargin;
    }

    private static ViewGroup.MarginLayoutParams margins(View view) {
        ViewGroup.LayoutParams p = view.getLayoutParams();
        return p instanceof ViewGroup.MarginLayoutParams ? (ViewGroup.MarginLayoutParams) p : new ViewGroup.MarginLayoutParams(0, 0);
    }
}
