// Stand-in for the UI toolkit's action-provider callback (the toolkit is not part of this project).
package unnamed;

/** Links an action provider's visibility changes to the menu item (owner) that shows it. */
public final class VisibilityCallbackHolder {
    public final Object owner;

    public VisibilityCallbackHolder(Object owner) {
        this.owner = owner;
    }
}
