// Stand-in for the UI toolkit's action bar (the toolkit is not part of this project).
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.ActionBarContextView;

/** The action bar's side of an action mode: the context view and the mode it shows. */
public final class ActionBarController {
    public final Context context;
    public final ActionBarContextView contextView;
    public final OverlayLayout overlayLayout;
    public ActionModeBase actionMode;
    public boolean deferModeDestroy;
    public ActionModeBase deferredActionMode;
    public ActionModeCallback deferredCallback;
    public boolean hideOnContentScroll;

    public ActionBarController(Context context) {
        this.context = context;
        this.contextView = new ActionBarContextView(context);
        this.overlayLayout = new OverlayLayout(context);
    }

    /** Shows the context view for an action mode, or hides it when the mode ends. */
    public void animateToMode(boolean toActionMode) {
        contextView.setVisibility(toActionMode ? View.VISIBLE : View.GONE);
    }

    /** The layout under the action bar. */
    public static final class OverlayLayout extends FrameLayout {
        public boolean hideOnContentScroll;

        public OverlayLayout(Context context) {
            super(context);
        }

        public void setHideOnContentScrollEnabled(boolean hide) {
            hideOnContentScroll = hide;
        }
    }
}
