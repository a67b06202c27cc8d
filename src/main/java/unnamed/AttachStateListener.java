/*
 * Reacts to a view's attach and detach events in one of several ways picked by kind, with target
 * cast to the type that kind expects. Kind 1 asks the target view for insets once it attaches. On
 * detach, kind 0 and any kind other than 1 remove the popup's global layout listener and then
 * unregister this listener from the view.
 */
package unnamed;

import android.view.View;
import android.view.ViewTreeObserver;

public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final int kind;
    public final Object target;

    public AttachStateListener(int kind, Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    private void onAttachNoop(View v) {

    }

    private void onDetachNoop(View v) {

    }

    private void onLayoutNoop(View v) {

    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        switch (kind) {
        case 0:
            return;
        case 1: {
            View targetView = (View) this.target;
            // One-shot listener: it unregisters itself on the first attach, before asking for insets.
            targetView.removeOnAttachStateChangeListener(this);
            targetView.requestApplyInsets();
            return;
        }
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        switch (kind) {
        case 0: {
            CascadingMenuPopup popup = (CascadingMenuPopup) this.target;
            ViewTreeObserver observer = popup.treeObserver;
            if (observer != null) {
                // A dead ViewTreeObserver can no longer take removals, so a fresh one is fetched
                // from the detaching view and stored back on the popup first.
                if (!observer.isAlive()) {
                    popup.treeObserver = v.getViewTreeObserver();
                }
                popup.treeObserver.removeGlobalOnLayoutListener(popup.globalLayoutListener);
            }
            v.removeOnAttachStateChangeListener(this);
            return;
        }
        case 1: {
            return;
        }
        }

        // Reached by every kind other than 0 and 1; same steps as kind 0 but for a
        // StandardMenuPopup target.
        StandardMenuPopup popup2 = (StandardMenuPopup) this.target;
        ViewTreeObserver observer2 = popup2.treeObserver;
        if (observer2 != null) {
            if (!observer2.isAlive()) {
                popup2.treeObserver = v.getViewTreeObserver();
            }
            popup2.treeObserver.removeGlobalOnLayoutListener(popup2.globalLayoutListener);
        }
        v.removeOnAttachStateChangeListener(this);
    }
}
