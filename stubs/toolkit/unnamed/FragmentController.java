// Stand-in for the UI toolkit's fragment controller (the toolkit is not part of this project).
package unnamed;

/** What an activity holds of its fragments: the host and, through it, the FragmentManager. */
public final class FragmentController {
    public final FragmentManagerHost host;

    public FragmentController(FragmentManagerHost host) {
        this.host = host;
    }
}
