// Stand-in for the UI toolkit's fragment host callbacks (the toolkit is not part of this project).
package unnamed;

import android.app.Activity;

/** Ties an activity to the FragmentManager of its screens. */
public final class FragmentManagerHost {
    public final Activity activity;
    public final FragmentManager fragmentManager;

    public FragmentManagerHost(Activity activity) {
        this.activity = activity;
        this.fragmentManager = new FragmentManager(this);
    }
}
