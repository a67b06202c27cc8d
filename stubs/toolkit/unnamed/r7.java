// Stand-in for the UI toolkit's popup (the toolkit is not part of this project).
package unnamed;

import android.view.ViewTreeObserver;

/** The observer (x) its layout listener (i) is registered with. */
public final class r7 {
    public ViewTreeObserver x;
    public ViewTreeObserver.OnGlobalLayoutListener i;
}
