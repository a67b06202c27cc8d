// Stand-in for the UI toolkit's fragment manager (the toolkit is not part of this project).
package unnamed;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentStateManager;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Shows one added fragment at a time in the container, as tabs: the shown one is started and,
 * while the activity is resumed, resumed; the one left is paused. Views are made on first show.
 */
public final class FragmentManager {
    public final FragmentManagerHost host;
    public final ArrayList<FragmentStateManager> states = new ArrayList<>();
    public ViewGroup container;
    public int current = -1;
    public boolean resumed;

    public FragmentManager(FragmentManagerHost host) {
        this.host = host;
    }

    public void add(BaseFragment fragment, String tag) {
        fragment.tag = tag;
        fragment.host = host;
        states.add(new FragmentStateManager(this, fragment));
    }

    public BaseFragment findFragmentByTag(String tag) {
        for (FragmentStateManager state : states) {
            if (tag.equals(state.fragment.tag)) return state.fragment;
        }
        return null;
    }

    public Function<ViewGroup, SpecialEffectsController> getSpecialEffectsControllerFactory() {
        return SpecialEffectsController::new;
    }

    public void showTab(int index) {
        current = index;
        moveAll();
    }

    public void setResumed(boolean resumed) {
        this.resumed = resumed;
        moveAll();
    }

    private void moveAll() {
        // The tab being left is paused before the new one resumes.
        for (FragmentStateManager state : states) if (state != states.get(current)) state.moveToExpectedState();
        states.get(current).moveToExpectedState();
        SpecialEffectsController.getOrCreateController(container, getSpecialEffectsControllerFactory()).forceCompleteAllOperations();
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (FragmentStateManager state : states) {
            if (state.fragment.dispatchActivityResult(requestCode, resultCode, data)) return;
        }
    }
}
