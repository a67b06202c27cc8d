// Stand-in for the UI toolkit's focus ring drawable (the toolkit is not part of this project).
package com.google.android.material.focus;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import unnamed.FocusRingState;
import unnamed.ShapeAppearanceModel;

/** Draws a ring inside its bounds, with the corner radius of the state's shape. */
public class FocusRingDrawable extends Drawable {
    /** The empty state set. */
    public static final int[] EMPTY_STATE_SET = new int[0];

    public final FocusRingState state;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FocusRingDrawable(FocusRingState state, Resources resources) {
        this.state = state;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        paint.setColor(0xFF1E88E5);
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = state.tintSpec instanceof ShapeAppearanceModel ? ((ShapeAppearanceModel) state.tintSpec).cornerRadius : 0f;
        RectF r = new RectF(getBounds());
        r.inset(2f, 2f);
        canvas.drawRoundRect(r, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }
}
