// Stand-in for the UI toolkit's menu popup (the toolkit is not part of this project).
package unnamed;

import android.view.ViewTreeObserver;

/** The observer (o) its layout listener (i) is registered with. */
public final class hp {
    public ViewTreeObserver o;
    public ViewTreeObserver.OnGlobalLayoutListener i;
}
