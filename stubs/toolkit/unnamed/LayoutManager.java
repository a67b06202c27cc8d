// Stand-in for the UI toolkit's list layout manager (the toolkit is not part of this project).
package unnamed;

import android.view.ViewGroup;

/** Lays out the children of one ViewGroup. */
public class LayoutManager {
    public final ViewGroup parent;

    public LayoutManager(ViewGroup parent) {
        this.parent = parent;
    }
}
