// Stand-in for the UI toolkit's menu model (the toolkit is not part of this project).
package unnamed;

import android.content.Context;

import java.util.ArrayList;

/**
 * A menu's state. Item changes are told to its presenters at once, or, while dispatching is
 * stopped, once when it starts again.
 */
public final class ActionMenuPresenterState {
    public final Context context;
    public int defaultShowAsAction;
    public MenuCallback callback;
    public boolean itemsStale;
    public final ArrayList<Runnable> presenters = new ArrayList<>();
    private boolean dispatchStopped;
    private boolean changedWhileStopped;

    public ActionMenuPresenterState(Context context) {
        this.context = context;
    }

    public void onItemsChanged(boolean structureChanged) {
        if (dispatchStopped) {
            changedWhileStopped = true;
            return;
        }
        for (Runnable presenter : presenters) presenter.run();
    }

    public void stopDispatchingItemsChanged() {
        if (!dispatchStopped) {
            dispatchStopped = true;
            changedWhileStopped = false;
        }
    }

    public void startDispatchingItemsChanged() {
        dispatchStopped = false;
        if (changedWhileStopped) {
            changedWhileStopped = false;
            onItemsChanged(true);
        }
    }
}
