// Stand-in for the UI toolkit's menu item (the toolkit is not part of this project).
package unnamed;

/** A menu item of menu. */
public final class MenuEntry {
    public final ActionMenuPresenterState menu;

    public MenuEntry(ActionMenuPresenterState menu) {
        this.menu = menu;
    }
}
