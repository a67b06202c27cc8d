/*
 * Nested-scroll callbacks covering a start check, acceptance, pre-scroll with a consumed array,
 * and scroll with consumed and unconsumed deltas. They end with a stop, and each call carries an
 * input type.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public interface NestedScrollCallback {
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void onNestedScroll(ViewGroup target, int dxConsumed, int dyConsumed,
                        int dxUnconsumed, int dyUnconsumed,
                        int type);

    void onStopNestedScroll(View target, int type);

    void onNestedPreScroll(int dx, int dy, int[] consumed, int type);
}
