// Stand-in for the UI toolkit's container effects controller (the toolkit is not part of this project).
package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.function.Function;

/** Holds the pending show/hide operations of one container until they are completed. */
public final class SpecialEffectsController {
    public final ViewGroup container;
    public final ArrayList<Runnable> pending = new ArrayList<>();

    public SpecialEffectsController(ViewGroup container) {
        this.container = container;
    }

    /** One controller per container, kept as the container's tag. */
    public static SpecialEffectsController getOrCreateController(ViewGroup container,
            Function<ViewGroup, SpecialEffectsController> factory) {
        // The single untagged view tag is used here, unlike AndroidX Fragment, which keys the
        // controller under its own tag id.
        Object tag = container.getTag();
        if (tag instanceof SpecialEffectsController) return (SpecialEffectsController) tag;
        SpecialEffectsController controller = factory.apply(container);
        container.setTag(controller);
        return controller;
    }

    public void forceCompleteAllOperations() {
        ArrayList<Runnable> operations = new ArrayList<>(pending);
        pending.clear();
        for (Runnable operation : operations) operation.run();
    }
}
