/*
 * Listens to one item's move animation. On end, it detaches itself, reports the move finished to
 * the RecyclerAdapter and drops the holder from moveAnimations. On cancel, it only resets
 * translation on the axes whose offset was nonzero.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

public final class ItemAnimationEndListener extends AnimatorListenerAdapter {
    public final RecyclerAdapter itemAnimator;
    public final DeviceFrame holder;
    public final int translateX;
    public final FrameLayout view;
    public final int translateY;
    public final ViewPropertyAnimator animation;
    public ItemAnimationEndListener(RecyclerAdapter itemAnimator,
                                    DeviceFrame holder, int translateX, FrameLayout view,
                                    int translateY, ViewPropertyAnimator animation) {
        this.itemAnimator = itemAnimator;
        this.holder = holder;
        this.translateX = translateX;
        this.view = view;
        this.translateY = translateY;
        this.animation = animation;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        itemAnimator.getClass();
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // A ViewPropertyAnimator keeps its listener for later animations of the same view, so
        // clearing it stops this listener from firing for them.
        animation.setListener(null);
        itemAnimator.dispatchMoveFinished(holder);
        itemAnimator.moveAnimations.remove(holder);
        itemAnimator.dispatchFinishedWhenDone();
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        // Under the Animator contract, onAnimationEnd still follows a cancel and does the
        // bookkeeping, so cancel only has to put the view back at zero offset.
        if (translateX != 0) {
            view.setTranslationX(0);
        }
        if (translateY != 0) {
            view.setTranslationY(0);
        }
    }
}
