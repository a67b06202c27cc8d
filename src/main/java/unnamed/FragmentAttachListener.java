/*
 * Holds back a fragment state transition until the fragment's root view is attached to a window.
 * It then moves the captured FragmentStateManager to its expected state, gets the parent
 * container's special-effects controller through the owner's factory and force-completes its
 * operations, and detaching does nothing.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class FragmentAttachListener implements View.OnAttachStateChangeListener {
    public final FragmentManagerHost owner;
    public final androidx.fragment.app.FragmentStateManager stateManager;

    public FragmentAttachListener(FragmentManagerHost owner, androidx.fragment.app.FragmentStateManager stateManager) {
        this.owner = owner;
        this.stateManager = stateManager;
    }

    /**
     * Once the fragment's root view is attached, run manager.moveToExpectedState() first, then
     * force-complete every pending special-effect operation on the parent container.
     */
    @Override
    public final void onViewAttachedToWindow(View view) {
        androidx.fragment.app.FragmentStateManager manager = this.stateManager;
        BaseFragment baseFragment = manager.fragment;
        manager.moveToExpectedState();
        // The root view's parent is cast to ViewGroup, so it must be one by the time of
        // attachment.
        SpecialEffectsController.getOrCreateController((ViewGroup) baseFragment.rootView.getParent(),
                this.owner.fragmentManager.getSpecialEffectsControllerFactory()).forceCompleteAllOperations();
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
