/*
 * Run on the UI thread, it scrolls the configuration screen's log to the bottom; run does the same
 * whatever the kind.
 */
package unnamed;

import android.view.View;

/** Kind 6 scrolls the configuration log to its end. */
public final class TaskRunnable implements Runnable {
    public final int kind;
    public final ConfigFragment fragment;

    public TaskRunnable(int kind, ConfigFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.logScroll.fullScroll(View.FOCUS_DOWN);
    }
}
