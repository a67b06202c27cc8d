// Stand-in for the UI toolkit's one-shot pre-draw listener (the toolkit is not part of this project).
package unnamed;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

public final class AnimationEndHelper {
    /** Runs the action once, just before the view's next draw. */
    public static void schedule(final ViewGroup view, final Runnable action) {
        final ViewTreeObserver observer = view.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                (observer.isAlive() ? observer : view.getViewTreeObserver()).removeOnPreDrawListener(this);
                action.run();
                return true;
            }
        });
    }
}
