// Stand-in for the UI toolkit's shape appearance model (the toolkit is not part of this project).
package unnamed;

/** A rounded-corner shape; toBuilder() gives a builder holding its values, whose build() makes a copy. */
public final class ShapeAppearanceModel implements ShapeAppearance {
    /**
     * Only one radius is kept for all corners, unlike Material Components' ShapeAppearanceModel,
     * which holds a size and treatment per corner.
     */
    public final float cornerRadius;

    public ShapeAppearanceModel(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public Builder toBuilder() {
        return new Builder(cornerRadius);
    }

    public static final class Builder {
        public float cornerRadius;

        Builder(float cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        public ShapeAppearanceModel build() {
            return new ShapeAppearanceModel(cornerRadius);
        }
    }
}
