// Stand-in for the UI toolkit's action-provider wrapper (the toolkit is not part of this project).
package unnamed;

/** The menu item wrapper that owns an action provider. */
public class ActionProviderParent {
}
