// Stand-in for the UI toolkit's item animator (the toolkit is not part of this project).
package unnamed;

import java.util.ArrayList;

/** Tracks the running move and change animations and reports when the last one has finished. */
public class RecyclerAdapter {
    public final ArrayList<DeviceFrame> moveAnimations = new ArrayList<>();
    public final ArrayList<DeviceFrame> changeAnimations = new ArrayList<>();
    /** Run each time the animator finds that no animation runs any more. */
    public Runnable onAllFinished;

    public void dispatchMoveFinished(DeviceFrame holder) {
        holder.animating = false;
    }

    public void dispatchChangeFinished(DeviceFrame holder) {
        holder.animating = false;
    }

    public void dispatchFinishedWhenDone() {
        if (moveAnimations.isEmpty() && changeAnimations.isEmpty() && onAllFinished != null) onAllFinished.run();
    }
}
