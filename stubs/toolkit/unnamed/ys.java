// Stand-in for the UI toolkit's view compatibility state (the toolkit is not part of this project).
package unnamed;

import java.util.WeakHashMap;

public final class ys {
    /** Per-view state, dropped with the view. */
    public static final WeakHashMap<Object, Object> a = new WeakHashMap<>();
}
