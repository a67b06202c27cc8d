/*
 * Passes an action provider's visibility changes on to its menu. When a callback is set, the menu
 * of its owning MenuEntry is marked item-stale and told its items changed, and with no callback
 * the event is dropped.
 */
package unnamed;

import android.view.ActionProvider;

public final class MenuItemVisibilityListener implements ActionProvider.VisibilityListener {
    public final ActionProvider actionProvider;
    public VisibilityCallbackHolder callback;

    public MenuItemVisibilityListener(ActionProviderParent parent, ActionProvider actionProvider) {
        this.actionProvider = actionProvider;
    }

    @Override
    public final void onActionProviderVisibilityChanged(boolean visible) {
        VisibilityCallbackHolder callback = this.callback;
        if (callback != null) {
            MenuEntry menuEntry = (MenuEntry) callback.owner;
            ActionMenuPresenterState actionMenuPresenterState = menuEntry.menu;
            actionMenuPresenterState.itemsStale = true;
            actionMenuPresenterState.onItemsChanged(true);
        }
    }
}
