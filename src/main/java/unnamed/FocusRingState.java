/*
 * Holds the settings shared by FocusRingDrawable instances, as a Drawable.ConstantState. The copy
 * constructor duplicates another state, and newDrawable builds a FocusRingDrawable that receives
 * this state and optional Resources. Most int settings start at Integer.MIN_VALUE and most float
 * settings at NaN, and a copy carries them over unchanged. Padding and the state set are given
 * fresh copies. Shape tints are rebuilt when they are one of the two model types, while baseState
 * is shared by reference.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.google.android.material.focus.FocusRingDrawable;

import java.util.Arrays;

public final class FocusRingState extends Drawable.ConstantState {
    public int changingConfigurations = 0;
    public Drawable.ConstantState baseState;

    public boolean useDefault = false;

    public int strokeOverride = Integer.MIN_VALUE;

    public boolean hasFocus = false;
    public int insetLeft = Integer.MIN_VALUE;
    public int insetTop = Integer.MIN_VALUE;
    public int insetRight = Integer.MIN_VALUE;
    public int insetBottom = Integer.MIN_VALUE;

    public float scaleX = Float.NaN;

    public int colorIndex = Integer.MIN_VALUE;
    public float scaleY = Float.NaN;

    public int alphaIndex = Integer.MIN_VALUE;
    public float radiusX = Float.NaN;
    public int radiusIndex = Integer.MIN_VALUE;
    public float radiusY = Float.NaN;
    public int strokeIndex = Integer.MIN_VALUE;

     public float strokeScale = Float.NaN;

    public int densityIndex = Integer.MIN_VALUE;

    public ShapeAppearance tintSpec;

    public int overrideWidth;
    public int overrideHeight;
    public Rect padding;
    public int[] stateSet;

    /**
     * A null source leaves every field at its initial value: no tint or padding, Integer.MIN_VALUE
     * override sizes, and FocusRingDrawable.EMPTY_STATE_SET as the state set.
     */
    public FocusRingState(FocusRingState source) {
        this.tintSpec = null;
        this.overrideWidth = Integer.MIN_VALUE;
        this.overrideHeight = Integer.MIN_VALUE;
        this.padding = null;
         this.stateSet = FocusRingDrawable.EMPTY_STATE_SET;
        if (source != null) {
            this.baseState = source.baseState;
            this.changingConfigurations = source.changingConfigurations;
            this.useDefault = source.useDefault;
            this.strokeOverride = source.strokeOverride;
            this.hasFocus = source.hasFocus;
            this.insetLeft = source.insetLeft;
            this.insetTop = source.insetTop;
            this.insetRight = source.insetRight;
            this.insetBottom = source.insetBottom;
            this.scaleX = source.scaleX;
            this.colorIndex = source.colorIndex;
            this.scaleY = source.scaleY;
            this.alphaIndex = source.alphaIndex;
            this.radiusX = source.radiusX;
            this.radiusIndex = source.radiusIndex;
            this.radiusY = source.radiusY;
            this.strokeIndex = source.strokeIndex;
            this.strokeScale = source.strokeScale;
            this.densityIndex = source.densityIndex;
            this.overrideWidth = source.overrideWidth;
            this.overrideHeight = source.overrideHeight;
            ShapeAppearance tintSpec = source.tintSpec;
            if (tintSpec instanceof ShapeAppearanceModel) {
                ShapeAppearanceModel model = (ShapeAppearanceModel) tintSpec;
                // A single-shape tint is rebuilt through its builder instead of being shared.
                this.tintSpec = model.toBuilder().build();
            } else if (tintSpec instanceof StateListShapeAppearanceModel) {
                StateListShapeAppearanceModel stateList = (StateListShapeAppearanceModel) tintSpec;
                // Copy the state list through its builder; an empty copy becomes null
                StateListShapeAppearanceModel.Builder builder = new StateListShapeAppearanceModel.Builder();
                // The copy keeps the source's state count and default index, and it is built only
                // when stateCount is nonzero.
                builder.stateCount = stateList.stateCount;
                builder.defaultShapeIndex = stateList.defaultShapeIndex;
                int[][] specs = stateList.stateSpecs;
                // The new arrays match the source lengths, but only the first builder.stateCount
                // entries are copied; the remaining slots stay null.
                builder.stateSpecs = new int[specs.length][];
                ShapeAppearanceModel[] models = stateList.shapeModels;
                builder.shapeModels = new ShapeAppearanceModel[models.length];
                // System.arraycopy copies references, so the inner int arrays and shape models are
                // the same objects as in the source. It throws IndexOutOfBoundsException if
                // stateCount exceeds either array's length.
                System.arraycopy(specs, 0, builder.stateSpecs, 0, builder.stateCount);
                System.arraycopy(models, 0, builder.shapeModels, 0, builder.stateCount);
                this.tintSpec = builder.stateCount != 0 ? new StateListShapeAppearanceModel(builder) : null;
            } else {
                // Any other tint, including null, is shared with the source.
                this.tintSpec = tintSpec;
            }

            if (source.padding != null) {
                // A new Rect keeps later padding changes on one state from reaching the other.
                this.padding = new Rect(source.padding);
            }

            // Requires a non-null state set on the source, since its length is read before
            // copying.
            int[] sourceStateSet = source.stateSet;
            this.stateSet = Arrays.copyOf(sourceStateSet, sourceStateSet.length);
        }

    }

    @Override
    public final int getChangingConfigurations() {
        Drawable.ConstantState state = this.baseState;
        int baseConfigurations;
        // A missing base state adds no bits, so the result is then just this state's own mask.
        if (state != null) {
            baseConfigurations = state.getChangingConfigurations();
        } else {
            baseConfigurations = 0;
        }

        // Bits are merged, so own 0x4 and base 0x1 give 0x5.
        return this.changingConfigurations | baseConfigurations;
    }

    @Override
    public final Drawable newDrawable() {
        // No Resources are passed here, unlike the overload below.
        return new FocusRingDrawable(this, null);
    }

    @Override
    public final Drawable newDrawable(Resources resources) {
        return new FocusRingDrawable(this, resources);
    }
}
