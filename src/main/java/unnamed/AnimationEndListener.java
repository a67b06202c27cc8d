package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Kind 0 finishes holder.a and other kinds finish holder.b. The steps are otherwise the same.
 */
public final class AnimationEndListener extends AnimatorListenerAdapter {
    public final int kind;
    public final RecyclerAdapter adapter;
    public final p9 holder;
    public final ViewPropertyAnimator animator;
    public final View view;

    public AnimationEndListener(RecyclerAdapter r, p9 p, ViewPropertyAnimator a, View v, int i) {
        super();
        this.kind = i;
        this.adapter = r;
        this.holder = p;
        this.animator = a;
        this.view = v;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        int kind = this.kind;
        p9 holder = this.holder;
        RecyclerAdapter adapter = this.adapter;
        View view = this.view;
        ViewPropertyAnimator a = this.animator;
        switch(kind) {
            case 0:
                // Clears the listener first, because a view's ViewPropertyAnimator is reused and
                // would otherwise call this again on a later animation.
                a.setListener(null);
                // Resets alpha and translation to their defaults so the view is not left in a
                // partly animated state.
                view.setAlpha(1.0F);
                view.setTranslationX(0.0F);
                view.setTranslationY(0.0F);
                adapter.dispatchChangeFinished(holder.a);
                adapter.changeAnimations.remove(holder.a);
                adapter.dispatchFinishedWhenDone();
                return;
            default:
                a.setListener(null);
                view.setAlpha(1.0F);
                view.setTranslationX(0.0F);
                view.setTranslationY(0.0F);
                adapter.dispatchChangeFinished(holder.b);
                adapter.changeAnimations.remove(holder.b);
                adapter.dispatchFinishedWhenDone();
        } //switch
    } //method

    @Override
    public final void onAnimationStart(Animator animator) {
        switch (kind) {
        case 0: {
            // getClass() has no effect except throwing NullPointerException when adapter is null.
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
