// Stand-in for the UI toolkit's fragment state manager (the toolkit is not part of this project).
package androidx.fragment.app;

import android.view.LayoutInflater;
import android.view.View;

import unnamed.BaseFragment;
import unnamed.FragmentAttachListener;
import unnamed.FragmentManager;
import unnamed.SpecialEffectsController;

/** Moves one fragment to the state its manager expects of it. */
public final class FragmentStateManager {
    public final FragmentManager manager;
    public final BaseFragment fragment;
    public boolean started;
    public boolean resumed;

    public FragmentStateManager(FragmentManager manager, BaseFragment fragment) {
        this.manager = manager;
        this.fragment = fragment;
    }

    /**
     * The shown tab gets its view (made once), is started, and is resumed while the activity is;
     * any other tab is paused and its view hidden. Safe to call again at any point.
     */
    public void moveToExpectedState() {
        BaseFragment f = fragment;
        boolean shown = manager.current >= 0 && manager.states.get(manager.current) == this;
        if (shown && f.rootView == null) {
            View view = f.onCreateView(LayoutInflater.from(manager.host.activity), manager.container);
            f.rootView = view;
            f.onViewCreated(view);
            view.addOnAttachStateChangeListener(new FragmentAttachListener(manager.host, this));
            manager.container.addView(view);
        }
        View view = f.rootView;
        if (view == null) return;
        SpecialEffectsController.getOrCreateController(manager.container, manager.getSpecialEffectsControllerFactory())
                .pending.add(() -> view.setVisibility(shown ? View.VISIBLE : View.GONE));
        boolean resume = shown && manager.resumed;
        // androidx's FragmentStateManager also drives a fragment through creation, stopping and
        // destruction of the fragment and its view; this stub only starts, resumes and pauses it,
        // and never stops or destroys it or removes a view it added.
        if (shown && !started) {
            started = true;
            perform(0);
        }
        if (resume && !resumed) {
            resumed = true;
            perform(1);
        } else if (!resume && resumed) {
            resumed = false;
            perform(2);
        }
    }

    private void perform(int step) {
        fragment.called = false;
        if (step == 0) fragment.onStart();
        else if (step == 1) fragment.onResume();
        else fragment.onPause();
        if (!fragment.called) throw new IllegalStateException("Fragment " + fragment + " did not call through to super");
    }
}
