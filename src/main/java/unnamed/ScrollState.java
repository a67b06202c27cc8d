/*
 * Mutable holder of a position and three flags, with no logic of its own.
 */
package unnamed;

public final class ScrollState {

    public int position;
    public boolean flagged;

    public boolean pending;
    public boolean hasLayout;
}
