// Stand-in for the UI toolkit's action mode callback wrapper (the toolkit is not part of this project).
package unnamed;

/** Passes the mode's calls on to the app's handler (delegate). */
public final class ActionModeCallback {
    public final Object delegate;

    public ActionModeCallback(ActionItemHandler delegate) {
        this.delegate = delegate;
    }

    public boolean onPrepareActionMode(ActionModeBase mode, ActionMenuPresenterState menu) {
        return ((ActionItemHandler) delegate).onPrepareActionMode(mode, menu);
    }

    public void onDestroyActionMode(ActionModeBase mode) {
        ((ActionItemHandler) delegate).onDestroyActionMode(mode);
    }
}
