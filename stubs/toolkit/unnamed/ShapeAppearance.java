// Stand-in for the UI toolkit's shape appearance type (the toolkit is not part of this project).
package unnamed;

/** A focus ring's shape: one shape (ShapeAppearanceModel) or one per state (StateListShapeAppearanceModel). */
public interface ShapeAppearance {
}
