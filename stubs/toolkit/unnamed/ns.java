// Stand-in for the UI toolkit's view compatibility calls (the toolkit is not part of this project).
package unnamed;

import android.view.View;

public final class ns {
    /** Asks for the window insets to be dispatched to the view again. */
    public static void c(View view) {
        view.requestApplyInsets();
    }
}
