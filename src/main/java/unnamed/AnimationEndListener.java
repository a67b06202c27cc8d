/*
 * Resets a view after an item-change animation ends and reports that change as finished to
 * RecyclerAdapter. The kind chosen at construction picks which ChangeInfo holder is finished. On
 * end, the listener detaches itself from the animator and restores the view's alpha and
 * translation. It then notifies the adapter, drops the holder from adapter.changeAnimations and
 * lets the adapter check whether all work is done.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Kind 0 finishes holder.oldHolder and other kinds holder.newHolder. The steps are otherwise the same.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final RecyclerAdapter adapter;
    public final ChangeInfo holder;
    public final ViewPropertyAnimator animator;
    public final View view;

    public AnimationEndListener(RecyclerAdapter adapter, ChangeInfo holder, ViewPropertyAnimator animator, View view, int kind) {
        super();
        this.kind = kind;
        this.adapter = adapter;
        this.holder = holder;
        this.animator = animator;
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int kind = this.kind;
        ChangeInfo holder = this.holder;
        RecyclerAdapter adapter = this.adapter;
        View view = this.view;
        ViewPropertyAnimator animator = this.animator;
        switch(kind) {
            case 0:
                // Detaching first means a later animation run on the same ViewPropertyAnimator
                // will not call back into this listener; alpha 1 and zero translation restore the
                // view's resting state.
                animator.setListener(null);
                view.setAlpha(1.0F);
                view.setTranslationX(0.0F);
                view.setTranslationY(0.0F);
                adapter.dispatchChangeFinished(holder.oldHolder);
                // The holder leaves changeAnimations before dispatchFinishedWhenDone runs, so that
                // call sees the list without it.
                adapter.changeAnimations.remove(holder.oldHolder);
                adapter.dispatchFinishedWhenDone();
                return;
            default:
                animator.setListener(null);
                view.setAlpha(1.0F);
                view.setTranslationX(0.0F);
                view.setTranslationY(0.0F);
                adapter.dispatchChangeFinished(holder.newHolder);
                adapter.changeAnimations.remove(holder.newHolder);
                adapter.dispatchFinishedWhenDone();
        } //switch
    } //method

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (kind) {
        case 0: {
            // Start needs no work for either kind; getClass() only dereferences adapter.
            adapter.getClass();
            break;
        }
        default: {
            adapter.getClass();
            break;
        }
        }
    }
}
