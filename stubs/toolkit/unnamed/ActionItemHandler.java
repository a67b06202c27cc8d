// Stand-in for the UI toolkit's action mode callback (the toolkit is not part of this project).
package unnamed;

import android.view.MenuItem;

/** What an app gives to an action mode. */
public interface ActionItemHandler {
    boolean onPrepareActionMode(ActionModeBase mode, ActionMenuPresenterState menu);

    boolean onActionItemClicked(ActionModeBase mode, MenuItem item);

    void onDestroyActionMode(ActionModeBase mode);
}
