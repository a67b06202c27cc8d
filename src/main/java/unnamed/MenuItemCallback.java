/*
 * Callback for menu events that receives the presenter state with either a MenuItem or a
 * MenuEntry.
 */
package unnamed;

import android.view.MenuItem;

public interface MenuItemCallback {
    void onMenuItem(ActionMenuPresenterState actionMenuPresenterState, MenuItem menuItem);

    void onMenuEntry(ActionMenuPresenterState actionMenuPresenterState, MenuEntry menuEntry);
}
