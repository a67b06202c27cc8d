// Stand-in for the UI toolkit's menu callback (the toolkit is not part of this project).
package unnamed;

import android.view.MenuItem;

public interface MenuCallback {
    boolean onMenuItemSelected(ActionMenuPresenterState menu, MenuItem item);

    void onMenuModeChange(ActionMenuPresenterState menu);
}
