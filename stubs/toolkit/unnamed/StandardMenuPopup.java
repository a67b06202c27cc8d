// Stand-in for the UI toolkit's menu popup (the toolkit is not part of this project).
package unnamed;

import android.view.ViewTreeObserver;

/** The observer its layout listener is registered with. */
public final class StandardMenuPopup {
    public ViewTreeObserver treeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
}
