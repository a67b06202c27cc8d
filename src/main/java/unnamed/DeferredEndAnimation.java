package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;

/**
 * Wraps an animation and ends the view transition of {@code view} in {@code parent}
 * only after the animation has finished and no further frame was requested.
 */
public final class DeferredEndAnimation extends AnimationSet implements Runnable {
    public final ViewGroup parent;
    public final View view;
    public boolean ended;
    public boolean finished;
    /**
     * Starts true so the first run() posts again instead of ending the transition before any frame
     * is drawn.
     */
    public boolean frameSeen = true;

    public DeferredEndAnimation(Animation animation, ViewGroup viewGroup, View view) {
        super(false);
        this.parent = viewGroup;
        this.view = view;
        this.addAnimation(animation);
        // Starts the check loop; if no frame is drawn between two runs, the transition is ended
        // anyway.
        viewGroup.post(this);
    }

    @Override
    public final boolean getTransformation(long j, Transformation transformation) {
        this.frameSeen = true;
        if (this.ended) {
            // After the wrapped animation ends, keep reporting true until run() has ended the
            // transition, so the parent keeps drawing frames.
            return !this.finished;
        } else {
            if (!super.getTransformation(j, transformation)) {
                this.ended = true;
                AnimationEndHelper.schedule(this.parent, this);
            }
            return true;
        }
    }

    @Override
    public final void run() {
        // Ends on completion, or when no frame came since the last run, so a view that stopped
        // being drawn is not held forever.
        if (this.ended || !this.frameSeen) {
            this.parent.endViewTransition(this.view);
            this.finished = true;
        } else {
            // A frame was drawn since the last check; look again on the next pass.
            this.frameSeen = false;
            this.parent.post(this);
        }
    }

    @Override
    public final boolean getTransformation(long j, Transformation transformation, float f) {
        this.frameSeen = true;
        if (this.ended) {
            return !this.finished;
        } else {
            if (!super.getTransformation(j, transformation, f)) {
                this.ended = true;
                AnimationEndHelper.schedule(this.parent, this);
            }
            return true;
        }
    }
}
