// Stand-in for the UI toolkit's list item holder (the toolkit is not part of this project).
package unnamed;

import android.view.View;

/** One list item's view, and whether the item animator still animates it. */
public final class DeviceFrame {
    public final View itemView;
    public boolean animating = true;

    public DeviceFrame(View itemView) {
        this.itemView = itemView;
    }
}
