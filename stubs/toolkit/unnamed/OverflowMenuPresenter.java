// Stand-in for the UI toolkit's overflow menu presenter (the toolkit is not part of this project).
package unnamed;

/** Shows the overflow part of a menu. */
public final class OverflowMenuPresenter {
    public boolean overflowShown;

    public boolean showOverflowMenu() {
        overflowShown = true;
        return true;
    }
}
