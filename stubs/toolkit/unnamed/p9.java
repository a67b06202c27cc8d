// Stand-in for the UI toolkit's change-animation record (the toolkit is not part of this project).
package unnamed;

/** The old (a) and new (b) holder of one changed item. */
public final class p9 {
    public final DeviceFrame a;
    public final DeviceFrame b;

    public p9(DeviceFrame a, DeviceFrame b) {
        this.a = a;
        this.b = b;
    }
}
