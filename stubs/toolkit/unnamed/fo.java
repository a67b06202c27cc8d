// Stand-in for the UI toolkit's shape appearance model (the toolkit is not part of this project).
package unnamed;

/** A rounded-corner shape; i() gives a builder holding its values, whose a() builds a copy. */
public final class fo implements co {
    public final float cornerRadius;

    public fo(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    public Builder i() {
        return new Builder(cornerRadius);
    }

    public static final class Builder {
        public float cornerRadius;

        Builder(float cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        public fo a() {
            return new fo(cornerRadius);
        }
    }
}
