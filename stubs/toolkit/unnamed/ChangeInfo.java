// Stand-in for the UI toolkit's change-animation record (the toolkit is not part of this project).
package unnamed;

/** The old and new holder of one changed item. */
public final class ChangeInfo {
    public final DeviceFrame oldHolder;
    public final DeviceFrame newHolder;

    public ChangeInfo(DeviceFrame oldHolder, DeviceFrame newHolder) {
        this.oldHolder = oldHolder;
        this.newHolder = newHolder;
    }
}
