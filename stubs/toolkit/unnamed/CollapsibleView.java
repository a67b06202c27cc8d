// Stand-in for the UI toolkit's collapsible action view type (the toolkit is not part of this project).
package unnamed;

/** Marks a view that wraps a collapsible action view. */
public interface CollapsibleView {
}
