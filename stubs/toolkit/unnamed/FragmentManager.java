// Stand-in for the UI toolkit's fragment manager (the toolkit is not part of this project).
package unnamed;

import android.content.Intent;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Shows one added fragment at a time in the container, as tabs: the shown one is started and,
 * while the activity is resumed, resumed; the one left is paused. Views are made on first show.
 */
public final class FragmentManager {
    public final FragmentManagerHost host;
    public final ArrayList<androidx.fragment.app.a> states = new ArrayList<>();
    public ViewGroup container;
    public int current = -1;
    public boolean resumed;

    public FragmentManager(FragmentManagerHost host) {
        this.host = host;
    }

    public void add(BaseFragment fragment, String tag) {
        fragment.tag = tag;
        fragment.host = host;
        states.add(new androidx.fragment.app.a(this, fragment));
    }

    public BaseFragment findFragmentByTag(String tag) {
        for (androidx.fragment.app.a state : states) {
            if (tag.equals(state.c.tag)) return state.c;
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
        for (androidx.fragment.app.a state : states) if (state != states.get(current)) state.k();
        states.get(current).k();
        SpecialEffectsController.getOrCreateController(container, getSpecialEffectsControllerFactory()).forceCompleteAllOperations();
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (androidx.fragment.app.a state : states) {
            if (state.c.dispatchActivityResult(requestCode, resultCode, data)) return;
        }
    }
}
