/*
 * Hosts a single View as the only child of a FrameLayout.
 */
package unnamed;

import android.view.CollapsibleActionView;
import android.view.View;
import android.widget.FrameLayout;

public final class CollapsibleActionWrapper extends FrameLayout implements CollapsibleView {
    public final CollapsibleActionView actionView;
    public CollapsibleActionWrapper(View from) {
        super(from.getContext());
        // The cast runs before addView, so a view that is not a CollapsibleActionView throws and
        // is never added.
        this.actionView = (CollapsibleActionView) from;
        addView(from);
    }
}
