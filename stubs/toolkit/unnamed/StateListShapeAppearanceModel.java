// Stand-in for the UI toolkit's state-list shape model (the toolkit is not part of this project).
package unnamed;

/** One shape per state spec: the used entries, the default index, the specs and their shapes. */
public final class StateListShapeAppearanceModel implements ShapeAppearance {
    public final int stateCount;
    public final int defaultShapeIndex;
    public final int[][] stateSpecs;
    public final ShapeAppearanceModel[] shapeModels;

    public StateListShapeAppearanceModel(Builder builder) {
        this.stateCount = builder.stateCount;
        this.defaultShapeIndex = builder.defaultShapeIndex;
        this.stateSpecs = builder.stateSpecs;
        this.shapeModels = builder.shapeModels;
    }

    /** The values a StateListShapeAppearanceModel is built from. */
    public static final class Builder {
        public int stateCount;
        public int defaultShapeIndex;
        public int[][] stateSpecs;
        public ShapeAppearanceModel[] shapeModels;
    }
}
